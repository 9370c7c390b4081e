/*
 * Static facade over the NativeGuard native library that gathers environment checks and produces
 * an encoded report. runChecks needs appContext set first: it collects Java-side flags and
 * details, records the installer tag, marks a package-name mismatch, loads the native side and
 * hands it the Java results, then resets lastCheck and folds the native integrity value into
 * counter. collectFingerprint then reads the shared tag and lastCheck, adds a fresh random nonce
 * and device details, and returns the native report Base64-encoded, or an empty string on any
 * failure.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.wellalin.online.launcher.security.NativeGuard;

import java.security.SecureRandom;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Fachada Java para NativeGuard.
 */
public abstract class SecurityGuard {

    // ── Configuração ──────────────────────────────────────────────────────────

    public enum Policy {
        ALLOW,
        QUARANTINE,
        BLOCK
    }

    public static final Policy defaultPolicy = Policy.ALLOW;

    public static final Policy policy = defaultPolicy;

    // ── Estado interno ────────────────────────────────────────────────────────

    public static volatile Context   appContext   = null;
    /**
     * Written by runChecks from the installer probe and read by collectFingerprint, so volatile
     * keeps the latest value visible across threads.
     */
    public static volatile String    tag          = "";

    // Executor single-thread
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(2));

    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static final CountDownLatch initLatch  = new CountDownLatch(1);

    // SecureRandom para o nonce
    public static final SecureRandom random      = new SecureRandom();
    public static final AtomicLong    counter     = new AtomicLong(0);
    /**
     * Passed as the last argument to NativeGuard.g; runChecks resets it to 0.
     */
    public static volatile long        lastCheck   = 0L;

    // ── Coleta o relatório do NativeGuard para o servidor ────────────────────
    // Retorna "" se o nativo não carregou, não produziu relatório ou falhou.
    public static String collectFingerprint() {
        try {
            if (!NativeGuard.isLoaded()) return "";

            // nonce de 128 bits em hexadecimal
            byte[] nb = new byte[16];
            random.nextBytes(nb);
            StringBuilder nonceSb = new StringBuilder(32);
            for (byte x : nb) {
                // Each byte becomes two lowercase hex digits, high nibble first: byte 0xA3 (-93)
                // gives (-93 >> 4) & 0xF = 10, digit a, then 3, so a3.
                nonceSb.append(Character.forDigit((x >> 4) & 0xF, 16));
                nonceSb.append(Character.forDigit(x & 0xF, 16));
            }
            final String nonce = nonceSb.toString();

            String abi = (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0)
                         ? Build.SUPPORTED_ABIS[0] : "unknown";

            Context ctx = appContext;
            String appSha256  = ctx != null ? AudioSource.appSignatureHash(ctx) : "";
            String buildType  = "V1.0.85";
            Context pkgCtx = appContext;

            String raw = NativeGuard.g(
                    nonce, pkgCtx != null ? pkgCtx.getPackageName() : "com.example.app",
                    buildType, tag, appSha256, abi, lastCheck);

            // A null or empty native report is treated the same as a failure.
            if (raw == null || raw.isEmpty()) return "";

            // retorna base64
            return Base64.encodeToString(raw.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Throwable t) {
            return "";
        }
    }

    // ── Análise Java + Nativa ──────────────────────────────────────────────
    public static void runChecks() {
        Context ctx = appContext;
        // Without a context nothing runs, so tag, lastCheck and counter keep their values.
        if (ctx == null) return;

        long t0 = System.currentTimeMillis();

        // Java coleta primeiro; o resultado passa ao C como parâmetros.
        StringBuilder javaDetails = new StringBuilder();
        long nativeInteg = 0;
        long javaFlags = 0;
        try {
            // A failing probe leaves javaFlags at 0 and the checks continue.
            javaFlags = EnvironmentProbe.collectFlags(ctx, javaDetails);
        } catch (Throwable ignored) {}

        try {
            tag = EnvironmentProbe.installerTag(ctx);
        } catch (Throwable ignored) {
        }

        String currentPkg = ctx.getPackageName();
        String expectedPkg = "com.example.app";

        // pacote alterado
        if (!currentPkg.equals("com.example.app")) {
            // Sets bit 51 when the running package name differs from the expected one.
            javaFlags |= 0x8000000000000L;
        }

        long fontesAtivas;
        if (NativeGuard.load()) {
            // Bit 60 records that the native side loaded; bit 61 below records that it did not.
            fontesAtivas = 1L << 60;
            try {
                Context pkgCtx = appContext;
                nativeInteg = NativeGuard.a(pkgCtx != null ? pkgCtx.getPackageName() : expectedPkg, 0);
                // C recebe o relatório Java inteiro (javaFlags + javaDetails)
                NativeGuard.f(javaFlags, javaDetails.toString());
            } catch (Throwable ignored) {
                long combined = javaFlags | fontesAtivas;
            }
        } else {
            fontesAtivas = 1L << 61;
            long combined = javaFlags | fontesAtivas;
        }

        // Reset after every completed run, so the next report carries 0.
        lastCheck = 0L;

        counter.updateAndGet(new CounterUpdate(nativeInteg, 0));

        long t1 = System.currentTimeMillis();
    }
}
