/*
 * Packs one of many deferred actions into a Runnable: kind picks the branch in run, and target,
 * payload and extra are cast to what that branch expects, so a mismatched kind fails with
 * ClassCastException. Login chains through it: kind 10 checks a credential response and submits
 * kind 3 to AuthManager's executor, which logs in, saves tokens and fetches the profile, posting
 * failures back to the main handler. Other kinds refresh a session, persist a non-fatal crash
 * event, classify the GPU's texture format, or forward to static helpers for WebView, WebRTC,
 * Flutter Firebase, movie and permission code.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.credentials.Credential;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.onesignal.core.activities.PermissionsActivity;
import com.wellalin.online.core.movie.MovieMgr;
import com.wellalin.online.launcher.api.models.AuthResponse;

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin;
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.webrtc.EglRenderer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;

public final class SwitchRunnable2 implements Runnable {
   public final int kind;
   public final Object target;
   public final Object payload;
   public final Object extra;

   /**
    * Stores arguments as target, payload, extra; callers must order them as the chosen branch
    * reads them.
    */
   public SwitchRunnable2(final Object target, final Object payload, final Object extra, final int kind) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
      this.extra = extra;
   }

   /**
    * Takes the Runnable second yet stores it in extra, the slot kind 0 reads as the task handed to
    * ChainedExecutor.runThen.
    */
   public SwitchRunnable2(final Object target, final Runnable extra, final Object payload, final int kind) {
      this.kind = kind;
      this.target = target;
      this.extra = extra;
      this.payload = payload;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0: {
         // Kind 0 passes the target executor, the runnable from extra, and the executor from
         // payload as the next step.
         ChainedExecutor next = (ChainedExecutor)this.payload;
         ChainedExecutor.runThen((ChainedExecutor)this.target, (Runnable)this.extra, next);
         break;
      }
      case 1: {
         // not built: AudioRendererEventListener.EventDispatcher.h (a minified member of media3)
         break;
      }
      case 2: {
         String refreshToken = (String)this.payload;
         AuthManager manager = (AuthManager)this.target;
         int result;
         // Any Throwable from refreshSession is logged and turned into result 3, so the listener
         // in extra still gets a result on the main handler instead of the error escaping the
         // worker thread.
         try {
            result = manager.refreshSession(refreshToken);
         } catch (Throwable e) {
            Log.e("AuthManager", "Refresh da sessao falhou sem resposta: " + e);
            result = 3;
         }

         AuthManager.mainHandler.post(new AuthResultRunnable((EventListener3)this.extra, result, 0));
         break;
      }
      case 3: {
         String idToken = (String)this.payload;
         TokenLock callback = (TokenLock)this.extra;
         AuthManager manager = (AuthManager)this.target;
         Handler handler = AuthManager.mainHandler;

         // Kind 3 runs on the auth executor: tokens are saved only after login returns, then
         // fetchProfile gets the same callback; an exception at any step skips the rest.
         try {
            AuthResponse response = manager.login(idToken);
            manager.refresher.saveTokens(response.getAccessToken(), response.getRefreshToken());
            manager.fetchProfile(callback);
         } catch (IntegrityBlockedException e) {
            handler.post(new DispatchRunnable(callback, 5));
         } catch (BannedException e) {
            handler.post(new SwitchRunnable(8, callback, e));
         } catch (AuthException e) {
            handler.post(new SwitchRunnable(9, callback, e));
         } catch (Throwable e) {
            Log.e("AuthManager", "Falha no login v2: " + e);
            handler.post(new SwitchRunnable(10, callback, e));
         }

         return;
      }
      case 4: {
         // Kind 4 records a non-fatal exception: payload is the Throwable and extra the map of
         // custom keys for this event.
         CrashController controller = ((CrashReporter)this.target).controller;
         // The thread recorded with the event is whichever one runs this task.
         Thread thread = Thread.currentThread();
         long now = System.currentTimeMillis();
         CrashHandler crashHandler = controller.exceptionHandler;
         // Nothing is written while the handler is processing a crash; a missing handler counts as
         // idle.
         if (crashHandler == null || !crashHandler.handlingException.get()) {
            // Timestamps are truncated to whole seconds: 12345 ms gives 12.
            long timestamp = now / 1000L;
            String sessionId = controller.getCurrentSessionId();
            // With no open session the event is dropped after a warning.
            if (sessionId == null) {
               Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", (Throwable)null);
               break;
            }

            EventMetadata metadata = new EventMetadata(sessionId, timestamp, (Map)this.extra);
            ReportCoordinator coordinator = controller.reportCoordinator;
            String message = "Persisting non-fatal event for session " + sessionId;
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
               Log.v("FirebaseCrashlytics", message, (Throwable)null);
            }

            coordinator.persistEvent((Throwable)this.payload, thread, "error", metadata, false);
            break;
         }

         return;
      }
      case 5: {
         // not built: DrmSessionEventListener.EventDispatcher.e (a minified member of media3)
         break;
      }
      case 6: {
         // Kinds 6, 8, 9, 14, 20 and 22 to 25 only cast the fields and pass them to a static
         // helper on the target's class; slot order differs, e.g. kind 8 reads the completion from
         // extra while kind 9 reads it from payload.
         CountDownLatch latch = (CountDownLatch)this.payload;
         EglRenderer.FrameListener listener = (EglRenderer.FrameListener)this.extra;
         EglRenderer.e((EglRenderer)this.target, latch, listener);
         break;
      }
      case 7: {
         Intent intent = (Intent)this.payload;
         TaskCompletion completion = (TaskCompletion)this.extra;
         IntentProcessor processor = (IntentProcessor)this.target;

         // The finally sets the completion to null whether or not processIntent throws; an
         // exception still propagates out of run.
         try {
            processor.processIntent(intent);
         } finally {
            completion.setResult(null);
         }

         return;
      }
      case 8: {
         TaskCompletion completion = (TaskCompletion)this.extra;
         FlutterFirebaseCorePlugin.m((FlutterFirebaseCorePlugin)this.target, (CrashSetup)this.payload, completion);
         break;
      }
      case 9: {
         TaskCompletion completion = (TaskCompletion)this.payload;
         CrashSetup setup = (CrashSetup)this.extra;
         FlutterFirebaseCrashlyticsPlugin.e((FlutterFirebaseCrashlyticsPlugin)this.target, completion, setup);
         break;
      }
      case 10: {
         // Kind 10 takes the credential response from payload and reports through the
         // LoginCallback in extra, whose fragment drives the login screen.
         Credential credential = ((GetCredentialResponse)this.payload).getCredential();
         LoginCallback callback = (LoginCallback)this.extra;
         // Only a CustomCredential of one of the two Google ID token types proceeds; any other
         // credential or type reaches onError with a message.
         if (!(credential instanceof CustomCredential)) {
            callback.onError("Credencial inválida");
            return;
         }

         CustomCredential customCredential = (CustomCredential)credential;
         String type = customCredential.getType();
         if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(type) || "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL".equals(type)) {
            GoogleIdTokenCredential googleCredential = GoogleIdTokenCredential.createFrom(customCredential.getData());
            String idToken = googleCredential.getIdToken();
            String email = googleCredential.getId();
            googleCredential.getDisplayName();
            if (googleCredential.getProfilePictureUri() != null) {
               googleCredential.getProfilePictureUri().toString();
            }

            Log.d("GoogleSignInManager", "Login bem-sucedido: " + email);
            Log.d("LoginFragment", "Google Sign-In bem-sucedido");
            LoginFragment fragment = (LoginFragment)callback.fragment;
            fragment.showAuthenticating("Autenticando a sua conta Google");
            Log.d("LoginFragment", "Autenticando com API Vantor - Email: " + email);
            // A null ID token stops here with a toast, after the authenticating panel shown just
            // above is hidden again.
            if (idToken == null) {
               fragment.hideInfoPanel();
               fragment.showToast("Token de autenticação inválido");
               return;
            }

            AuthManager manager = fragment.sessionManager;
            TokenLock tokenCallback = new TokenLock(fragment);
            Log.d("AuthManager", "Iniciando login v2");
            // The backend login continues off the main thread as kind 3 on the auth executor, with
            // a TokenLock over the fragment as its callback.
            SwitchRunnable2 loginTask = new SwitchRunnable2(manager, idToken, tokenCallback, 3);
            AuthManager.authExecutor.execute(loginTask);
            return;
         }

         callback.onError("Tipo de credencial inesperado: " + type);
         return;
      }
      case 11: {
         // Kind 11 chooses a compressed-texture family from the GL renderer string in payload and
         // the extension list in extra.
         LoadingFragment fragment = (LoadingFragment)this.target;
         String renderer = (String)this.payload;
         boolean isImgGpu = renderer.contains("IMG BXM-8-256");
         String extensions = (String)this.extra;
         // Precedence is PVR first (PVRTC extension or the IMG BXM-8-256 renderer), then DXT when
         // a DXT1, S3TC or ATC extension is present and the renderer doesn't contain Xclipse, else
         // ETC; e.g. an Xclipse renderer listing S3TC still gets etc.
         if (isImgGpu || extensions.contains("GL_IMG_texture_compression_pvrtc")) {
            CacheConstants.currentGpu = "pvr";
         } else if (!renderer.contains("Xclipse") && (extensions.contains("GL_EXT_texture_compression_dxt1") || extensions.contains("GL_EXT_texture_compression_s3tc") || extensions.contains("GL_AMD_compressed_ATC_texture"))) {
            CacheConstants.currentGpu = "dxt";
         } else {
            CacheConstants.currentGpu = "etc";
         }

         Log.d("VANTOR", "GPU name: " + extensions);
         Log.d("VANTOR", "GPU type: " + CacheConstants.currentGpu);
         Context context = fragment.context;
         if (context != null) {
            // The choice is saved under key gpu in the private gpuCache2 preferences, written
            // asynchronously by apply; skipped when the fragment has no context.
            context.getSharedPreferences("gpuCache2", Context.MODE_PRIVATE).edit().putString("gpu", CacheConstants.currentGpu).apply();
         }

         View probeView = fragment.gpuProbeView;
         // The probe view is removed and the field cleared only when its parent is a ViewGroup;
         // otherwise the field keeps the view.
         if (probeView != null && probeView.getParent() instanceof ViewGroup) {
            ((ViewGroup)fragment.gpuProbeView.getParent()).removeView(fragment.gpuProbeView);
            fragment.gpuProbeView = null;
         }

         // Progress reaches 45 before the loading sequence continues.
         fragment.setProgress(45);
         fragment.continueLoading();
         break;
      }
      case 12: {
         // not built: MediaSourceEventListener.EventDispatcher.e (a minified member of media3)
         break;
      }
      case 13: {
         // Payload and extra strings go to onMovieStreamResolved in that order.
         String value = (String)this.extra;
         MovieMgr.onMovieStreamResolved((MovieMgr)this.target, (String)this.payload, value);
         break;
      }
      case 14: {
         int[] grantResults = (int[])this.extra;
         PermissionsActivity.a((PermissionsActivity)this.target, (String[])this.payload, grantResults);
         break;
      }
      case 15: {
         // not built: QueryInterceptorDatabase.l (a minified member of androidx.room)
         break;
      }
      case 16: {
         // not built: QueryInterceptorDatabase.b (a minified member of androidx.room)
         break;
      }
      case 17: {
         // not built: ServerSideAdInsertionMediaSource.a (a minified member of media3)
         break;
      }
      case 18: {
         // not built: Util.c (a minified member of media3)
         break;
      }
      case 19: {
         // not built: Util.a (a minified member of media3)
         break;
      }
      case 20: {
         VideoFrame.I420Buffer buffer = (VideoFrame.I420Buffer)this.payload;
         VideoFrame frame = (VideoFrame)this.extra;
         VideoFileRenderer.d((VideoFileRenderer)this.target, buffer, frame);
         break;
      }
      case 21: {
         // not built: VideoRendererEventListener.EventDispatcher.h (a minified member of media3)
         break;
      }
      case 22: {
         ClientCertRequest certRequest = (ClientCertRequest)this.extra;
         WebViewClientProxyApi.WebViewClientCompatImpl.p((WebViewClientProxyApi.WebViewClientCompatImpl)this.target, (WebView)this.payload, certRequest);
         break;
      }
      case 23: {
         WebResourceRequest request = (WebResourceRequest)this.extra;
         WebViewClientProxyApi.WebViewClientCompatImpl.A((WebViewClientProxyApi.WebViewClientCompatImpl)this.target, (WebView)this.payload, request);
         break;
      }
      case 24: {
         WebResourceRequest request = (WebResourceRequest)this.extra;
         WebViewClientProxyApi.WebViewClientImpl.s((WebViewClientProxyApi.WebViewClientImpl)this.target, (WebView)this.payload, request);
         break;
      }
      case 25: {
         ClientCertRequest certRequest = (ClientCertRequest)this.extra;
         WebViewClientProxyApi.WebViewClientImpl.j((WebViewClientProxyApi.WebViewClientImpl)this.target, (WebView)this.payload, certRequest);
         break;
      }
      case 26: {
         // not built: WebViewCompat.b (a minified member of androidx.webkit)
         break;
      }
      default: {
         // not built: WorkerUpdater.b (a minified member of androidx.work)
      }
      }

   }
}
