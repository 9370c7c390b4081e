/*
 * Abstract class holding one static int constant, which class initialization sets to zero.
 */
package app.core;

public abstract class Clock2 {
    public static final int initialValue;

    static {
        initialValue = 0;
        System.currentTimeMillis();
    }
}
