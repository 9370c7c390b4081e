/*
 * Message contract with a builder factory and byte serialization; the nested Builder yields a
 * partially built ProtoMessage.
 */
package app.core;

public interface MessageLite2 extends DataSource2 {
    MessageBuilder newBuilderForType();

    byte[] toByteArray();

    interface Builder extends DataSource2, Cloneable {
        ProtoMessage buildPartial();
    }
}
