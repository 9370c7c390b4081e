package app.core;

import com.wellalin.online.launcher.api.models.AuthResponse;
import com.wellalin.online.launcher.api.models.BanInfo;
import com.wellalin.online.launcher.api.models.DeviceInfo;
import com.wellalin.online.launcher.api.models.LoginChallengeRequest;
import com.wellalin.online.launcher.api.models.LoginChallengeResponse;
import com.wellalin.online.launcher.api.models.LoginIntegrityProof;
import com.wellalin.online.launcher.api.models.LoginV2Request;
import com.wellalin.online.launcher.api.models.PlayChallengeResponse;
import com.wellalin.online.launcher.api.models.PlayProof;
import com.wellalin.online.launcher.api.models.SelectServerRequest;

import java.io.IOException;

/**
 * Gerenciador de autenticação.
 *
 * Coordena o login com prova de dispositivo, o refresh da sessão e as chamadas
 * autenticadas de perfil e de seleção de servidor.
 */
public final class AuthManager {
    /**
     * Set only through getInstance, under the class lock; later contexts are ignored.
     */
    public static AuthManager instance;
    public final SecurePrefs storage;
    public final android.content.Context appContext;
    public final RefreshCoordinator refresher;

    /**
     * Each executor is single-threaded, so its tasks run one at a time in the order they were
     * submitted.
     */
    public static final java.util.concurrent.ExecutorService authExecutor =
            java.util.concurrent.Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
    public static final android.os.Handler mainHandler =
            new android.os.Handler(android.os.Looper.getMainLooper());

    public static final java.util.concurrent.ExecutorService backgroundExecutor =
            java.util.concurrent.Executors.newSingleThreadExecutor(new NamedThreadFactory(1));

    public AuthManager(android.content.Context context) {
        // Keeps the application context so that no Activity is held past its lifetime.
        this.appContext = context.getApplicationContext();
        this.storage = new SecurePrefs(context);
        this.refresher = new RefreshCoordinator(new RefreshTokenStore(this, 6), new RefreshClient(this, 0));
    }

    /**
     * Synchronized so that two first callers cannot create two instances.
     */
    public static synchronized AuthManager getInstance(android.content.Context context) {
        if (instance == null) {
            instance = new AuthManager(context);
        }
        return instance;
    }

    public final void release() {}

    public final boolean isLoggedIn() {
        String token = getAccessToken();
        // An empty stored token counts as logged out.
        return token != null && !token.isEmpty();
    }

    /**
     * Prova de posse do aparelho para entrar no jogo: só existe quando a chave do dispositivo
     * já está no keystore e foi registrada no servidor. Pede o desafio e o assina com a chave.
     * Devolve null se não houver chave registrada, se o desafio estiver indisponível ou for
     * recusado, ou se vier incompleto.
     */
    public final PlayProof buildPlayProof(AuthApi authApi, String accessToken)
            throws java.io.IOException, java.security.InvalidKeyException,
            java.security.KeyStoreException, java.security.NoSuchAlgorithmException,
            java.security.SignatureException, java.security.UnrecoverableEntryException,
            java.security.cert.CertificateException {
        // Checa o alias sem provisionar a chave.
        boolean hasKey;
        synchronized (DeviceKeyManager.class) { // evita corrida com o login concorrente
            // Any keystore failure counts as no key, so no proof is built.
            try { java.security.KeyStore ks = java.security.KeyStore.getInstance("AndroidKeyStore"); ks.load(null); hasKey = ks.containsAlias("wellalin_device_proof_v2"); }
            catch (Throwable t) { hasKey = false; }
        }
        // Needs both the alias and a stored flag of exactly "1"; a flag of "0" or none yields
        // null.
        if (!hasKey || !"1".equals(storage.getString("device_key_registered", null))) return null;
        retrofit2.Response<PlayChallengeResponse> response;
        try {
            // execute() blocks the calling thread, so this must not run on the main thread.
            response = authApi.playChallenge("Bearer ".concat(accessToken)).execute();
        } catch (IOException e) {
            android.util.Log.w(TAG, "Desafio de entrada indispon\u00edvel: " + e);
            return null;
        }
        if (!response.isSuccessful() || response.body() == null) {
            android.util.Log.w(TAG, formatError(response, "Desafio de entrada recusado"));
            return null;
        }
        PlayChallengeResponse challenge = response.body();
        if (challenge.getChallengeId() == null || challenge.getPayloadToSign() == null) return null;
        return new PlayProof(challenge.getChallengeId(), DeviceKeyManager.sign(challenge.getPayloadToSign()));
    }

    /** Lê o corpo de erro da resposta; null se ausente, vazio ou ilegível. */
    public static String readErrorBody(retrofit2.Response<?> response) {
        try {
            if (response.errorBody() != null) {
                // string() consumes the body and it can be read only once. Callers that need it
                // twice keep it and use formatErrorWithBody.
                String body = response.errorBody().string();
                if (body != null && !body.trim().isEmpty()) return body;
            }
        } catch (Exception e) {}
        return null;
    }

    /** Descreve a falha de uma resposta HTTP: prefixo, status e o começo do corpo de erro. */
    public static String formatError(retrofit2.Response<?> response, String prefix) {
        return formatErrorWithBody(response, readErrorBody(response), prefix);
    }

    /** Monta o texto de erro a partir de um {@code body} já lido (não consome o corpo de novo). */
    public static String formatErrorWithBody(retrofit2.Response<?> response, String body, String prefix) {
        if (body == null) return prefix + " (" + response.code() + ")";
        // Caps the body at 180 chars. A 500-char body on a 502 gives "prefix (502): " plus its
        // first 180 chars.
        String snippet = body.length() > 180 ? body.substring(0, 180) : body;
        return prefix + " (" + response.code() + "): " + snippet;
    }

    /** Reconhece o 403 {@code integrity_blocked}. Decisão feita em JSON válido; a
     *  substring é só fallback caso o corpo não seja JSON. */
    public static boolean isIntegrityBlocked(int status, String body) {
        if (status != 403 || body == null) return false;
        // optString gives "" when "error" is missing. The fallback strips whitespace, so {"error":
        // "integrity_blocked"} still matches.
        try { return "integrity_blocked".equals(new org.json.JSONObject(body).optString("error")); }
        catch (org.json.JSONException e) { return body.replaceAll("\\s", "").contains("\"error\":\"integrity_blocked\""); }
    }

    /**
     * Reconhece o 403 de conta ({@code banned}) e devolve a {@link BanInfo} tipada.
     * Um 403 de outro erro ou um corpo malformado devolve null (cai no fluxo genérico).
     */
    public static BanInfo parseBanInfo(int status, String body) {
        if (status != 403 || body == null) return null;
        try {
            org.json.JSONObject root = new org.json.JSONObject(body);
            if (!"banned".equals(root.optString("error"))) return null;
            org.json.JSONObject ban = root.optJSONObject("ban");
            // A "banned" error without a ban object still counts as a ban, returned as an empty
            // BanInfo.
            if (ban == null) return new BanInfo();
            return new com.google.gson.Gson().fromJson(ban.toString(), BanInfo.class);
        } catch (org.json.JSONException | com.google.gson.JsonSyntaxException e) {
            return null;
        }
    }

    /** Traduz a mensagem de erro do servidor (campo {@code message} do JSON) para o português
     *  do launcher. Sem tradução conhecida, usa uma mensagem por código HTTP ou, por fim, o
     *  {@code fallback}. O código HTTP vai sempre no fim. */
    public static String localizeError(
            retrofit2.Response<?> response, String body, String fallback) {
        int status = response.code();
        String msg = null;
        if (body != null) {
            try {
                String raw = new org.json.JSONObject(body).optString("message", "");
                // The message is trimmed, and a blank one falls through to the status mapping.
                if (!raw.trim().isEmpty()) msg = raw.trim();
            } catch (org.json.JSONException e) {
                msg = null;
            }
        }
        String norm = msg;
        String pt = null;
        if (norm != null) {
            // Exact, case-sensitive match on the trimmed message; any other text gets no
            // translation.
            switch (norm) {
                // Auth / sessão.
                case "Invalid refresh token":
                case "Invalid token":
                case "Invalid auth session":
                case "Refresh token not found":
                    pt = "Sua sess\u00e3o expirou. Entre novamente."; break;
                case "Google email account not verified":
                    pt = "Verifique o e-mail da sua conta Google antes de entrar."; break;
                case "Invalid Google token id":
                    pt = "N\u00e3o foi poss\u00edvel validar seu login do Google. Tente de novo."; break;
                case "Fingerprint does not match":
                    pt = "Esta sess\u00e3o pertence a outro aparelho. Entre novamente."; break;
                case "User not found":
                    pt = "Conta n\u00e3o encontrada."; break;
                // Whitelist / servidor.
                case "Whitelist approval is required":
                    pt = "Seu acesso ainda n\u00e3o foi aprovado na whitelist."; break;
                case "Server not found":
                case "Server config not found":
                    pt = "Servidor indispon\u00edvel no momento."; break;
                case "Account not found in selected server":
                    pt = "Voc\u00ea ainda n\u00e3o tem personagem neste servidor."; break;
                case "You must have a server selected to play":
                    pt = "Escolha um servidor antes de jogar."; break;
                case "Servidor n\u00e3o corresponde \u00e0 sess\u00e3o":
                    pt = "O servidor mudou desde o login. Escolha o servidor de novo."; break;
            }
        }

        if (pt == null) {
            // Every status of 500 or above shares one message. Other codes, 400 among them, use
            // fallback.
            if (status == 401) pt = "Sua sess\u00e3o expirou. Entre novamente.";
            else if (status == 403) pt = "Acesso negado.";
            else if (status == 404) pt = "N\u00e3o encontrado no servidor.";
            else if (status == 409) pt = "Essa a\u00e7\u00e3o conflita com o estado atual da conta.";
            else if (status == 429) pt = "Muitas tentativas seguidas. Aguarde um instante.";
            else if (status >= 500) pt = "O servidor est\u00e1 indispon\u00edvel. Tente de novo em instantes.";
            else pt = fallback;
        }
        // A 403 without a known message becomes "Acesso negado. (403)".
        return pt + " (" + status + ")";
    }

    /** Mensagem para falha de conexão. */
    public static String describeNetworkError(Throwable error) {
        if (error instanceof java.net.SocketTimeoutException) {
            return "O servidor demorou para responder. Tente de novo.";
        }
        if (error instanceof java.net.UnknownHostException) {
            return "Sem conex\u00e3o com a internet.";
        }
        if (error instanceof javax.net.ssl.SSLException) {
            return "Falha de seguran\u00e7a na conex\u00e3o com o servidor.";
        }
        if (error instanceof java.net.ConnectException) {
            return "N\u00e3o foi poss\u00edvel alcan\u00e7ar o servidor.";
        }
        // Only the simple class name is shown; the exception message is not.
        return "Falha de conex\u00e3o (" + error.getClass().getSimpleName() + ").";
    }

    // ===== Getters de token =====

    public final String getAccessToken() {
        return storage.getString("access_token", null);
    }

    public final BanInfo getBanInfo() {
        String json = storage.getString("user_ban", null);
        if (json == null) return null;
        try {
            // Corrupt stored JSON returns null, the same as having no ban.
            return new com.google.gson.Gson().fromJson(json, BanInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Garante a chave do dispositivo (enrollment quando ainda não registrada), assina o
     * desafio de login do servidor e devolve o bloco de integridade do login.
     *
     * @param authApi       cliente da API
     * @param usernameInput username do login, vinculado ao desafio pelo seu SHA-256
     * @return o bloco de integridade (enrollment ou recorrente), ou null se o desafio estiver
     *         indisponível, for recusado, vier incompleto ou faltar o desafio de atestação
     */
    public final LoginIntegrityProof buildLoginIntegrityProof(AuthApi authApi, String usernameInput)
            throws java.io.IOException, java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.KeyStoreException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException, java.security.SignatureException, java.security.UnrecoverableEntryException, java.security.cert.CertificateException {
        retrofit2.Response<LoginChallengeResponse> response;
        try {
            // Vincula o desafio ao username: Base64 URL-safe do SHA-256 do input.
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(usernameInput.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // A 32-byte digest encodes to 43 chars without padding.
            String challengeBinding = android.util.Base64.encodeToString(digest, android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
            response = authApi.loginChallenge(new LoginChallengeRequest(challengeBinding)).execute();
        } catch (java.io.IOException e) {
            android.util.Log.w(TAG, "Desafio de login indispon\u00edvel: " + e);
            return null;
        }
        if (!response.isSuccessful() || response.body() == null) {
            android.util.Log.w(TAG, formatError(response, "Desafio de login recusado"));
            return null;
        }
        LoginChallengeResponse challenge = response.body();
        if (challenge.getChallengeId() == null || challenge.getPayloadToSign() == null) return null;
        // Decoded with the same URL-safe flags. Malformed Base64 throws IllegalArgumentException
        // out of this method.
        byte[] attestationChallenge = challenge.getAttestationChallenge() != null
                ? android.util.Base64.decode(challenge.getAttestationChallenge(), android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP)
                : null;

        // Enrollment quando o alias não existe ou a flag local não confirma o registro;
        // senão, prova recorrente.
        boolean hasAlias;
        synchronized (DeviceKeyManager.class) {
            try { java.security.KeyStore ks = java.security.KeyStore.getInstance("AndroidKeyStore"); ks.load(null); hasAlias = ks.containsAlias("wellalin_device_proof_v2"); }
            catch (Throwable t) { hasAlias = false; }
        }
        // A stored flag of "0" also forces enrollment, not only a missing alias.
        boolean needEnrollment = !hasAlias || !"1".equals(storage.getString("device_key_registered", null));
        // Enrollment cannot go ahead without an attestation challenge. Null lets login continue
        // without proof.
        if (needEnrollment && (attestationChallenge == null || attestationChallenge.length == 0)) {
            android.util.Log.w(TAG, "Desafio de atesta\u00e7\u00e3o ausente, seguindo sem prova");
            return null;
        }
        if (needEnrollment) {
            DeviceKeyManager.enroll(attestationChallenge);
        }
        // Assina o payload do servidor com a chave do dispositivo. Se a chave registrada
        // estiver inutilizável, apaga-a e refaz o enrollment com o desafio de atestação.
        String signature;
        try {
            signature = DeviceKeyManager.sign(challenge.getPayloadToSign());
        } catch (Exception signError) {
            // Recovery is tried only on the recurring path with a challenge at hand. Signing
            // failures during enrollment are rethrown.
            if (!needEnrollment && attestationChallenge != null && attestationChallenge.length > 0) {
                android.util.Log.w(TAG, "Chave de dispositivo inutiliz\u00e1vel, refazendo enrollment: " + signError);
                synchronized (DeviceKeyManager.class) {
                    try {
                        java.security.KeyStore ks = java.security.KeyStore.getInstance("AndroidKeyStore");
                        ks.load(null);
                        // The entry is deleted and the flag cleared, so that the retry sends an
                        // enrollment proof below.
                        ks.deleteEntry("wellalin_device_proof_v2");
                    } catch (Throwable ignored) {}
                }
                storage.remove2("device_key_registered");
                DeviceKeyManager.enroll(attestationChallenge);
                needEnrollment = true;
                // A second signing failure propagates to the caller.
                signature = DeviceKeyManager.sign(challenge.getPayloadToSign());
            } else {
                throw signError;
            }
        }

        LoginIntegrityProof proof;
        if (needEnrollment) {
            // Chave pública + cadeia de atestação em Base64, na ordem devolvida pelo keystore.
            String keyIdentifier;
            synchronized (DeviceKeyManager.class) {
                // Enrollment sends the public key itself; the recurring path sends only its
                // SHA-256.
                keyIdentifier = android.util.Base64.encodeToString(DeviceKeyManager.getPublicKey(), android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
            }
            java.util.ArrayList<String> certificateChain;
            synchronized (DeviceKeyManager.class) {
                java.security.KeyStore keyStore = java.security.KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                java.security.cert.Certificate[] certificates =
                        keyStore.getCertificateChain("wellalin_device_proof_v2");
                // This exception is caught in login, which then proceeds with integrity null and
                // this error described.
                if (certificates == null || certificates.length == 0) {
                    throw new IllegalStateException("cadeia de atestacao ausente");
                }
                certificateChain = new java.util.ArrayList<>(certificates.length);
                for (java.security.cert.Certificate certificate : certificates) {
                    // Certificates use standard Base64, while the key identifiers use the URL-safe
                    // alphabet.
                    certificateChain.add(android.util.Base64.encodeToString(certificate.getEncoded(), android.util.Base64.NO_WRAP));
                }
            }
            proof = LoginIntegrityProof.enrollment(
                    challenge.getChallengeId(), keyIdentifier, certificateChain, signature);
        } else {
            // Login recorrente: identifica o dispositivo pelo SHA-256 da chave pública.
            String keyIdentifier;
            synchronized (DeviceKeyManager.class) {
                byte[] publicKey = DeviceKeyManager.getPublicKey();
                byte[] publicKeyHash = java.security.MessageDigest.getInstance("SHA-256").digest(publicKey);
                keyIdentifier = android.util.Base64.encodeToString(publicKeyHash, android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
            }
            proof = LoginIntegrityProof.recurring(
                    challenge.getChallengeId(), keyIdentifier, signature);
        }
        return proof;
    }

    private static final String TAG = "AuthManager";

    /** POST /v2/auth/login: troca o username pela sessão. Anexa a prova de integridade do
     *  dispositivo quando ela pode ser montada; sem ela, o login segue mesmo assim e o motivo
     *  da falha vai no {@link DeviceInfo}. */
    public final AuthResponse login(String username) throws AuthException, java.io.IOException {
        AuthApi authApi = ApiClient.getInstance(appContext).authApi;

        LoginIntegrityProof integrity;
        String integrityError;
        // Any Throwable is caught, runtime errors too, so a missing proof never blocks the login
        // request.
        try {
            integrity = buildLoginIntegrityProof(authApi, username);
            integrityError = null;
        } catch (Throwable t) {
            android.util.Log.w(TAG, "Prova de dispositivo indispon\u00edvel, seguindo sem ela: " + t);
            integrity = null;
            integrityError = DeviceInfo.describe(t);
        }

        String clientId = AudioSource.getLocale(appContext);
        DeviceInfo deviceInfo = DeviceInfo.current(integrityError);
        String fingerprint;
        // An empty fingerprint, one over 8192 chars, or a throwing collector is all sent as null.
        try { fingerprint = SecurityGuard.collectFingerprint(); if (fingerprint == null || fingerprint.isEmpty() || fingerprint.length() > 8192) fingerprint = null; } catch (Throwable __) { fingerprint = null; }
        retrofit2.Response<AuthResponse> response = authApi
                .loginV2(new LoginV2Request(username, null, clientId, integrity, deviceInfo, fingerprint))
                .execute();

        // A 2xx with a null body or isSuccess false also ends here; readErrorBody usually gives
        // null then.
        if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess()) {
            String errBody = readErrorBody(response);
            // 403 {@code integrity_blocked}: exceção dedicada para a UI.
            if (isIntegrityBlocked(response.code(), errBody)) {
                android.util.Log.w(TAG, "POST /v2/auth/login: aparelho reprovado pela integridade");
                throw new IntegrityBlockedException();
            }
            // 403 {@code banned}: exceção com os dados do ban.
            BanInfo ban = parseBanInfo(response.code(), errBody);
            if (ban != null) {
                android.util.Log.w(TAG, "POST /v2/auth/login: conta ou aparelho banido");
                throw new BannedException(ban);
            }
            android.util.Log.e(TAG, formatErrorWithBody(response, errBody, "POST /v2/auth/login recusado"));
            // Não expõe a mensagem bruta em inglês do servidor.
            throw new AuthException(localizeError(response, errBody, "N\u00e3o foi poss\u00edvel entrar."));
        }
        AuthResponse authResponse = response.body();
        if (integrity != null) {
            // Updated only when a proof was sent. "1" requires integrityVerified to be exactly
            // true; null or false stores "0" and forces enrollment next time.
            storage.putString2("device_key_registered",
                    Boolean.TRUE.equals(authResponse.getIntegrityVerified()) ? "1" : "0");
            android.util.Log.d(TAG, "POST /v2/auth/login: sucesso (enrollment="
                    + integrity.isEnrollment() + ", integrityVerified="
                    + authResponse.getIntegrityVerified() + ")");
        } else {
            android.util.Log.d(TAG, "POST /v2/auth/login: sucesso sem prova de dispositivo");
        }
        return authResponse;
    }

    // ===== profile =====

    /** Busca o perfil do usuário com o access token salvo; o resultado chega no callback. */
    public final void fetchProfile(ProfileCallback callback) {
        String accessToken = getAccessToken();
        // Only a null token is rejected here; an empty one is sent as "Bearer ".
        if (accessToken == null) { callback.onError("Token de acesso n\u00e3o encontrado"); return; }
        ApiClient.getInstance(appContext).authApi.getProfile("Bearer " + accessToken).enqueue(new AuthResponseCallback(7, this, callback));
    }

    // Refresh silencioso da sessão (single-flight): um refresh por vez. Se outro chamador já
    // trocou o token enquanto este esperava, aproveita a troca em vez de refazer o refresh.
    // Devolve 1 (OK), 2 (sessão rejeitada) ou 3 (falha transitória).
    public final int refreshSession(String expiredAccessToken) {
        // refreshLock serializes whole refreshes. stateLock guards token reads and writes and is
        // not held during the network call.
        RefreshCoordinator coordinator = this.refresher;
        int result = 0;
        synchronized (coordinator.refreshLock) {
            String refreshToken = null;
            synchronized (coordinator.stateLock) {
                if (expiredAccessToken != null) {
                    // If the stored access token differs from the expired one, another caller has
                    // already refreshed, and this returns 1 without a network call.
                    String currentToken = ((AuthManager) ((RefreshTokenStore) coordinator.store).target).storage.getString("access_token", null);
                    // A null expiredAccessToken skips this check and forces a refresh.
                    if (RefreshCoordinator.hasText(currentToken) && !currentToken.equals(expiredAccessToken)) {
                        result = 1;
                    }
                }
                if (result == 0) {
                    refreshToken = ((RefreshTokenStore) coordinator.store).getRefreshToken();
                }
            }
            if (result == 0) {
                if (!RefreshCoordinator.hasText(refreshToken)) {
                    // No refresh token means the session is rejected without any request.
                    result = 2;
                } else {
                    RefreshResult refreshResult = null;
                    try {
                        refreshResult = ((RefreshClient) coordinator.client).refresh(refreshToken);
                    } catch (IOException | RuntimeException e) {
                        // IO and runtime failures count as transient, and the tokens are left
                        // untouched.
                        result = 3;
                    }
                    if (result == 0) {
                        synchronized (coordinator.stateLock) {
                            String latestRefreshToken = ((RefreshTokenStore) coordinator.store).getRefreshToken();
                            // If the refresh token changed during the call, the response is
                            // discarded: 1 if a token is still stored, else 2.
                            if (!refreshToken.equals(latestRefreshToken)) {
                                // O refresh token mudou durante a chamada.
                                result = RefreshCoordinator.hasText(latestRefreshToken) ? 1 : 2;
                            } else if (refreshResult.status >= 200 && refreshResult.status < 300
                                    && RefreshCoordinator.hasText(refreshResult.accessToken)
                                    && RefreshCoordinator.hasText(refreshResult.refreshToken)) {
                                ((RefreshTokenStore) coordinator.store).saveTokens(refreshResult.accessToken, refreshResult.refreshToken);
                                result = 1;
                            } else if (refreshResult.status == 401 || refreshResult.status == 403) {
                                ((RefreshTokenStore) coordinator.store).clearDeviceKeyFlag();
                                result = 2;
                            } else {
                                result = 3;
                            }
                        }
                    }
                }
            }
        }
        // "forcado" marks calls made with a null expiredAccessToken.
        String trigger = expiredAccessToken == null ? "forcado" : "401";
        if (result == 1) android.util.Log.d(TAG, "Refresh da sessao: OK (" + trigger + ")");
        else android.util.Log.w(TAG, "Refresh da sessao: " + (result == 2 ? "AUTH_REJECTED" : result == 3 ? "TRANSIENT" : "null") + " (" + trigger + ")");
        // The value returned goes through SmoothingMath.normalizeStatus. Only 0 and 1 map to 1 and
        // 2, and anything else maps to 3.
        switch (SmoothingMath.normalizeStatus(result)) {
            case 0: return 1;
            case 1: return 2;
            default: return 3;
        }
    }

    // ====== seleção de servidor ======

    /** Seleciona o servidor para jogar; o resultado chega no callback. */
    public final void selectServer(String usernameId, ServerCallback callback) {
        String accessToken = getAccessToken();
        // Only a null token is rejected; the request is asynchronous and reports through the
        // callback.
        if (accessToken == null) {
            callback.onError("Token de acesso n\u00e3o encontrado");
            return;
        }

        SelectServerRequest request = new SelectServerRequest(usernameId);
        ApiClient.getInstance(appContext).authApi
                .selectServer("Bearer " + accessToken, request)
                .enqueue(new AuthResponseCallback(8, this, callback));
    }

    /** POST /v2/auth/play: pede a entrada no servidor selecionado com a prova do aparelho (quando
     *  houver) e guarda o ticket de entrada ({@code play_token}). */
    public final void postPlay() throws AuthException, java.io.IOException,
            java.security.GeneralSecurityException {
        String accessToken = getAccessToken();
        if (accessToken == null) throw new SessionException("Sua sess\u00e3o expirou. Entre novamente.");
        AuthApi authApi = ApiClient.getInstance(appContext).authApi;
        PlayProof proof = buildPlayProof(authApi, accessToken);
        retrofit2.Response<okhttp3.ResponseBody> response = authApi
                .play("Bearer " + accessToken, proof != null ? proof : new PlayProof(null, null)).execute();
        if (!response.isSuccessful() || response.body() == null) {
            String errBody = readErrorBody(response);
            BanInfo ban = parseBanInfo(response.code(), errBody);
            if (ban != null) throw new BannedException(ban);
            if (response.code() == 401) throw new SessionException(localizeError(response, errBody, ""));
            android.util.Log.e(TAG, formatErrorWithBody(response, errBody, "POST /v2/auth/play recusado"));
            throw new AuthException(localizeError(response, errBody, "N\u00e3o foi poss\u00edvel entrar no jogo."));
        }
        try {
            storage.putString2("play_token", new org.json.JSONObject(response.body().string()).optString("playToken"));
        } catch (org.json.JSONException e) {
            throw new AuthException("Resposta inv\u00e1lida do servidor");
        }
    }
}
