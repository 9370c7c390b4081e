/*
 * Repeatable annotation for methods and constructors, kept at runtime; repeated uses on one member
 * are stored in Container, so readers should use getAnnotationsByType.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.RUNTIME)
@MethodAnnotationMeta
@Repeatable(RepeatableMethodMarker.Container.class)
public @interface RepeatableMethodMarker {

  // Container's retention and targets must be compatible with the marker's, or the Repeatable
  // declaration fails to compile.
  @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
  @Retention(RetentionPolicy.RUNTIME)
  @Documented
  @MethodAnnotationMeta
  @interface Container {
    RepeatableMethodMarker[] value();
  }
}
