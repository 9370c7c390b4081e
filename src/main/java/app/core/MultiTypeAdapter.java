package app.core;

import android.view.View;

import androidx.arch.core.util.Function;
import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;
import androidx.work.impl.model.WorkSpec;

import com.google.firebase.datatransport.TransportRegistrar;

import io.flutter.util.ViewUtils;

import java.security.GeneralSecurityException;
import java.util.List;

/**
 * One class serving several callback interfaces; kind selects the branch used by getInterpolation
 * and parseEvent.
 */
public final class MultiTypeAdapter implements Interpolator, KeyParser, FailureListener, ViewUtils.ViewVisitor, Function, ComponentFactory {
    public final int kind;

    public MultiTypeAdapter(int i) {
        this.kind = i;
    }

    @Override
    public void onFailure(Exception exc) {
    }

    @Override
    public Object apply(Object obj) {
        return WorkSpec.a((List) obj);
    }

    @Override
    public BlurEffect parseKey(KeySerialization serialization) throws GeneralSecurityException {
        SecretKeyAccess access;
        String typeUrl;
        OutputPrefixType prefixType;
        XChaChaKeyProto keyProto;
        KeyVariant variant;
        access = SecretKeyAccess.INSTANCE;
        typeUrl = (String) serialization.typeUrl;
        // The type URL must match exactly; otherwise an unchecked IllegalArgumentException is
        // thrown rather than GeneralSecurityException.
        if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
            StringBuilder stringBuilder6 = new StringBuilder();
            stringBuilder6.append("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
            throw new IllegalArgumentException(stringBuilder6.toString());
        }
        try {
            keyProto = XChaChaKeyProto.parseFrom((ByteData) serialization.value, ProtoExtensions.emptyRegistry());
            // Only version 0 keys are accepted.
            if (keyProto.getVersion() != 0) {
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            }
            prefixType = (OutputPrefixType) serialization.outputPrefixType;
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
            return XChaChaKey.create(variant, ValueHolder2.fromSecretKey(keyProto.getKeyValue().toByteArray(), access), (Integer) serialization.idRequirement);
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
                return TransportRegistrar.c(lookup);
            case 6:
                return TransportRegistrar.b(lookup);
            default:
                return TransportRegistrar.a(lookup);
        }
    }

    @Override
    public float getInterpolation(float f) {
        // Kinds 0 to 2 have their own branches; any other kind uses the default.
        switch (this.kind) {
            case 0:
                return Transition.e(f);
            case 1:
                return Transition.c(f);
            case 2:
                return Transition.g(f);
            default:
                return Transition.b(f);
        }
    }

    @Override
    public boolean run(View view) {
        return ViewUtils.a(view);
    }
}
