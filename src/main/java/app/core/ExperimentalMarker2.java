/*
 * Runtime-retained, documented annotation with an empty target list, so it can't annotate
 * declarations and can only serve as an annotation member type.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@AnnotationTag
@AnnotationCategory
@AnnotationQualifier
@AnnotationGroup
@MetaAnnotation
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ExperimentalMarker2 {
}
