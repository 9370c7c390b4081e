/*
 * Element-free annotation for type uses and type parameters, documented, kept at runtime and
 * meta-annotated with TypeQualifierMeta.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@TypeQualifierMeta
public @interface TypeUseMarker3 {
}
