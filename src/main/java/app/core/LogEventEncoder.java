/*
 * Writes a LogEventData's source and dropped-event value into an encoder context under two named
 * keys, each tagged with a ProtoTag value. A single shared INSTANCE is used, and both keys are
 * built once when the class loads.
 */
package app.core;

import java.io.IOException;
import java.util.HashMap;

public final class LogEventEncoder implements ObjectEncoder {
   public static final LogEventEncoder INSTANCE = new LogEventEncoder();
    public static final FieldKey logSourceKey;
    public static final FieldKey logEventDroppedKey;

    @Override
    public final void encode(Object value, Object context) throws IOException {
        LogEventData logEventData = (LogEventData) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        String source = logEventData.source;
        objectEncoderContext.add(logSourceKey, source);
        objectEncoderContext.add(logEventDroppedKey, logEventData.eventDropped);
    }

    static {
        // Tag values 1 and 2 mark logSource and logEventDropped; each properties map is made
        // unmodifiable before the key is built.
        HashMap sourceProperties = PathUtils.mapOf(ProtoTag.class, new ProtoTagValue(1));
        logSourceKey = new FieldKey("logSource", PathUtils.toUnmodifiable(sourceProperties));
        HashMap droppedProperties = PathUtils.mapOf(ProtoTag.class, new ProtoTagValue(2));
        logEventDroppedKey = new FieldKey("logEventDropped", PathUtils.toUnmodifiable(droppedProperties));
    }
}
