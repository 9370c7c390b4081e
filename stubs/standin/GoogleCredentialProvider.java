/*
 * Stand-in for the Google sign-in credential provider (a sign-in service, not rebuilt). The real
 * androidx.credentials library finds it through the manifest (service Holder, meta-data
 * androidx.credentials.CREDENTIAL_PROVIDER_KEY) and the real googleid library shapes its answer:
 * a Google ID token credential for the local test account (system property standin.account,
 * default jogador@teste.example), its token signed for the stand-in launcher API (LauncherApi).
 */
package standin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.IBinder;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executor;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class GoogleCredentialProvider implements CredentialProvider {
    public GoogleCredentialProvider(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always true here, unlike the Play services provider, whose answer depends on Google Play
        // services being present on the device.
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancel, Executor executor,
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // The request's options and the cancellation signal are ignored, so every get succeeds
        // with this one credential, where the real provider answers by the options asked for.
        String email = System.getProperty("standin.account", "jogador@teste.example");
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId(email)
                .setIdToken(idToken(email))
                .setDisplayName(email.substring(0, email.indexOf('@')))
                .build();
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancel, Executor executor,
            CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("stand-in")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancel, Executor executor,
            CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    /** header.payload.HMAC-SHA256, each part base64url. */
    static String idToken(String email) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(("{\"email\":\"" + email + "\",\"sub\":\"" + email.hashCode() + "\"}").getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(LauncherApi.TOKEN_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Signed with HMAC-SHA256 under a secret shared with LauncherApi, whereas Google signs
            // real ID tokens with RS256 keys.
            return head + "." + body + "." + b64.encodeToString(mac.doFinal((head + "." + body).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The manifest entry that names the provider to androidx.credentials. */
    public static final class Holder extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
