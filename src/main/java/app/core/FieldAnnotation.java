/*
 * Runtime-retained marker for fields, itself tagged with the FieldTag meta-annotation.
 */
package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@FieldTag
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldAnnotation {
}
