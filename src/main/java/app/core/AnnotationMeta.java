/*
 * Runtime-retained marker that can be placed only on other annotation types, itself tagged
 * CacheMarker.
 */
package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@CacheMarker
public @interface AnnotationMeta {
}
