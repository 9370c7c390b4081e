/*
 * Writes a RolloutEntry as five named fields through the encoder context it is given. It keeps no
 * state, so the single INSTANCE is shared.
 */
package app.core;

import java.io.IOException;

/** Writes a rollout assignment's fields. */
public final class AssignmentEncoder implements ObjectEncoder {
    public static final AssignmentEncoder INSTANCE = new AssignmentEncoder();

    private AssignmentEncoder() {
    }

    @Override
    public void encode(Object value, Object context) throws IOException {
        // Anything but a RolloutEntry fails this cast. Each add's result takes the next add, so
        // the fields go out in this order.
        RolloutEntry entry = (RolloutEntry) value;
        ((ObjectEncoderContext) context).add(FieldKey.of("rolloutId"), entry.rolloutId)
                .add(FieldKey.of("parameterKey"), entry.parameterKey)
                .add(FieldKey.of("parameterValue"), entry.parameterValue)
                .add(FieldKey.of("variantId"), entry.variantId)
                .add(FieldKey.of("templateVersion"), entry.templateVersion);
    }
}
