package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.IOException;
import java.security.MessageDigest;

/**
 * Static helpers about the app and the device: the signing certificate's digest and the locale
 * the app runs in. An instance is a recording's audio format, which makes the container that
 * its encoder writes into.
 */
public abstract class AudioSource {
    protected AudioSource() {}

    /** The service features SignInClient asks for; the tree names none, so it requires none. */
    public static final com.google.android.gms.common.Feature[] signInFeatures = new com.google.android.gms.common.Feature[0];

    /** The container of a recording with these settings. */
    public abstract ContainerWriter createCodec(Object config) throws IOException;

    /** Lower-case hex SHA-256 of the first signing certificate, or "" when it can't be read. */
    public static String appSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            Signature[] signatures = info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : null;
            if (signatures == null || signatures.length == 0) return "";
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder(64);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The language tag of the app's current configuration, e.g. "pt-BR". */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }

    /** Fails when a count or size is negative. */
    public static void checkNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
    }

    /** Fails a decode that did not read every required element: goldenMask's bits missing from seen. */
    public static void throwMissingFieldException(int seen, int goldenMask, TypeDescriptor descriptor) {
        java.util.ArrayList missing = new java.util.ArrayList();
        int missingBits = goldenMask & ~seen;
        for (int i = 0; i < 32; i++) {
            if ((missingBits & (1 << i)) != 0) {
                missing.add(descriptor.getElementName(i));
            }
        }
        throw new MissingFieldsException(missing, "Fields " + missing + " are required for type with serial name '" + descriptor.getName() + "', but they were missing", null);
    }

    /** Kotlin's Result failure for a thrown error. */
    public static Object wrapFailure(Throwable error) {
        return new Failure(error);
    }

    /** Rethrows the error of a Kotlin Result failure; a plain value passes. */
    public static void throwOnFailure(Object result) throws Throwable {
        if (result instanceof Failure) {
            throw ((Failure) result).exception;
        }
    }

    /** The encoder of a recording and the format it encodes to (TaskRunner 23). */
    public abstract EncoderPair createEncoder(AudioParams params, RecorderSession session) throws IOException;
}
