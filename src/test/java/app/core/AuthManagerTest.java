/*
 * Runs AuthManager's sign-in, session refresh, server selection and play calls end to end under
 * Robolectric, against the API that StandInServer serves. Tests that need a signed-in user get a
 * Google ID token through Credential Manager, log in with it, and store the returned pair through
 * the refresher before calling refreshSession or postPlay. Asynchronous answers land in
 * AtomicReferences that await fills by idling the main looper. After each test the singleton, the
 * account property and the device-key flag are reset, so no test inherits another's session.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.wellalin.online.launcher.api.models.AuthResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** Sign-in, session refresh, server selection and play through AuthManager against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    private Context context;
    /**
     * The singleton under test; nulled in signOut so it is not carried into the next test.
     */
    private AuthManager auth;

    @Before
    public void start() throws Exception {
        // The server has to be listening before any AuthManager call in the test reaches it.
        StandInServer.start();
        // No system credential service here: androidx.credentials falls back to the manifest's
        // provider, the stand-in one.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        context = RuntimeEnvironment.getApplication();
        auth = AuthManager.getInstance(context);
    }

    @After
    public void signOut() {
        // Some tests set standin.account to choose which account signs in; clearing it keeps that
        // choice out of the next test.
        System.clearProperty("standin.account");
        ((RefreshTokenStore) auth.refresher.store).clearDeviceKeyFlag();
        // Nulling the static instance forces the next getInstance call to build a manager rather
        // than hand back this one with its tokens.
        AuthManager.instance = null;
    }

    /** Login: a token that Google doesn't vouch for is refused with the API's message. */
    @Test
    public void anUnverifiedGoogleTokenIsRefused() throws Exception {
        try {
            // The string is not an ID token issued by Google, so login has to throw; reaching
            // fail() means the API accepted it.
            auth.login("not-a-google-token");
            fail();
        } catch (AuthException e) {
            // AuthException messages carry the API's text followed by the HTTP status in
            // parentheses, here 401.
            assertEquals("N\u00e3o foi poss\u00edvel validar seu login do Google. Tente de novo. (401)", e.getMessage());
        }
    }

    /** Session refresh: refresh is single flight: a stale caller reuses the new token; a rejected one gives 2. */
    @Test
    public void sessionRefreshRotatesTokensOrRejects() throws Exception {
        AuthResponse response = auth.login(googleIdToken());
        // login only returns the tokens; refreshSession works from what the refresher has stored,
        // so they are saved first.
        auth.refresher.saveTokens(response.getAccessToken(), response.getRefreshToken());
        // With no stale token given, a valid refresh token gives 1 and a new access token.
        assertEquals(1, auth.refreshSession(null));
        String rotated = auth.getAccessToken();
        assertNotEquals(response.getAccessToken(), rotated);
        // The caller's stale token differs from the stored one, so the refresh that already
        // happened is reused: still 1, and the stored token stays the rotated one.
        assertEquals(1, auth.refreshSession(response.getAccessToken()));
        assertEquals(rotated, auth.getAccessToken());
        // An unknown refresh token with no access token makes the refresh fail with 2.
        auth.refresher.saveTokens(null, "rt-unknown");
        assertEquals(2, auth.refreshSession(null));
        ((RefreshTokenStore) auth.refresher.store).clearDeviceKeyFlag();
        // The result stays 2 after the device-key flag is cleared.
        assertEquals(2, auth.refreshSession(null));
    }

    /** Server list: select a server, then play; a server in maintenance is refused. */
    @Test
    public void selectServerThenPlay() throws Exception {
        AuthResponse response = auth.login(googleIdToken());
        auth.refresher.saveTokens(response.getAccessToken(), response.getRefreshToken());
        try {
            // Before any server is selected, play is refused with 409.
            auth.postPlay();
            fail();
        } catch (AuthException e) {
            assertEquals("Escolha um servidor antes de jogar. (409)", e.getMessage());
        }
        // vs3 is in maintenance, so onError delivers the 503 message, which select returns as is.
        assertEquals("O servidor est\u00e1 indispon\u00edvel. Tente de novo em instantes. (503)", select("vs3"));
        assertEquals("ok", select("vs1"));
        // A successful selection is saved under user_server in AuthManager's storage.
        assertEquals("vs1", auth.storage.getString("user_server", null));
        auth.postPlay();
        assertNotNull(auth.storage.getString("play_token", null));
        // An expired access token with no refresh token ends in SessionException, not
        // AuthException, so the catch below only passes for that type.
        auth.refresher.saveTokens("at-expired", null);
        try {
            auth.postPlay();
            fail();
        } catch (SessionException expected) {
        }
    }

    /**
     * Turns the callback into a value: "ok" on success, the error message otherwise, whichever is
     * set first.
     */
    private String select(String tag) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        auth.selectServer(tag, new ServerCallback() {
            @Override public void onSuccess() { result.set("ok"); }
            @Override public void onError(String message) { result.set(message); }
        });
        return await(result);
    }

    /** Asks Credential Manager (the stand-in provider answers) for a Google ID token. */
    private String googleIdToken() throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(new GetSignInWithGoogleOption.Builder("client-id").build()).build();
        // Runnable::run makes the callback run on the thread that delivers the result, and the
        // null cancellation signal means the request cannot be cancelled.
        CredentialManager.create(context).getCredentialAsync(context, request, null, Runnable::run,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override public void onResult(GetCredentialResponse response) { result.set(response); }
                    @Override public void onError(GetCredentialException e) { result.set(e); }
                });
        Object answer = await(result);
        // The answer's own text is the assertion message, so an exception from the provider shows
        // up in the failure.
        assertTrue(String.valueOf(answer), answer instanceof GetCredentialResponse);
        CustomCredential credential = (CustomCredential) ((GetCredentialResponse) answer).getCredential();
        // The Google credential arrives as a CustomCredential; GoogleIdTokenCredential parses its
        // data bundle to reach the ID token.
        return GoogleIdTokenCredential.createFrom(credential.getData()).getIdToken();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, about five
     * seconds in all. Idling runs callbacks posted to the main thread, and without it they would
     * not run. It asserts on a result that is still null rather than returning it.
     */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }
}
