/*
 * Runtime, documented annotation for methods and constructors that may appear several times on one
 * element; repeated uses are stored in RepeatableContainer.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Repeatable(Repeatable2.RepeatableContainer.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Repeatable2 {
    // The container has the same retention and targets as Repeatable2, which the @Repeatable rules
    // require.
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    public @interface RepeatableContainer {
        // Holds the repeated annotations.
        Repeatable2[] value();
    }
}
