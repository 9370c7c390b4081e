/*
 * A Runnable posted for a LoginFragment that does one of two jobs, chosen by kind. Kind 0 hides
 * the language menu, and any other kind starts Google sign-in. Sign-in is refused with a shake
 * animation and a message while the terms are unaccepted, and is skipped when the fragment has no
 * activity. Otherwise it shows the authenticating state and asks the credential manager,
 * asynchronously, for a Sign in with Google credential. The result goes through a CallbackPair
 * that wraps the manager and a LoginCallback.
 */
package app.core;

import android.animation.ObjectAnimator;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.View;

import androidx.credentials.GetCredentialRequest;
import androidx.fragment.app.FragmentActivity;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;

import id.sidecity.launcher.R;

public final class LoginFragmentTask implements Runnable {
   public final int kind;
   public final LoginFragment fragment;

   public LoginFragmentTask(LoginFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      LoginFragment fragment = this.fragment;
      switch(this.kind) {
      case 0:
         fragment.languageMenu.setVisibility(View.GONE);
         break;
      default:
          if (!fragment.termsAccepted) {
              // Shake the terms box to point the user at the unchecked terms.
              float density = fragment.getResources().getDisplayMetrics().density;
              // Offsets are in dp scaled by density: 8, -8, 6, -6 and 3 dp, then back to 0, over
              // 420 ms. At density 2 the first swing is 16 px.
              ObjectAnimator.ofFloat(fragment.rootView.findViewById(R.id.terms_box), View.TRANSLATION_X, 0.0F, 8.0F * density, -8.0F * density, density * 6.0F, -6.0F * density, 3.0F * density, 0.0F).setDuration(420L).start();
              CacheConstants.showMessage(fragment.requireContext(), fragment.getString(R.string.launcher_terms_required));
           } else if (fragment.getActivity() != null) {
              Log.d("LoginFragment", "Iniciando login com Google");
              fragment.showAuthenticating("Procurando contas Google");
              GoogleLoginManager manager = fragment.loginManager;
              FragmentActivity activity = fragment.getActivity();
              LoginCallback callback = new LoginCallback(fragment, 8);
              GetSignInWithGoogleOption option = new GetSignInWithGoogleOption.Builder(AuthConfig.getServerClientId()).build();
              GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(option).build();
              CancellationSignal signal = new CancellationSignal();
              // The manager's executor runs the result delivery, and this handler passes it on to
              // the LoginCallback.
              CallbackPair resultHandler = new CallbackPair(21, manager, callback);
              manager.credentialManager.getCredentialAsync(activity, request, signal, manager.executor, resultHandler);
           }
      }

   }
}
