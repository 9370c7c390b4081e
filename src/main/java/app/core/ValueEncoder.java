package app.core;

/** Writes a value in some format. */
public interface ValueEncoder {
    StructureEncoder beginStructure(TypeDescriptor descriptor);
}
