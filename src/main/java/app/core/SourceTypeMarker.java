/*
 * Documented annotation for type uses and type parameters, kept only in source and itself carrying
 * three qualifier-style meta-annotations.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.SOURCE)
@TypeQualifierMeta
@QualifierMeta
@MetaAnnotation
public @interface SourceTypeMarker {
}
