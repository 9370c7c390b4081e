package app.core;

/** Writes the elements of one structure. */
public interface StructureEncoder {
    void encodeLongElement(TypeDescriptor descriptor, int index, long value);

    // True when elements equal to their defaults are written too.
    boolean shouldEncodeElementDefault(TypeDescriptor descriptor);

    void endStructure(TypeDescriptor descriptor);
}
