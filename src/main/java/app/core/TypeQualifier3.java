/*
 * Type-use qualifier annotation that is kept at runtime and documented, tagged with the
 * QualifierMeta and SubtypeQualifier meta-annotations.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@QualifierMeta
@SubtypeQualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE})
public @interface TypeQualifier3 {}
