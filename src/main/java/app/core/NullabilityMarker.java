/*
 * Runtime-visible, documented annotation for type uses and type parameters, carrying the
 * QualifierMeta, TypeUseMeta and MetaAnnotation meta-annotations.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@QualifierMeta
@TypeUseMeta
@MetaAnnotation
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface NullabilityMarker {
}
