/*
 * Runtime-retained marker annotation with no members, allowed on fields, methods and parameters,
 * so reflection can see it.
 */
package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@DocumentedAnnotation
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@MemberTargets
@VisibleAnnotation
@interface MemberMarker {

}
