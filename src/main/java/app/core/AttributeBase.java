package app.core;

/** An attribute of a crash report. */
public abstract class AttributeBase {
}
