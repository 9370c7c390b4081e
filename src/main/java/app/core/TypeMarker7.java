/*
 * Runtime-retained marker annotation with no members, allowed only on type declarations.
 */
package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@DocumentedAnnotation
@VisibleAnnotation
@Retention(RetentionPolicy.RUNTIME)
@TypeTargets
@Target(ElementType.TYPE)
@interface TypeMarker7 {

}//TypeMarker7
