package app.core;

/** A serializer generated for a class: it writes and reads the class's elements as a structure. */
public interface GeneratedValueSerializer extends ValueSerializer {
    TypeDescriptor getDescriptor();

    void serialize(ValueEncoder encoder, Object value);

    Object deserialize(ValueDecoder decoder);

    ValueSerializer[] childSerializers();
}
