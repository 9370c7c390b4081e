/*
 * Marker annotation kept at run time, usable on fields, methods and parameters, and itself
 * carrying three meta-annotations.
 */
package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@MetaQualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@MetaMarker
@MetaTag
@interface MemberAnnotation {
}
