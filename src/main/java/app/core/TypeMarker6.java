/*
 * Package-private runtime annotation for types, marked with TypeQualifierDefaultAnnotation,
 * MemberQualifierAnnotation and VisibleAnnotation.
 */
package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@TypeQualifierDefaultAnnotation
@MemberQualifierAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@VisibleAnnotation
@interface TypeMarker6 {}
