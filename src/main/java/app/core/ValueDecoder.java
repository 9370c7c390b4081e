package app.core;

/** Reads a value in some format. */
public interface ValueDecoder {
    StructureDecoder beginStructure(TypeDescriptor descriptor);
}
