/*
 * Downloads banner pictures that the native side asks for, caches them on disk and hands decoded
 * RGBA pixels back through JNI. start creates the cache folder, a two-thread worker pool and a
 * polling thread. pollLoop pulls tab-separated requests from native code and queues one load per
 * key that is not already running. load reuses a cached file or calls download, which follows
 * redirects and checks every hop's scheme and resolved addresses, then decodeAndSend scales the
 * picture and passes it on. Failures of any step are reported through nativeImageFailed with a
 * reason code and a retry flag.
 */
package com.wellalin.online.gui.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.security.NetworkSecurityPolicy;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class BannerLoader {

    private static final String TAG = "VSBanner";

    /**
     * Per-connection limits given to HttpURLConnection; TOTAL_TIMEOUT_MS is checked separately and
     * only while the body is being read.
     */
    private static final int    CONNECT_TIMEOUT_MS = 10_000;
    private static final int    READ_TIMEOUT_MS    = 15_000;

    private static final long   TOTAL_TIMEOUT_MS   = 30_000;

    /**
     * The redirect loop runs MAX_REDIRECTS + 1 times, so three redirects are followed and a fourth
     * redirect response ends in "too many redirects".
     */
    private static final int    MAX_REDIRECTS      = 3;

    // largest download
    private static final long   MAX_FILE           = 8L  * 1024 * 1024;

    // largest decoded pixel count
    private static final long   MAX_PIXELS         = 50_000_000L;

    // image side
    private static final int    MAX_SIDE           = 16_384;

    // longest requested URL
    private static final int    MAX_URL            = 400;

    // cache size
    private static final long   MAX_CACHE          = 64L * 1024 * 1024;

    private static final String USER_AGENT         = "ViceSide-Banner/2.0";

    /**
     * Makes start effective once; it is reset when setup throws, so a later call can try again.
     */
    private static final AtomicBoolean sStarted = new AtomicBoolean();
    /**
     * Keys whose load is queued or running; a second request for the same key is dropped until the
     * first finishes.
     */
    private static final Set<String> sInFlight = Collections.synchronizedSet(new HashSet<>());
    /**
     * Set by start and used by pollLoop only, which start launches after this is assigned.
     */
    private static volatile ThreadPoolExecutor sPool;
    private static volatile File sDir;

    /**
     * Guards file operations in the cache folder: lookup, commit, trimming, deleting part files
     * and deleting a rejected picture.
     */
    private static final Object DISK_LOCK   = new Object();
    /**
     * Serialises decodeAndSend, which also makes the shared sPixels buffer safe to reuse.
     */
    private static final Object DECODE_LOCK = new Object();

    /**
     * Shared allowance of 60 log lines for download and decode messages; it is decremented and
     * never refilled, so logging stops for the life of the process.
     */
    private static final AtomicInteger sLogBudget = new AtomicInteger(60);
    /**
     * Cleared by pollLoop when the native library stays unavailable, after which
     * handleLocalCommand refuses every command.
     */
    private static volatile boolean    sNativeOk  = true;

    // Reason code values
    static final int F_URL        = 1;
    /**
     * Codes reach native code through nativeImageFailed; decodeAndSend uses 0 to mean success, so
     * no code may be 0.
     */
    static final int F_BLOCKED    = 2;
    static final int F_HTTP       = 3;
    static final int F_TOO_BIG    = 4;
    static final int F_NOT_IMAGE  = 5;
    static final int F_DECODE     = 6;
    static final int F_NETWORK    = 7;
    static final int F_BUSY       = 8;
    static final int F_CANCELLED  = 9;
    static final int F_CLEARTEXT  = 10;


    // JNI

    private static native String  nativeNextRequest(int timeoutMs);
    /**
     * Asked before and after the download so that work on requests the native side no longer needs
     * is abandoned.
     */
    private static native boolean nativeStillWanted(String key);
    private static native void    nativeImageFailed(String key, int reason, boolean retryable);
    private static native boolean nativeLocalCommand(String xml);

    /**
     * Receives the pixel buffer, the delivered size and the sampled, rotated size before final
     * scaling; the return value is not used here.
     */
    private static native boolean nativeImageReady(
            String key, ByteBuffer rgba, int width, int height,
            int originalWidth, int originalHeight, boolean premultiplied);


    /**
     * Direct buffer reused across decodes and only ever grown; it is touched only inside
     * DECODE_LOCK.
     */
    private static ByteBuffer sPixels;

    private BannerLoader() {}


    /**
     * A null context or a second call returns at once.
     */
    public static void start(Context context) {
        if (context == null || !sStarted.compareAndSet(false, true))
            return;
        try {
            Context app = context.getApplicationContext();
            // The application context is preferred so the folder does not depend on the lifetime
            // of an activity.
            File dir = new File((app != null ? app : context).getCacheDir(), "banner");
            if (!dir.isDirectory() && !dir.mkdirs())
                Log.w(TAG, "[BANNER] cache folder not made: " + dir);
            sDir = dir;
            // Two fixed workers with a queue of 32; once both are busy and 32 tasks wait, execute
            // throws and pollLoop reports F_BUSY.
            ThreadPoolExecutor pool = new ThreadPoolExecutor(
                    2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(32),
                    r -> {
                        // The priority is set inside the new thread, because setThreadPriority
                        // applies to the calling thread.
                        Thread t = new Thread(() -> {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            r.run();
                        }, "VS-BannerNet");
                        t.setDaemon(true);
                        return t;
                    });
            // Idle workers exit after 30 seconds, so the pool holds no threads between bursts of
            // requests.
            pool.allowCoreThreadTimeOut(true);
            sPool = pool;
            Thread loop = new Thread(BannerLoader::pollLoop, "VS-BannerReq");
            loop.setDaemon(true);
            loop.start();
        } catch (Throwable t) {
            Log.w(TAG, "[BANNER] loader not started", t);
            sStarted.set(false);
        }
    }

    /**
     * Only trimmed text that begins with "/bbsnap" or "/bbedit ", compared without regard to case,
     * reaches native code; the original case is passed on. Anything else, or a missing native
     * library, returns false so the caller handles the text itself.
     */
    public static boolean handleLocalCommand(String xml) {
        if (xml == null || !sNativeOk)
            return false;

        String t = xml.trim();
        String l = t.toLowerCase(Locale.US);
        if (!(l.startsWith("/bbsnap") || l.startsWith("/bbedit ")))
            return false;
        try {
            return nativeLocalCommand(t);
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    /**
     * Runs forever on the request thread. Native errors of type UnsatisfiedLinkError are retried
     * every 2 seconds, and after 91 in a row (about three minutes) the loop ends and sNativeOk is
     * cleared. Other errors are retried every second and neither raise nor reset that count.
     */
    private static void pollLoop() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Leftover part files from an earlier run are removed before any download is queued, since
        // only this loop queues work.
        cleanPartFiles();
        int consecutiveErrors = 0;
        while (true) {
            String line;
            try {
                line = nativeNextRequest(5_000);
            } catch (UnsatisfiedLinkError e) {
                if (++consecutiveErrors > 90) {
                    sNativeOk = false;
                    Log.w(TAG, "[BANNER] native side missing: loader stopped");
                    return;
                }
                sleepQuietly(2_000);
                continue;
            } catch (Throwable t) {
                Log.w(TAG, "[BANNER] request wait failed", t);
                sleepQuietly(1_000);
                continue;
            }
            consecutiveErrors = 0;
            if (line == null)
                continue;
            // "key \t url \t targetPx"
            String[] parts = line.split("\t", 3);
            // Lines without exactly three fields are ignored; the limit of 3 keeps any extra tabs
            // inside the size field.
            if (parts.length != 3)
                continue;
            String key = parts[0], url = parts[1];
            // An unparsable size falls back to 512 and every value is clamped into 64..2048; for
            // example "5000" becomes 2048 and "10" becomes 64.
            int maxSide = 512;
            try { maxSide = Integer.parseInt(parts[2].trim()); }
            catch (NumberFormatException ignored) {}
            maxSide = Math.max(64, Math.min(2_048, maxSide));
            // The key is removed in the task's finally block, or right away when the pool rejects
            // it, so the set never keeps a key after its work is done.
            if (!sInFlight.add(key))
                continue;
            final int side = maxSide;
            try {
                sPool.execute(() -> {
                    try {
                        load(key, url, side);
                    } finally {
                        sInFlight.remove(key);
                    }
                });
            } catch (RejectedExecutionException busy) {
                sInFlight.remove(key);
                fail(key, F_BUSY, true);
            }
        }
    }

    /**
     * Each outcome ends either with a successful nativeImageReady call or with exactly one fail
     * call, including unexpected exceptions, which are reported as retryable network failures.
     */
    private static void load(String key, String url, int maxSide) {
        try {
            if (!wanted(key)) {
                fail(key, F_CANCELLED, true);
                return;
            }
            File file = cached(key);
            if (file == null) {
                Result result = download(url, key);
                if (result.file == null) {
                    if (sLogBudget.getAndDecrement() > 0)
                        Log.w(TAG, "[BANNER] download failed (reason "
                                + result.reason
                                + (result.detail != null ? ", " + result.detail : "")
                                + ") host " + hostOf(url));
                    fail(key, result.reason, result.retryable);
                    return;
                }
                file = result.file;
            }
            // Checked again because a download can take up to 30 seconds, during which the request
            // may have been withdrawn.
            if (!wanted(key)) {
                fail(key, F_CANCELLED, true);
                return;
            }
            int reason;
            synchronized (DECODE_LOCK) {
                reason = decodeAndSend(key, file, maxSide);
            }
            if (reason != 0) {
                if (sLogBudget.getAndDecrement() > 0)
                    Log.w(TAG, "[BANNER] picture unusable (reason " + reason + ") host " + hostOf(url));
                // A file that is not a picture or is too large is removed from the cache so a
                // later request downloads it again instead of failing on the same bytes; only
                // F_DECODE, which covers running out of memory, is retryable.
                if (reason == F_NOT_IMAGE || reason == F_TOO_BIG) {
                    synchronized (DISK_LOCK) {
                        file.delete();
                    }
                }
                fail(key, reason, reason == F_DECODE);
            }
        } catch (Throwable t) {
            Log.w(TAG, "[BANNER] load failed: " + t.getClass().getSimpleName());
            fail(key, F_NETWORK, true);
        }
    }

    /**
     * Without the native library the request counts as unwanted, so no download starts.
     */
    private static boolean wanted(String key) {
        try {
            return nativeStillWanted(key);
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    private static void fail(String key, int reason, boolean retryable) {
        try {
            nativeImageFailed(key, reason, retryable);
        } catch (UnsatisfiedLinkError ignored) {}
    }

    // Downloading to disk

    private static Result download(String startUrl, String key) {
        File dir = sDir;
        if (dir == null)
            return Result.fail(F_BUSY, true, "no cache folder");
        if (startUrl == null || startUrl.length() > MAX_URL)
            return Result.fail(F_URL, false, "length");
        URL url;
        try {
            url = new URL(startUrl);
        } catch (MalformedURLException e) {
            return Result.fail(F_URL, false, "malformed");
        }
        long deadline = SystemClock.elapsedRealtime() + TOTAL_TIMEOUT_MS;
        // The cache file name is the hash of the key, not of the URL, so a key keeps its file even
        // if its URL changes.
        String name = sha1(key);
        boolean httpsSeen = "https".equalsIgnoreCase(url.getProtocol());
        for (int redirects = 0; redirects <= MAX_REDIRECTS; redirects++) {
            try {
                // Done on every hop, so a redirect to plain http for a host without cleartext
                // permission is also moved to https.
                url = upgradeIfCleartextBlocked(url);
            } catch (MalformedURLException e) {
                return Result.fail(F_URL, false, "upgrade");
            }
            boolean https = "https".equalsIgnoreCase(url.getProtocol());
            if (httpsSeen && !https)
                return Result.fail(F_BLOCKED, false, "https to http redirect");
            httpsSeen |= https;
            Result check = checkUrl(url);
            if (check != null)
                return check;
            // The thread id in the name keeps part files of concurrent workers apart.
            File part = new File(dir, name + "." + Thread.currentThread().getId() + ".part");
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) url.openConnection();
                // Redirects are handled by this loop so each new target passes the same checks.
                con.setInstanceFollowRedirects(false);
                con.setConnectTimeout(CONNECT_TIMEOUT_MS);
                con.setReadTimeout(READ_TIMEOUT_MS);
                con.setUseCaches(false);
                con.setRequestProperty("User-Agent", USER_AGENT);
                con.setRequestProperty("Accept", "image/*");
                // Asking for identity encoding keeps the counted bytes equal to the bytes of the
                // picture.
                con.setRequestProperty("Accept-Encoding", "identity");
                int status = con.getResponseCode();
                if (status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_SEE_OTHER
                        || status == 307 || status == 308) {
                    String location = con.getHeaderField("Location");
                    if (location == null || location.isEmpty() || location.length() > 2048)
                        return Result.fail(F_HTTP, false, "redirect without location");
                    // Location is resolved against the current URL, so relative redirects work.
                    url = new URL(url, location);
                    continue;
                }
                if (status != HttpURLConnection.HTTP_OK)
                    return Result.fail(F_HTTP,
                            status == 408 || status == 429 || status >= 500,
                            "HTTP " + status);
                String mime = con.getContentType();
                mime = mime == null ? "" : mime.trim().toLowerCase(Locale.US);
                boolean declaredImage = mime.startsWith("image/");
                // An empty or octet-stream type is allowed but must pass looksLikePicture after
                // the download; any other non-image type fails at once.
                boolean octet = mime.isEmpty()
                        || mime.startsWith("application/octet-stream")
                        || mime.startsWith("binary/octet-stream");
                if (!declaredImage && !octet)
                    return Result.fail(F_NOT_IMAGE, false, "type " + mime);
                // A length of -1 (unknown) passes here and is limited by the byte count during
                // reading.
                long declared = con.getContentLengthLong();
                if (declared > MAX_FILE)
                    return Result.fail(F_TOO_BIG, false, declared + " bytes");
                long written = 0;
                boolean overSize = false;
                boolean overTime = false;
                try (InputStream in = con.getInputStream();
                     OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[32 * 1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        written += read;
                        // The check comes before the write, so the chunk that crosses 8 MB is
                        // never written to disk.
                        if (written > MAX_FILE) {
                            overSize = true;
                            break;
                        }
                        if (SystemClock.elapsedRealtime() > deadline) {
                            overTime = true;
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                }
                // untyped downloads must start like a known picture format
                boolean pictureBegins = !overSize && !overTime && written != 0
                        && (declaredImage || looksLikePicture(part));
                if (!pictureBegins) {
                    part.delete();
                    if (overSize)
                        return Result.fail(F_TOO_BIG, false, "over 8 MB");
                    if (overTime)
                        return Result.fail(F_NETWORK, true, "too slow");
                    return Result.fail(F_NOT_IMAGE, false,
                            written == 0 ? "empty" : "not a picture");
                }
                File committed = commit(part, name);
                if (committed == null)
                    return Result.fail(F_BUSY, true, "cache write");
                if (sLogBudget.getAndDecrement() > 0)
                    Log.i(TAG, "[BANNER] downloaded " + written + " bytes (" + mime
                            + ") from " + url.getHost());
                return Result.ok(committed);
            } catch (IOException e) {
                // A message mentioning cleartext is treated as a permanent refusal by the platform
                // rather than a network fault.
                part.delete();
                String m = e.getMessage();
                if (m != null && m.toLowerCase(Locale.US).contains("cleartext"))
                    return Result.fail(F_CLEARTEXT, false, "cleartext not permitted");
                return Result.fail(F_NETWORK, true, e.getClass().getSimpleName());
            } catch (RuntimeException e) {
                part.delete();
                return Result.fail(F_NETWORK, true, e.getClass().getSimpleName());
            } finally {
                if (con != null)
                    con.disconnect();
            }
        }
        return Result.fail(F_HTTP, false, "too many redirects");
    }

    // Switches to https when the platform does not permit cleartext to this host
    private static URL upgradeIfCleartextBlocked(URL url) throws MalformedURLException {
        if (!"http".equalsIgnoreCase(url.getProtocol()))
            return url;
        boolean cleartextAllowed = false;
        try {
            cleartextAllowed = NetworkSecurityPolicy.getInstance()
                    .isCleartextTrafficPermitted(url.getHost());
        } catch (Throwable ignored) {}
        if (cleartextAllowed)
            return url;
        int port = url.getPort();
        return new URL("https", url.getHost(),
                port == 80 ? -1 : port, url.getFile());
    }

    // Destination check
    private static Result checkUrl(URL url) {
        String protocol = url.getProtocol() == null ? "" : url.getProtocol().toLowerCase(Locale.US);
        if (!protocol.equals("http") && !protocol.equals("https"))
            return Result.fail(F_URL, false, "scheme " + protocol);
        if (url.getUserInfo() != null)
            return Result.fail(F_URL, false, "user info");
        String host = url.getHost();
        if (host == null || host.isEmpty() || host.length() > 253)
            return Result.fail(F_URL, false, "host");
        int port = url.getPort();
        if (port != -1 && (port < 1 || port > 65_535))
            return Result.fail(F_URL, false, "port");
        if (url.toString().length() > 2048)
            return Result.fail(F_URL, false, "length");
        InetAddress[] targets;
        try {
            targets = InetAddress.getAllByName(host);
        } catch (UnknownHostException e) {
            return Result.fail(F_NETWORK, true, "unknown host");
        } catch (SecurityException e) {
            return Result.fail(F_NETWORK, true, "no network permission");
        }
        if (targets == null || targets.length == 0)
            return Result.fail(F_NETWORK, true, "no address");
        for (InetAddress target : targets)
            if (isBlocked(target))
                return Result.fail(F_BLOCKED, false, "local / private address");
        return null;
    }

    /**
     * Null, wildcard, loopback, link-local, site-local and multicast addresses are refused first.
     * IPv6 forms that carry an IPv4 address in their last four bytes (mapped ::ffff:a.b.c.d,
     * compatible ::a.b.c.d and 64:ff9b::/96) are judged by the IPv4 rules. Addresses of any other
     * length than 4 or 16 bytes are refused.
     */
    static boolean isBlocked(InetAddress address) {
        if (address == null) return true;
        if (address.isAnyLocalAddress() || address.isLoopbackAddress()
                || address.isLinkLocalAddress() || address.isSiteLocalAddress()
                || address.isMulticastAddress()) return true;
        byte[] b = address.getAddress();
        if (address instanceof Inet4Address || b.length == 4)
            return isBlockedV4(b, 0);
        if (b.length != 16) return true;
        int b0 = b[0] & 0xFF, b1 = b[1] & 0xFF;
        if ((b0 & 0xFE) == 0xFC) return true;                   // fc00::/7  unique local
        if (b0 == 0xFE && (b1 & 0xC0) == 0xC0) return true;     // fec0::/10 site-local
        if (b0 == 0x20 && b1 == 0x01
                && (b[2] & 0xFF) == 0x0D && (b[3] & 0xFF) == 0xB8) return true; // 2001:db8::/32 documentation
        boolean zeros8 = true;
        for (int i = 0; i < 10; i++) zeros8 &= (b[i] == 0);
        boolean v4mapped = zeros8 && (b[10] & 0xFF) == 0xFF && (b[11] & 0xFF) == 0xFF;
        boolean v4compat = zeros8 && b[10] == 0 && b[11] == 0;
        boolean nat64 = b0 == 0x00 && b1 == 0x64 && (b[2] & 0xFF) == 0xFF && (b[3] & 0xFF) == 0x9B;
        for (int i = 4; i < 12 && nat64; i++) nat64 = b[i] == 0;
        if (v4mapped || v4compat || nat64) return isBlockedV4(b, 12);
        return false;
    }

    /**
     * Reads three bytes starting at offset, which is 0 for plain IPv4 and 12 for embedded
     * addresses.
     */
    private static boolean isBlockedV4(byte[] ip, int offset) {
        int b0 = ip[offset] & 0xFF, b1 = ip[offset + 1] & 0xFF, b2 = ip[offset + 2] & 0xFF;
        if (b0 == 0 || b0 == 10 || b0 == 127) return true; // 0.0.0.0/8, 10/8, 127/8
        if (b0 == 100 && (b1 & 0xC0) == 0x40) return true; // 100.64/10 carrier NAT
        if (b0 == 169 && b1 == 254) return true;           // 169.254/16 link-local
        if (b0 == 172 && (b1 & 0xF0) == 0x10) return true; // 172.16/12
        if (b0 == 192 && b1 == 168) return true;           // 192.168/16
        if (b0 == 192 && b1 == 0 && (b2 == 0 || b2 == 2)) return true; // IETF / TEST-NET-1
        if (b0 == 198 && (b1 & 0xFE) == 0x12) return true; // 198.18/15
        if (b0 == 198 && b1 == 51 && b2 == 100) return true; // TEST-NET-2
        if (b0 == 203 && b1 == 0 && b2 == 113) return true;  // TEST-NET-3
        return b0 >= 224;                                  // multicast and reserved
    }

    // See if bytes of internet file look like a picture.
    private static boolean looksLikePicture(File file) {
        byte[] h = new byte[16];
        int read;
        try (InputStream in = new FileInputStream(file)) {
            read = in.read(h);
        } catch (IOException e) {
            return false;
        }
        if (read < 4) return false;
        if ((h[0] & 0xFF) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G')
            return true;                                    // PNG
        if ((h[0] & 0xFF) == 0xFF && (h[1] & 0xFF) == 0xD8 && (h[2] & 0xFF) == 0xFF)
            return true;                                    // JPEG
        if (h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8')
            return true;                                    // GIF
        if (h[0] == 'B' && h[1] == 'M')
            return true;                                    // BMP
        if (read >= 12 && h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F'
                && h[8] == 'W' && h[9] == 'E' && h[10] == 'B' && h[11] == 'P')
            return true;                                    // WebP
        if (read >= 8 && h[4] == 'f' && h[5] == 't' && h[6] == 'y' && h[7] == 'p')
            return true;                                    // AVIF / HEIC
        return false;
    }

    // Cache at disk


    private static File cached(String key) {
        File dir = sDir;
        if (dir == null)
            return null;
        synchronized (DISK_LOCK) {
            // File cache is image only
            File file = new File(dir, sha1(key) + ".img");
            if (!file.isFile() || file.length() <= 0)
                return null;
            file.setLastModified(System.currentTimeMillis());
            return file;
        }
    }

    /**
     * Any older file for the key is deleted before the rename; if the rename fails the part file
     * is removed and null is returned, which download reports as retryable F_BUSY.
     */
    private static File commit(File part, String name) {
        synchronized (DISK_LOCK) {
            File ready = new File(part.getParentFile(), name + ".img");
            ready.delete();
            if (!part.renameTo(ready)) {
                part.delete();
                return null;
            }
            ready.setLastModified(System.currentTimeMillis());
            trimCache(ready);
            return ready;
        }
    }

    // 64MB size limit
    private static void trimCache(File justWritten) {
        File dir = sDir;
        File[] files = dir == null ? null
                : dir.listFiles((d, n) -> n.endsWith(".img"));
        if (files == null)
            return;
        long total = 0;
        for (File file : files) total += file.length();
        if (total <= MAX_CACHE)
            return;
        long[] time = new long[files.length];
        Integer[] order = new Integer[files.length];
        for (int i = 0; i < files.length; i++) {
            time[i] = files[i].lastModified();
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> Long.compare(time[a], time[b])); // older first
        long target = MAX_CACHE * 9 / 10;
        for (int index : order) {
            if (total <= target)
                break;
            File victim = files[index];
            if (victim.equals(justWritten))
                continue;
            long size = victim.length();
            if (victim.delete())
                total -= size;
        }
    }

    private static void cleanPartFiles() {
        File dir = sDir;
        if (dir == null)
            return;
        synchronized (DISK_LOCK) {
            File[] parts = dir.listFiles((d, n) -> n.endsWith(".part"));
            if (parts == null)
                return;
            for (File part : parts)
                part.delete();
        }
    }


    /**
     * A bounds-only decode rejects pictures with unreadable size, a side over 16,384 or over 50
     * million pixels before any pixel memory is allocated. The full decode is subsampled, turned
     * by EXIF orientation for JPEG, scaled to sizes chosen by pot, forced to ARGB_8888 and copied
     * into sPixels for nativeImageReady. Returns 0 on success or a reason code.
     */
    private static int decodeAndSend(String key, File file, int maxSide) {
        BitmapFactory.Options encoded = new BitmapFactory.Options();
        encoded.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), encoded);
        int srcWidth = encoded.outWidth, srcHeight = encoded.outHeight;
        if (srcWidth <= 0 || srcHeight <= 0)
            return F_NOT_IMAGE;
        if (srcWidth > MAX_SIDE || srcHeight > MAX_SIDE
                || (long) srcWidth * srcHeight > MAX_PIXELS)
            return F_TOO_BIG;
        int adaptiveSample = 1;
        // Doubles the sample size while the halved longest side still reaches maxSide. Example: a
        // 4000x3000 source with maxSide 512 tries 2000 and 1000 (both at least 512) and stops at
        // 500, so sampling is 4 and the decode is about 1000x750.
        while (Math.max(srcWidth, srcHeight) / (adaptiveSample * 2) >= maxSide)
            adaptiveSample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = adaptiveSample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false; // no density rescaling
        if (Build.VERSION.SDK_INT >= 26)
            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
        Bitmap decoded = null, scaled = null;
        try {
            decoded = BitmapFactory.decodeFile(file.getPath(), options);
            if (decoded == null)
                return F_NOT_IMAGE;
            Matrix orientation = "image/jpeg".equals(encoded.outMimeType)
                    ? orientationMatrix(exifOrientation(file)) : null;
            if (orientation != null) {
                Bitmap turned = Bitmap.createBitmap(decoded, 0, 0,
                        decoded.getWidth(), decoded.getHeight(), orientation, true);
                // createBitmap can return the same bitmap, which must not be recycled while still
                // in use.
                if (turned != decoded) {
                    decoded.recycle();
                    decoded = turned;
                }
            }
            int width = decoded.getWidth(), height = decoded.getHeight();
            // factor never exceeds 1, but pot can round a side up. Continuing the 1000x750
            // example: factor 0.512 gives 512 and 384, and pot turns both into 512, so 512x512 is
            // delivered.
            double factor = Math.min(1.0, (double) maxSide / Math.max(width, height));
            // Delivered sides are powers of two from 16 up, capped at maxSide
            int deliverWidth = pot(width * factor, maxSide);
            int deliverHeight = pot(height * factor, maxSide);

            Bitmap postScaled = decoded;
            if (deliverWidth != width || deliverHeight != height) {
                scaled = Bitmap.createScaledBitmap(decoded, deliverWidth, deliverHeight, true);
                postScaled = scaled;
            }
            if (postScaled.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap converted = postScaled.copy(Bitmap.Config.ARGB_8888, false);
                if (converted == null)
                    return F_DECODE;
                if (scaled != null && scaled != decoded)
                    scaled.recycle();
                postScaled = converted;
                scaled = converted;
            }
            // Rows must be tightly packed at 4 bytes per pixel so copyPixelsToBuffer fills exactly
            // need bytes in row order.
            if (postScaled.getWidth() != deliverWidth
                    || postScaled.getHeight() != deliverHeight
                    || postScaled.getRowBytes() != deliverWidth * 4)
                return F_DECODE;
            int need = deliverWidth * deliverHeight * 4;
            if (sPixels == null || sPixels.capacity() < need) {
                // Dropping the old buffer first lets it be collected before the larger one is
                // allocated.
                sPixels = null;
                sPixels = ByteBuffer.allocateDirect(need);
            }
            sPixels.clear();
            postScaled.copyPixelsToBuffer(sPixels);
            // Opaque bitmaps are reported as not premultiplied.
            boolean premultiplied = postScaled.hasAlpha() && postScaled.isPremultiplied();
            nativeImageReady(key, sPixels, deliverWidth, deliverHeight,
                    width, height, premultiplied);
            return 0;
        } catch (OutOfMemoryError e) {
            return F_DECODE;
        } catch (UnsatisfiedLinkError unavailable) {
            return 0;
        } finally {
            // Every bitmap made here is recycled on all paths, including early returns.
            if (scaled != null && scaled != decoded)
                scaled.recycle();
            if (decoded != null)
                decoded.recycle();
        }
    }

    /**
     * Picks the largest power of two no greater than 1.5 times value, starting at 16, then caps at
     * ceiling. For value 384 the doubling stops at 512 because 512 <= 576. For a ceiling of 300
     * that is not a power of two, the loop reaches 512 and the cap returns 300.
     */
    private static int pot(double value, int ceiling) {
        int size = 16;
        while (size < ceiling && size * 2 <= value + value / 2.0)
            size *= 2;
        return Math.min(size, ceiling);
    }

    // Photo from a phone
    private static int exifOrientation(File file) {
        try {
            return new ExifInterface(file.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
        } catch (Throwable e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Returns null for normal or unknown values so the caller skips the transform; the flip cases
     * combine a rotation with a horizontal mirror.
     */
    private static Matrix orientationMatrix(int orientation) {
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: m.setScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_180: m.setRotate(180); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setRotate(180); m.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90); m.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_90: m.setRotate(90); break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90); m.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_270: m.setRotate(-90); break;
            default: return null;
        }
        return m;
    }

    /**
     * A successful result has a file and reason 0; a failure has no file, a reason code, a retry
     * flag and a short detail used only in log lines.
     */
    private static final class Result {
        final File file;
        final int reason;
        final boolean retryable;
        final String detail;

        private Result(File file, int reason, boolean retryable, String detail) {
            this.file = file;
            this.reason = reason;
            this.retryable = retryable;
            this.detail = detail;
        }

        static Result ok(File file) {
            return new Result(file, 0, false, null);
        }

        static Result fail(int reason, boolean retryable, String detail) {
            return new Result(null, reason, retryable, detail);
        }
    }

    /**
     * Produces 40 lowercase hex digits used as cache file names, so any key text is safe as a
     * name. If SHA-1 is unavailable, the hash code plus the length is used instead.
     */
    private static String sha1(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder(hash.length * 2);
            for (byte b : hash)
                out.append(Character.forDigit((b >> 4) & 0xF, 16))
                        .append(Character.forDigit(b & 0xF, 16));
            return out.toString();
        } catch (Exception e) {
            return Integer.toHexString(value.hashCode()) + "_" + value.length();
        }
    }

    /**
     * Used only in log lines; an unparsable URL shows as "?".
     */
    private static String hostOf(String url) {
        try { return new URL(url).getHost(); } catch (Exception e) { return "?"; }
    }

    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
