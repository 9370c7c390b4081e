/*
 * enroll creates the key pair inside the Android keystore under ALIAS, so the private key is only
 * ever used through the keystore. sign and getPublicKey each load the keystore afresh and look the
 * key up by the same alias. sign needs an earlier enroll and throws IllegalStateException when no
 * key is there.
 */
package app.core;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

/**
 * The device key in the Android keystore (alias wellalin_device_proof_v2): an EC P-256 key made
 * with the server's attestation challenge, which signs the server's login and play payloads.
 * Callers hold the class lock around keystore work.
 */
public final class DeviceKeyManager {
    public static final String ALIAS = "wellalin_device_proof_v2";

    private DeviceKeyManager() {}

    public static synchronized void enroll(byte[] attestationChallenge) throws java.security.NoSuchAlgorithmException,
            java.security.NoSuchProviderException, java.security.InvalidAlgorithmParameterException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        // The attestation challenge is placed in the key's attestation certificate. Signing is
        // limited to SHA-256 digests, which matches the SHA256withECDSA used in sign.
        generator.initialize(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setAttestationChallenge(attestationChallenge)
                .build());
        // The returned pair is not kept: generating it under the alias stores it in the keystore,
        // replacing any earlier key of that alias.
        generator.generateKeyPair();
    }

    /** Base64url (no padding) SHA256withECDSA signature of the payload's UTF-8 bytes. */
    public static synchronized String sign(String payload) throws java.io.IOException, java.security.KeyStoreException,
            java.security.NoSuchAlgorithmException, java.security.cert.CertificateException,
            java.security.UnrecoverableEntryException, java.security.InvalidKeyException, java.security.SignatureException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore takes no load parameter; loading with null only prepares it for
        // lookups.
        keyStore.load(null);
        PrivateKey key = (PrivateKey) keyStore.getKey(ALIAS, null);
        if (key == null) throw new IllegalStateException("chave de dispositivo ausente");
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key);
        signature.update(payload.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static synchronized byte[] getPublicKey() throws java.io.IOException, java.security.KeyStoreException,
            java.security.NoSuchAlgorithmException, java.security.cert.CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Returns the X.509 SubjectPublicKeyInfo encoding of the enrolled key's public half.
        return keyStore.getCertificate(ALIAS).getPublicKey().getEncoded();
    }
}
