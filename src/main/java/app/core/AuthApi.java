/*
 * Declares the launcher's HTTP endpoints, which Retrofit turns into an implementation. Each method
 * returns an unsent Call for the caller to enqueue or execute. Login goes as a challenge and then
 * a login, and play as a challenge and then a proof.
 */
package app.core;

import com.wellalin.online.launcher.api.models.AuthResponse;
import com.wellalin.online.launcher.api.models.LoginChallengeRequest;
import com.wellalin.online.launcher.api.models.LoginChallengeResponse;
import com.wellalin.online.launcher.api.models.LoginV2Request;
import com.wellalin.online.launcher.api.models.PlayChallengeResponse;
import com.wellalin.online.launcher.api.models.PlayProof;
import com.wellalin.online.launcher.api.models.SelectServerRequest;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The launcher API (base URL: the string resource launcher_api_base_url).
 */
public interface AuthApi {
    @POST("v2/auth/login/challenge")
    Call<LoginChallengeResponse> loginChallenge(@Body LoginChallengeRequest request);

    @POST("v2/auth/login")
    Call<AuthResponse> loginV2(@Body LoginV2Request request);

    /**
     * Takes a plain string map and returns the raw body, so the caller parses the JSON itself.
     */
    @POST("v2/auth/refresh")
    Call<ResponseBody> refresh(@Body Map<String, String> request);

    /**
     * Retrofit sends bearer as the whole Authorization value, so the caller must include any
     * scheme prefix.
     */
    @GET("v2/auth/profile")
    Call<ResponseBody> getProfile(@Header("Authorization") String bearer);

    @POST("v2/auth/select-server")
    Call<ResponseBody> selectServer(@Header("Authorization") String bearer, @Body SelectServerRequest request);

    @POST("v2/auth/play/challenge")
    Call<PlayChallengeResponse> playChallenge(@Header("Authorization") String bearer);

    @POST("v2/auth/play")
    Call<ResponseBody> play(@Header("Authorization") String bearer, @Body PlayProof proof);

    /**
     * Needs no Authorization header. Gson maps the JSON array to ServerItem objects.
     */
    @GET("v2/servers")
    Call<ArrayList<ServerItem>> fetchServers();
}
