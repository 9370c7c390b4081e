/*
 * Stand-in for the launcher's auth and server-list API (api.launcher.example), which can't be had
 * here; not a copy of any real server. It answers in the shapes the client's models read: login
 * challenge and login (the Google ID token of the stand-in credential provider, checked by its
 * HMAC), refresh, profile, server list, server selection, play challenge and play. Accounts:
 * jogador@teste.example (plays), banido@teste.example (banned), bloqueado@teste.example (the
 * server demands a verified device key for it, so a login without a valid device proof is
 * refused as integrity_blocked: the server's own decision).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class LauncherApi {
    /** Shared with the stand-in credential provider, which signs its ID tokens with it. */
    public static final String TOKEN_SECRET = "standin-google-id-token";
    private static final String HOST = "api.launcher.example/v2/";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();

    /** access token -> email; refresh token -> email; email -> selected server tag. */
    static final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    static final Map<String, String> selected = new ConcurrentHashMap<>();
    /** challenge id -> payload to sign; SHA-256 of an enrolled key -> the key. */
    static final Map<String, String> challenges = new ConcurrentHashMap<>();
    static final Map<String, PublicKey> deviceKeys = new ConcurrentHashMap<>();

    private LauncherApi() {}

    public static void register() {
        StandInServer.route(HOST + "auth/login/challenge", e -> {
            String id = random(12);
            String payload = random(24);
            challenges.put(id, payload);
            JsonObject out = new JsonObject();
            out.addProperty("challengeId", id);
            out.addProperty("payloadToSign", payload);
            out.addProperty("attestationChallenge", random(24));
            StandInServer.sendJson(e, 200, out.toString());
        });
        StandInServer.route(HOST + "auth/login", LauncherApi::login);
        StandInServer.route(HOST + "auth/refresh", e -> {
            JsonObject body = json(e);
            String old = body.has("refreshToken") ? body.get("refreshToken").getAsString() : "";
            String email = refreshTokens.remove(old);
            if (email == null) {
                error(e, 401, "Invalid refresh token");
                return;
            }
            StandInServer.sendJson(e, 200, session(email, null).toString());
        });
        StandInServer.route(HOST + "auth/profile", e -> {
            String email = user(e);
            if (email == null) return;
            JsonObject out = new JsonObject();
            out.addProperty("email", email);
            out.addProperty("name", email.equals("jogador@teste.example") ? "Jogador Teste" : email);
            out.addProperty("server", selected.getOrDefault(email, ""));
            StandInServer.sendJson(e, 200, out.toString());
        });
        StandInServer.route(HOST + "servers", e -> StandInServer.sendJson(e, 200, servers().toString()));
        StandInServer.route(HOST + "auth/select-server", e -> {
            String email = user(e);
            if (email == null) return;
            JsonObject body = json(e);
            String tag = body.has("usernameId") ? body.get("usernameId").getAsString() : "";
            JsonObject server = null;
            for (int i = 0; i < servers().size(); i++) {
                JsonObject s = servers().get(i).getAsJsonObject();
                if (s.get("tag").getAsString().equals(tag)) server = s;
            }
            if (server == null) {
                error(e, 404, "Server not found");
            } else if (!"online".equals(server.get("status").getAsString())) {
                error(e, 503, "Server unavailable");
            } else {
                selected.put(email, tag);
                StandInServer.sendJson(e, 200, "{\"success\":true,\"server\":\"" + tag + "\"}");
            }
        });
        StandInServer.route(HOST + "auth/play/challenge", e -> {
            if (user(e) == null) return;
            String id = random(12);
            String payload = random(24);
            challenges.put(id, payload);
            StandInServer.sendJson(e, 200, "{\"challengeId\":\"" + id + "\",\"payloadToSign\":\"" + payload + "\"}");
        });
        StandInServer.route(HOST + "auth/play", e -> {
            String email = user(e);
            if (email == null) return;
            if (!selected.containsKey(email)) {
                error(e, 409, "You must have a server selected to play");
                return;
            }
            StandInServer.sendJson(e, 200, "{\"success\":true,\"playToken\":\"" + random(24) + "\"}");
        });
    }

    private static void login(HttpExchange e) throws IOException {
        JsonObject body = json(e);
        String email = emailOf(body.has("username") ? body.get("username").getAsString() : "");
        if (email == null) {
            error(e, 401, "Invalid Google token id");
            return;
        }
        if (email.startsWith("banido@")) {
            StandInServer.sendJson(e, 403, "{\"error\":\"banned\",\"ban\":{\"reason\":\"Uso de programas ilegais\",\"until\":null,\"banId\":\"B-1024\"}}");
            return;
        }
        boolean verified = body.has("integrity") && verify(body.getAsJsonObject("integrity"));
        if (email.startsWith("bloqueado@") && !verified) {
            StandInServer.sendJson(e, 403, "{\"error\":\"integrity_blocked\"}");
            return;
        }
        StandInServer.sendJson(e, 200, session(email, verified).toString());
    }

    /** Checks the device proof's signature over its challenge's payload; enrollment registers the key. */
    private static boolean verify(JsonObject proof) {
        try {
            String payload = challenges.remove(proof.get("challengeId").getAsString());
            if (payload == null) return false;
            PublicKey key;
            if ("enrollment".equals(proof.get("type").getAsString())) {
                byte[] encoded = Base64.getUrlDecoder().decode(proof.get("keyId").getAsString());
                key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded));
                deviceKeys.put(Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(encoded)), key);
            } else {
                key = deviceKeys.get(proof.get("keyIdHash").getAsString());
                if (key == null) return false;
            }
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(key);
            signature.update(payload.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getUrlDecoder().decode(proof.get("signature").getAsString()));
        } catch (Exception ex) {
            return false;
        }
    }

    /** The e-mail of a stand-in Google ID token (header.payload.HMAC), or null when it doesn't check. */
    static String emailOf(String idToken) {
        String[] parts = idToken.split("\\.");
        if (parts.length != 3) return null;
        try {
            // Real Google ID tokens are RS256-signed JWTs that are checked against Google's
            // published public keys, with their iss, aud and exp claims also checked. This method
            // instead takes a header.payload.signature string whose third part is an HMAC-SHA256
            // of the first two under the shared TOKEN_SECRET. It returns the email claim without
            // looking at issuer, audience or expiry, so a token that checks here stays usable
            // forever.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(TOKEN_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8)));
            if (!expected.equals(parts[2])) return null;
            JsonObject claims = GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
            return claims.get("email").getAsString();
        } catch (Exception ex) {
            return null;
        }
    }

    private static JsonObject session(String email, Boolean verified) {
        String access = "at-" + random(24);
        String refresh = "rt-" + random(24);
        accessTokens.put(access, email);
        refreshTokens.put(refresh, email);
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("accessToken", access);
        out.addProperty("refreshToken", refresh);
        if (verified != null) out.addProperty("integrityVerified", verified);
        return out;
    }

    static JsonArray servers() {
        JsonArray list = new JsonArray();
        list.add(server("Vice Side", "vs1", "online", 7777, 87, 200, 2, false, 0));
        list.add(server("Vice Side 2", "vs2", "soon", 7778, 0, 200, 0, false, System.currentTimeMillis() + 2 * 3600_000L));
        list.add(server("Vice Side 3", "vs3", "maintenance", 7779, 0, 200, 0, false, 0));
        list.add(server("Vice Side VIP", "vip", "offline", 7780, 0, 50, 5, true, 0));
        return list;
    }

    private static JsonObject server(String name, String tag, String status, int port, int players, int max, int bonus, boolean whitelisted, long opensAt) {
        JsonObject s = new JsonObject();
        s.addProperty("name", name);
        s.addProperty("tag", tag);
        s.addProperty("status", status);
        s.addProperty("ip", StandInServer.ip());
        s.addProperty("host", tag + ".game.example");
        s.addProperty("port", port);
        s.addProperty("online", players);
        s.addProperty("players", players);
        s.addProperty("maxPlayers", max);
        s.addProperty("bonus", bonus);
        s.addProperty("whitelisted", whitelisted);
        s.addProperty("opensAt", opensAt);
        return s;
    }

    /** The e-mail of the request's bearer token; answers 401 and gives null when it is unknown. */
    private static String user(HttpExchange e) throws IOException {
        String auth = String.valueOf(e.getRequestHeaders().getFirst("Authorization"));
        String email = auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        if (email == null) error(e, 401, "Invalid token");
        return email;
    }

    private static JsonObject json(HttpExchange e) throws IOException {
        JsonObject parsed = GSON.fromJson(StandInServer.body(e), JsonObject.class);
        return parsed != null ? parsed : new JsonObject();
    }

    private static void error(HttpExchange e, int status, String message) throws IOException {
        StandInServer.sendJson(e, status, "{\"success\":false,\"message\":\"" + message + "\"}");
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
