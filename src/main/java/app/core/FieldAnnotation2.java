/*
 * Marker annotation with no members. It is retained at runtime, is allowed only on fields, and
 * appears in generated Javadoc.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@RetainedAnnotation
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@VisibleAnnotation
@interface FieldAnnotation2 {

}
