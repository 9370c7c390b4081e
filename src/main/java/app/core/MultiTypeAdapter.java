package app.core;

import android.view.View;

import androidx.arch.core.util.Function;
import androidx.constraintlayout.core.state.Interpolator;

import com.google.crypto.tink.proto.OutputPrefixType;

import io.flutter.util.ViewUtils;

import java.security.GeneralSecurityException;
import java.util.List;

/**
 * One class serving several callback interfaces; kind selects the branch used by getInterpolation
 * and parseEvent.
 */
public final class MultiTypeAdapter implements Interpolator, KeyParser, FailureListener, ViewUtils.ViewVisitor, Function, ComponentFactory {
    public final int kind;

    public MultiTypeAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception exc) {
    }

    @Override
    public Object apply(Object obj) {
        // not built: WorkSpec.a(List) (WorkManager's minified work-info mapper; WorkManager is not in the build)
        return null;
    }

    @Override
    public BlurEffect parseKey(KeySerialization serialization) throws GeneralSecurityException {
        SecretKeyAccess access;
        String typeUrl;
        OutputPrefixType prefixType;
        XChaChaKeyProto keyProto;
        KeyVariant variant;
        access = SecretKeyAccess.INSTANCE;
        typeUrl = serialization.typeUrl;
        // The type URL must match exactly; otherwise an unchecked IllegalArgumentException is
        // thrown rather than GeneralSecurityException.
        if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
            StringBuilder stringBuilder6 = new StringBuilder();
            stringBuilder6.append("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
            throw new IllegalArgumentException(stringBuilder6.toString());
        }
        try {
            keyProto = XChaChaKeyProto.parseFrom(serialization.value, ProtoExtensions.emptyRegistry());
            // Only version 0 keys are accepted.
            if (keyProto.getVersion() != 0) {
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            }
            prefixType = serialization.outputPrefixType;
            // Map the output prefix type's ordinal to the key variant
            if (prefixType.ordinal() != 1) {
                if (prefixType.ordinal() != 2) {
                    if (prefixType.ordinal() != 3) {
                        if (prefixType.ordinal() != 4) {
                            int number = prefixType.getNumber();
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("Unable to parse OutputPrefixType: ");
                            stringBuilder.append(number);
                            throw new GeneralSecurityException(stringBuilder.toString());
                        }
                        variant = KeyVariant.CRUNCHY;
                    } else {
                        variant = KeyVariant.NO_PREFIX;
                    }
                } else {
                    variant = KeyVariant.CRUNCHY;
                }
            } else {
                variant = KeyVariant.TINK;
            }
            // The raw key bytes are wrapped under SecretKeyAccess, and idRequirement is passed
            // through unchanged.
            return XChaChaKey.create(variant, ValueHolder2.fromSecretKey(keyProto.getKeyValue().toByteArray(), access), serialization.idRequirement);
        } catch (ProtoParseException parseException) {
            // The proto parse error is replaced and its cause is not attached.
            throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
        }
    }

    @Override
    public Object parseEvent(ComponentLookup lookup) {
        // Kinds 5 and 6 have their own branches; every other kind uses the default.
        switch (this.kind) {
            case 5:
                // not built: TransportRegistrar.c(ComponentContainer) (a minified member of Firebase's unserved datatransport)
            case 6:
                // not built: TransportRegistrar.b(ComponentContainer) (a minified member of Firebase's unserved datatransport)
            default:
                // not built: TransportRegistrar.a(ComponentContainer) (a minified member of Firebase's unserved datatransport)
        }
        return null;
    }

    @Override
    public float getInterpolation(float f) {
        // Kinds 0 to 2 have their own branches; any other kind uses the default.
        switch (this.kind) {
            case 0:
                // not built: Transition.e(float) (a minified lambda of constraintlayout-core's Transition; no served version has it)
            case 1:
                // not built: Transition.c(float) (the same)
            case 2:
                // not built: Transition.g(float) (the same)
            default:
                // not built: Transition.b(float) (the same)
        }
        return f;
    }

    @Override
    public boolean run(View view) {
        return ViewUtils.a(view);
    }
}
