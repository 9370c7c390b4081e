/*
 * Serializes and deserializes a time value made of three long elements: milliseconds, microseconds
 * and seconds. A descriptor built once at class load names these elements. Serialize always writes
 * milliseconds and writes the other two only when needed. Deserialize accepts the elements in any
 * order and records which ones it saw in a bit mask passed to the Time constructor.
 */
package app.core;

import org.jetbrains.annotations.NotNull;

public final class TimeSerializer implements GeneratedValueSerializer {
    public static final TimeSerializer INSTANCE;
    @NotNull private static final TypeDescriptor descriptor;

    static {
        GeneratedDescriptor descriptorBuilder;
        INSTANCE = new TimeSerializer();
        // The count 3 matches the three elements added below and the three entries returned by
        // childSerializers.
        descriptorBuilder = new GeneratedDescriptor("com.google.firebase.sessions.Time", INSTANCE, 3);
        // The flag is false only for ms, and serialize below may omit us and seconds.
        descriptorBuilder.addElement("ms", false);
        descriptorBuilder.addElement("us", true);
        descriptorBuilder.addElement("seconds", true);
        descriptor = descriptorBuilder;
    }

    @Override
    public final TypeDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        Time time;
        TypeDescriptor descriptor;
        StructureEncoder output;
        long millis;
        boolean encodeMicros;
        long micros;
        boolean encodeSeconds;
        long seconds;
        time = (Time) value;
        descriptor = TimeSerializer.descriptor;
        // The structure opened here is closed by endStructure only after all elements are written.
        output = encoder.beginStructure(descriptor);
        millis = time.millis;
        output.encodeLongElement(descriptor, 0, millis);
        // Optional elements are written only when forced or when they differ from the value derived from element 0
        encodeMicros = output.shouldEncodeElementDefault(descriptor);
        micros = time.micros;
        // For example, with millis 5000, element 1 is skipped when micros is 5000000.
        if (encodeMicros || micros != 1000 * millis) {
            output.encodeLongElement(descriptor, 1, micros);
        }
        encodeSeconds = output.shouldEncodeElementDefault(descriptor);
        seconds = time.seconds;
        // With millis 5000, element 2 is skipped when seconds is 5; integer division means millis
        // 5999 also gives 5.
        if (encodeSeconds || seconds != millis / 1000) {
            output.encodeLongElement(descriptor, 2, seconds);
        }
        output.endStructure(descriptor);
    }

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        TypeDescriptor descriptor;
        int decoding;
        long millis;
        long micros;
        long seconds;
        StructureDecoder input;
        int index;
        descriptor = TimeSerializer.descriptor;
        input = decoder.beginStructure(descriptor);
        index = 0;
        seconds = 0;
        micros = 0;
        millis = 0;
        int i2 = 1;
        // The loop runs until the decoder returns -1 for no more elements.
        while (i2 != 0) {
            decoding = input.decodeElementIndex(descriptor);
            if (decoding == -1) {
                i2 = 0;
            } else {
                switch (decoding) {
                    case 0:
                        millis = input.decodeLongElement(descriptor, 0);
                        // Bits 1, 2 and 4 record that millis, micros and seconds were read; for
                        // example, reading only millis and seconds gives 5.
                        index |= 1;
                        break;
                    case 1:
                        micros = input.decodeLongElement(descriptor, 1);
                        index |= 2;
                        break;
                    case 2:
                        seconds = input.decodeLongElement(descriptor, 2);
                        index |= 4;
                        break;
                    default:
                        // Any index other than 0, 1 or 2 is rejected with a BaseException carrying
                        // that index.
                        throw new BaseException(decoding);
                }
            }
        }
        input.endStructure(descriptor);
        // Elements that were not read are passed as 0, and the mask tells Time which ones were
        // actually present.
        return new Time(millis, micros, seconds, index);
    }

    @Override
    public final ValueSerializer[] childSerializers() {
        LongValueSerializer serializer;
        serializer = LongValueSerializer.INSTANCE;
        // One long serializer per element, in element order 0 to 2.
        return new ValueSerializer[]{serializer, serializer, serializer};
    }
}
