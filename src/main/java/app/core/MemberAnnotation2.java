/*
 * Package-private runtime annotation for fields, methods and parameters, meta-annotated with
 * MemberQualifierAnnotation, QualifierMarkerAnnotation and VisibleAnnotation.
 */
package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@MemberQualifierAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@QualifierMarkerAnnotation
@VisibleAnnotation
@interface MemberAnnotation2 {}
