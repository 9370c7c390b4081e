/*
 * Declares a runtime-retained marker annotation with no elements that can be applied only to
 * types.
 */
package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@MetaTag
@MetaKind
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@VisibleAnnotation
@interface MarkerAnnotation {
}
