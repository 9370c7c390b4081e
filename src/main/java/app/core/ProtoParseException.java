package app.core;

import java.io.IOException;

/** Bytes that are not a valid message in the protobuf wire format. */
public class ProtoParseException extends IOException {
    public ProtoParseException(String message) {
        super(message);
    }
}
