package app.core;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import id.sidecity.launcher.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.Set;

/**
 * A client of a bound service; its static getInstance() also hands out the launcher API, built
 * once against the base URL of the string resource launcher_api_base_url.
 */
public interface ApiClient {

    boolean isConnected();

    /** Binds to the service; the outcome goes to callbacks. */
    void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks);

    /** Asks the bound service for its interface for the account and scopes. */
    void bindService(IAccountAccessor accessor, Set<Scope> scopes);

    static Services getInstance(Context context) {
        return Services.get(context);
    }

    /** The launcher API: authApi for the auth calls, service for the server list (one client). */
    final class Services {
        private static Services instance;

        public final AuthApi authApi;
        public final AuthApi service;

        private Services(AuthApi api) {
            this.authApi = api;
            this.service = api;
        }

        static synchronized Services get(Context context) {
            if (instance == null) {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(context.getString(R.string.launcher_api_base_url))
                        .addConverterFactory(GsonConverterFactory.create())
                        // Answers on the main thread, as Retrofit does on Android.
                        .callbackExecutor(ContextCompat.getMainExecutor(context))
                        .build();
                instance = new Services(retrofit.create(AuthApi.class));
            }
            return instance;
        }
    }
}
