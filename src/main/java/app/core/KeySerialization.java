package app.core;

import com.google.crypto.tink.proto.OutputPrefixType;

/** A key in serialized form: its type URL, its serialized key message, prefix type and id. */
public final class KeySerialization {
    public final String typeUrl;
    public final ByteData value;
    public final OutputPrefixType outputPrefixType;
    public final Integer idRequirement;

    public KeySerialization(String typeUrl, ByteData value, OutputPrefixType outputPrefixType, Integer idRequirement) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.outputPrefixType = outputPrefixType;
        this.idRequirement = idRequirement;
    }
}
