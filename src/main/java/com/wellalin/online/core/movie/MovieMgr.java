package com.wellalin.online.core.movie;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MovieMgr — reproduz um vídeo num par (SurfaceTexture externo + Surface).
 *
 * Ciclo de vida:
 * 1) Construído com um Activity + Runnable chamado a cada frame disponível.
 * 2) start(texId, videoUrl, ...) cria o SurfaceTexture/Surface, resolve o
 * stream e inicia o ExoPlayer em surface-mode.
 * 3) updateTex() é chamado por frame para fazer updateTexImage() e obter a
 * matriz de transformação da textura.
 * 4) stop() liberta player/surface/texture.
 *
 * resolveAndPlay corre numa thread de trabalho e navega para o UI thread
 * quando necessário.
 */
public class MovieMgr {

    /**
     * Drift above this many milliseconds between the player position and the wall-clock target
     * triggers a seek in syncPlayback. Smaller drift is left alone.
     */
    private static final long MOVIE_RESYNC_THRESHOLD_MS = 1500L;
    /**
     * This is the number of re-resolve attempts per failure streak. The count resets only on
     * STATE_READY, in start(), or when startPlayer is called with resetRetryState set.
     */
    private static final int MOVIE_MAX_STREAM_RETRIES = 3;

    // Reutilização do singleton OkHttp — cria pool de conexões
    private static final OkHttpClient sMovieHttp = new OkHttpClient();

    private final Activity activity;
    private final Runnable frameAvailableCallback;

    /**
     * This array is reused on every updateTex() call, so callers receive the same array and it is
     * overwritten on the next frame.
     */
    private final float[] movieMtx = new float[16];

    /**
     * These two are touched from the UI thread and from retry worker threads, hence the atomics.
     */
    private final AtomicInteger movieRetryCount = new AtomicInteger(0);
    private final AtomicBoolean movieRetryInFlight = new AtomicBoolean(false);

    private SurfaceTexture movieSt = null;
    private Surface movieSurface = null;
    private ExoPlayer moviePlayer = null;

    private volatile String movieVideoId = null;
    private volatile String movieCurrentStreamUrl = null;
    /**
     * These are the defaults until start() sets them. Only the height limits track selection in
     * startPlayer.
     */
    private volatile int movieMaxW = 1920, movieMaxH = 1080;
    private volatile float movieVolume = 1.0f;
    private volatile long movieStartTimestamp = 0;

    /**
     * Construtor.
     * 
     * @param activity          Activity utilizada para ações de UI/post.
     * @param frameAvailableCb  Callback chamado quando chega tex novo.
     */
    public MovieMgr(Activity activity, Runnable frameAvailableCb) {
        this.activity = activity;
        this.frameAvailableCallback = frameAvailableCb;
    }

    private void onFrameAvailable(SurfaceTexture st) {
        // Notifica que há nova textura pronta para ser consumida.
        frameAvailableCallback.run();
    }

    /**
     * Regula volume do player de filme.
     * 
     * @param v Nível entre 0.0 e 1.0.
     */
    public void setVolume(float v) {
        // Out-of-range input is clamped, e.g. 1.7 becomes 1.0 and -0.2 becomes 0.0.
        final float clamped = (v < 0f) ? 0f : (v > 1f ? 1f : v);
        // The value is stored as well as applied, so a player created later by startPlayer picks
        // it up.
        movieVolume = clamped;
        activity.runOnUiThread(() -> applyVolume(clamped));
    }

    private void applyVolume(float v) {
        // Atualiza o volume do ExoPlayer (se existir).
        try {
            if (moviePlayer == null)
                return;
            moviePlayer.setVolume(v);
        } catch (Throwable t2) {
        }
    }

    /**
     * Inicializa e arranca o modo movie (associado ao SurfaceTexture externo).
     * 
     * @param externalTexId  Id de textura externa.
     * @param videoUrl       URL/ID do vídeo (p.ex. "https://youtu.be/&lt;id&gt;" ou
     *                       id).
     * @param maxW           Largura máxima pretendida para o buffer.
     * @param maxH           Altura máxima pretendida para o buffer.
     * @param startTimestamp Tempo inicial (em segundos) para
     *                       calcular seek/ressincronização.
     */
    public void start(int externalTexId, String videoUrl, int maxW, int maxH, long startTimestamp) {
        // Reset de estados de retry e metadados
        movieVideoId = null;
        // Clearing the id makes any pending retry result for a previous video get discarded in
        // onMovieStreamResolved.
        movieCurrentStreamUrl = null;
        movieRetryCount.set(0);
        movieRetryInFlight.set(false);

        this.movieMaxW = maxW;
        this.movieMaxH = maxH;
        this.movieStartTimestamp = startTimestamp;

        // Cria o SurfaceTexture associado à textura externa e respetiva Surface
        try {
            // Callers must pass the external texture id of the GL context that will later call
            // updateTex().
            movieSt = new SurfaceTexture(externalTexId);
            // Define tamanho do buffer alvo.
            movieSt.setDefaultBufferSize(maxW, maxH);
            // Listener para sinalizar frames disponíveis.
            movieSt.setOnFrameAvailableListener(st -> onFrameAvailable(st), new Handler(Looper.getMainLooper()));
            movieSurface = new Surface(movieSt);
        } catch (Throwable ignored) {
            // If the surface cannot be created, nothing is resolved and no player is started.
            return;
        }

        // Resolve stream (YouTube) em background e inicia reprodução
        new Thread(() -> resolveAndPlay(videoUrl), "MovieResolver").start();
    }

    /**
     * Lógica principal de resolução do stream.
     * Faz a extração do stream no caso de ser YouTube.
     */
    private void resolveAndPlay(@NonNull String videoUrl) {
        // This runs on the "MovieResolver" thread because the OkHttp call below blocks.
        String streamUrl;
        String videoId;
        try {
            // Extrair videoId do URL, senão não tem como resolver stream no YouTube.
            videoId = ytVideoId(videoUrl);
            if (videoId == null)
                throw new Exception("videoId nao encontrado em: " + videoUrl);
            movieVideoId = videoId;

            // innertubeStreamUrl: chama a API do YouTube para obter um manifesto/stream
            // direto (HLS/MP4)
            streamUrl = innertubeStreamUrl(videoId);
        } catch (Throwable t) {
            // Any failure is dropped silently and no player is started, so the surface stays
            // empty.
            return;
        }
        // Inicia player na thread de UI
        activity.runOnUiThread(() -> {
            // Ignora o resultado se stop() ou start() mudou o contexto entretanto.
            if (movieSurface == null || !videoId.equals(movieVideoId))
                return;
            startPlayer(streamUrl, true);
        });
    }

    /**
     * Extrai (pode) o ID de um vídeo YouTube a partir de um URL genérico:
     * tenta o parâmetro "v", depois o último segmento do path; senão devolve null.
     */
    private static String ytVideoId(@NonNull String videoUrl) {
        try {
            Uri uri = Uri.parse(videoUrl);
            String v = uri.getQueryParameter("v");
            if (v != null && !v.isEmpty())
                return v;
            // Any URL with a non-empty last path segment yields an id, even if it is not a YouTube
            // link.
            String last = uri.getLastPathSegment();
            if (last != null && !last.isEmpty())
                return last;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Pede ao API do YouTube (innertube) um manifesto ou URL de stream para um ID.
     */
    private static String innertubeStreamUrl(@NonNull String videoId) throws Exception {
        final String url = "https://www.youtube.com/youtubei/v1/player?prettyPrint=false";

        // Contexto cliente imita app Android para obter deteção HLS/muxed
        JSONObject body = new JSONObject()
                .put("videoId", videoId)
                .put("context", new JSONObject()
                        .put("client", new JSONObject()
                                .put("clientName", "ANDROID")
                                .put("clientVersion", "21.02.35")
                                .put("androidSdkVersion", 30)
                                .put("hl", "pt")
                                .put("gl", "BR")
                                .put("osName", "Android")
                                .put("osVersion", "11")));

        Request req = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("User-Agent", "com.google.android.youtube/21.02.35 (Linux; U; Android 11) gzip")
                .addHeader("X-Goog-Api-Format-Version", "2")
                .addHeader("X-YouTube-Client-Name", "3")
                .addHeader("X-YouTube-Client-Version", "21.02.35")
                .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8")))
                .build();

        try (Response resp = sMovieHttp.newCall(req).execute()) {
            if (!resp.isSuccessful())
                throw new Exception("innertube HTTP " + resp.code());
            // The body can be read only once, so the string is kept in s.
            String s = (resp.body() != null) ? resp.body().string() : null;
            if (s == null)
                throw new Exception("innertube body vazio");

            JSONObject json = new JSONObject(s);

            // Verifica playabilityStatus: status deve ser "OK" para prosseguir
            JSONObject playability = json.optJSONObject("playabilityStatus");
            // A response without playabilityStatus is not treated as a refusal. Only a present
            // status other than "OK" throws.
            if (playability != null) {
                String status = playability.optString("status", "");
                String reason = playability.optString("reason", "");
                if (!"OK".equals(status)) {
                    throw new Exception("YouTube recusou: " + status + " / " + reason);
                }
            }

            JSONObject streamingData = json.optJSONObject("streamingData");
            if (streamingData == null)
                throw new Exception("sem streamingData");

            // Se houver hlsManifestUrl, usa diretamente
            String hls = streamingData.optString("hlsManifestUrl", "");
            // An HLS manifest takes precedence over muxed formats. That choice also decides
            // whether retries are possible, since retryMovieStream only handles HLS.
            if (!hls.isEmpty())
                return hls;

            // Em formatos “muxed” (áudio+vídeo), prefere mp4 com bitrate mais alto
            JSONArray formats = streamingData.optJSONArray("formats");
            if (formats == null)
                throw new Exception("sem hlsManifestUrl e sem formats");

            String bestUrl = null;
            int bestBitrate = 0;
            for (int i = 0; i < formats.length(); i++) {
                JSONObject f = formats.getJSONObject(i);
                String mime = f.optString("mimeType", "");
                // Only non-adaptive "formats" entries with an mp4 mime type are considered.
                if (!mime.startsWith("video/mp4"))
                    continue;
                int bitrate = f.optInt("bitrate", 0);
                String furl = f.optString("url", "");
                // Entries without a direct url are skipped.
                if (furl.isEmpty())
                    continue;
                // The strict comparison keeps the first entry on ties. Because bestBitrate starts
                // at 0, entries with a missing or zero bitrate are never chosen.
                if (bitrate > bestBitrate) {
                    bestBitrate = bitrate;
                    bestUrl = furl;
                }
            }
            if (bestUrl == null)
                throw new Exception("sem formato muxado disponivel");
            return bestUrl;
        }
    }

    /**
     * Constrói MediaItem para o ExoPlayer a partir da URL, com ajustes específicos
     * para HLS (live), se necessário.
     */
    private MediaItem buildMovieMediaItem(@NonNull String url) {
        MediaItem.Builder builder = new MediaItem.Builder().setUri(url);

        if (isHlsStreamUrl(url)) {
            // Força mime para HLS (ajuda o ExoPlayer a escolher o extractor certo)
            builder.setMimeType("application/x-mpegURL")
                    .setLiveConfiguration(new MediaItem.LiveConfiguration.Builder()
                            // Afastamento alvo da borda ao vivo (menor latência = maior risco de rebuffer)
                            .setTargetOffsetMs(5000)
                            // Limites da velocidade de reprodução usada para acompanhar o live
                            .setMinPlaybackSpeed(0.97f)
                            .setMaxPlaybackSpeed(1.03f)
                            .build());
        }
        return builder.build();
    }

    /**
     * Heurística simples para detetar URLs HLS.
     */
    private static boolean isHlsStreamUrl(@Nullable String url) {
        // Locale.US keeps lowercasing independent of the device locale. The substrings are matched
        // anywhere, including the query string.
        String u = (url == null) ? "" : url.toLowerCase(java.util.Locale.US);
        return u.contains(".m3u8") || u.contains("hls_playlist");
    }

    /**
     * Constrói o ExoPlayer, liga à Surface, define volume e listeners e prepara o
     * media item (HLS/MP4).
     * 
     * @param resetRetryState se true, limpa o contador de tentativas antes de
     *                        iniciar.
     */
    private void startPlayer(@NonNull String url, boolean resetRetryState) {
        try {
            // This is stored before the player exists so that retryMovieStream judges errors by
            // the URL this player is playing.
            movieCurrentStreamUrl = url;
            if (resetRetryState) {
                movieRetryCount.set(0);
                movieRetryInFlight.set(false);
            }

            // Evita players duplicados
            if (moviePlayer != null) {
                moviePlayer.release();
                moviePlayer = null;
            }

            // Durações de buffer do player
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                            /* minBufferMs */ 2500,
                            /* maxBufferMs */ 10_000,
                            /* bufferForPlaybackMs */ 1000,
                            /* bufferForPlaybackAfterRebufferMs */ 2000)
                    .build();
            // Escolhe seletor adaptável sem restrição em largura; limita só altura
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(activity);

            trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                            .setMaxVideoSize(Integer.MAX_VALUE, movieMaxH)
                            .setExceedVideoConstraintsIfNecessary(false));

            moviePlayer = new ExoPlayer.Builder(activity)
                    .setLoadControl(loadControl)
                    .setTrackSelector(trackSelector)
                    .build();

            // Associa ao Surface que alimenta o SurfaceTexture
            moviePlayer.setVideoSurface(movieSurface);
            // This applies a volume set before the player existed.
            moviePlayer.setVolume(movieVolume);

            // Listener para estados e erros de player
            moviePlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // Quando estiver READY, zera contadores de retry e faz sync inicial
                    if (state == Player.STATE_READY) {
                        // Reaching READY counts as recovery, so the full retry budget is restored
                        // for later errors.
                        movieRetryCount.set(0);
                        movieRetryInFlight.set(false);
                        // This runs on every transition to READY, including after seeks, so the
                        // threshold in syncPlayback stops repeated seeking once in range.
                        syncPlayback();
                    }
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    // Tenta recuperar se for stream HLS
                    retryMovieStream(error);
                }

                @Override
                public void onVideoSizeChanged(@NonNull VideoSize vs) {
                    Log.i("Telao", "decode " + vs.width + "x" + vs.height + " (cap " + movieMaxW + "x" + movieMaxH + ")");
                }
            });

            // Repetir indefinidamente
            moviePlayer.setRepeatMode(Player.REPEAT_MODE_ALL);

            // Cria o MediaItem e prepara
            // Se for HLS, força o MIME para ajudar o extractor detetar corretamente
            // Monta o MediaItem adequado (HLS/MP4) e prepara o player.
            MediaItem mediaItem = buildMovieMediaItem(url);
            moviePlayer.setMediaItem(mediaItem);

            // Prepara o player
            moviePlayer.prepare();
            // Autoplay
            moviePlayer.setPlayWhenReady(true);
        } catch (Throwable e) {
        }
    }

    /**
     * Recebe o stream resolvido (normalmente em HLS) e decide se deve iniciar
     * o player. Faz check se o stream recebido é o último pedido (evita race
     * conditions).
     * 
     * @param streamUrl URL resolvida (HLS/MP4)
     */
    private void onMovieStreamResolved(String videoId, String streamUrl) {
        // The in-flight flag is cleared even for stale results, so later errors can retry.
        movieRetryInFlight.set(false);
        // A result is stale if stop() or start() changed movieVideoId while the retry was sleeping
        // or fetching.
        if (!videoId.equals(movieVideoId))
            return;
        // Passing false keeps the attempt count, so consecutive failures keep counting toward the
        // maximum.
        playOnSurfaceTexture(streamUrl, false);
    }

    /**
     * Aguarda o tempo de cooldown e volta a resolver o stream para um videoId
     * antes de voltar a iniciar o player.
     */
    private void resolveStreamAfterDelay(long cooldownMs, String videoId) {
        try {
            // This sleeps on the retry thread, never on the UI thread.
            Thread.sleep(cooldownMs);
            String streamUrl = innertubeStreamUrl(videoId);
            // Player changes are made only on the UI thread.
            activity.runOnUiThread(() -> {
                onMovieStreamResolved(videoId, streamUrl);
            });
        } catch (Throwable $) {
            // Clearing the flag on failure lets the next player error start another attempt, if
            // the budget allows.
            movieRetryInFlight.set(false);
        }
    }

    /**
     * Inicia o ExoPlayer na UI thread.
     * 
     * @param url URL do stream a tocar (HLS/MP4)
     */
    private void playOnSurfaceTexture(@NonNull String url, boolean resetRetryState) {
        activity.runOnUiThread(() -> {
            startPlayer(url, resetRetryState);
        });
    }

    /**
     * Liberta o player de forma segura.
     */
    private void releasePlayer() {
        try {
            if (moviePlayer != null) {
                moviePlayer.release();
                moviePlayer = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Retorna a matriz de textura do SurfaceTexture (usada no render).
     * Faz updateTexImage() internamente.
     */
    public float[] updateTex(){
        // updateTex() must run on the GL thread that owns the external texture. It returns null
        // when there is no texture or when the update fails.
        SurfaceTexture st = movieSt;
        if (st == null)
            return null;
        try {
            st.updateTexImage();
            st.getTransformMatrix(movieMtx);
        } catch (Throwable ignored) {
            return null;
        }
        return movieMtx;
    }

    /**
     * Fecha ordenado do módulo de movie:
     * - Cancela retries/extrações pendentes.
     * - Liberta player/surface/texture.
     * - Reset de estado interno.
     */
    public void stop() {
        // Invalida contexto de stream atual e bloqueia retries/extrações pendentes
        movieVideoId = null;
        movieCurrentStreamUrl = null;
        movieRetryCount.set(0);
        movieRetryInFlight.set(false);
        // Zero disables syncPlayback until the next start().
        movieStartTimestamp = 0;

        // Liberta recursos na UI thread
        activity.runOnUiThread(() -> {
            releasePlayer();
        });

        // Liberta Surface e SurfaceTexture
        try {
            if (movieSurface != null) {
                movieSurface.release();
                movieSurface = null;
            }
        } catch (Throwable ignored) {
        }
        try {
            if (movieSt != null) {
                movieSt.release();
                movieSt = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reage a erros de reprodução do ExoPlayer.
     * Tenta reconectar num HLS com backoff limitado.
     *
     * Notas:
     * - Só ativa retry para HLS (live).
     * - Usa flags atómicas para evitar tentativas sobrepostas.
     * - Cooldown = min(5000ms, 750ms*tentativa)
     */
    private void retryMovieStream(@NonNull PlaybackException error) {
        String videoIdSnapshot = movieVideoId;
        String currentUrl = movieCurrentStreamUrl;

        // Só recuperar se houver videoId válido e stream atual em HLS
        if (videoIdSnapshot == null || videoIdSnapshot.isEmpty())
            return;
        // Errors on mp4 streams are never retried, so playback stays stopped.
        if (!isHlsStreamUrl(currentUrl))
            return;

        // Impede tentativas simultâneas
        if (!movieRetryInFlight.compareAndSet(false, true))
            return;

        // Incrementa tentativas e limita o máximo
        int attempt = movieRetryCount.incrementAndGet();
        // Once over the limit, each further error only increments the count and returns, until
        // READY or a reset.
        if (attempt > MOVIE_MAX_STREAM_RETRIES) {
            movieRetryInFlight.set(false);
            return;
        }

        // Backoff curto e linear: 0.75s, 1.5s, 2.25s
        long cooldownMs = Math.min(5000L, attempt * 750L);

        new Thread(() -> resolveStreamAfterDelay(cooldownMs, videoIdSnapshot), "MovieHlsRetry").start();
    }

    // Static entries for the app.core runnables that carry these steps (FrameAvailableAdapter 0,
    // TaskRunner 18, TaskRunnable 1, SwitchRunnable2 13).
    public static void onFrameAvailable(MovieMgr mgr, SurfaceTexture st) {
        mgr.onFrameAvailable(st);
    }

    public static void resolveAndPlay(MovieMgr mgr, String videoUrl) {
        mgr.resolveAndPlay(videoUrl);
    }

    public static void resolveStreamAfterDelay(MovieMgr mgr, long cooldownMs, String videoId) {
        mgr.resolveStreamAfterDelay(cooldownMs, videoId);
    }

    public static void onMovieStreamResolved(MovieMgr mgr, String videoId, String streamUrl) {
        mgr.onMovieStreamResolved(videoId, streamUrl);
    }

    private void syncPlayback() {

        if (moviePlayer == null) return;
        // startTimestamp is in seconds, and 0 or below means no wall-clock sync.
        if (movieStartTimestamp <= 0) return;

        long duration = moviePlayer.getDuration();
        // An unknown duration, such as C.TIME_UNSET, or zero skips sync and avoids a modulo by
        // zero.
        if (duration <= 0) return;

        // For example, with start 100 s ago and a duration of 30 000 ms, elapsed is 100 000 ms and
        // the target becomes 10 000 ms.
        long elapsedMs = System.currentTimeMillis() - (movieStartTimestamp * 1000L);
        // A start time in the future is treated as position 0.
        if (elapsedMs < 0) elapsedMs = 0;

        // descobrir posição onde o utilizador "deveria" estar
        long targetPosition = elapsedMs % duration;

        long current = moviePlayer.getCurrentPosition();

        if (Math.abs(current - targetPosition) > MOVIE_RESYNC_THRESHOLD_MS) {
            moviePlayer.seekTo(targetPosition);
        }
    }
}
