package app.core;

/** Reads the elements of one structure. */
public interface StructureDecoder {
    // The index of the next element read, or -1 when none is left.
    int decodeElementIndex(TypeDescriptor descriptor);

    long decodeLongElement(TypeDescriptor descriptor, int index);

    void endStructure(TypeDescriptor descriptor);
}
