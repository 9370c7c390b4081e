package com.wellalin.online.gui.bridge;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of BannerLoader's natives, played by the host (robolectric.properties lists
 * it): requests wait in a queue as they do in the engine, so the loader's poll blocks instead of
 * spinning on the inert natives' immediate null, and the answers are kept by key.
 */
@Implements(BannerLoader.class)
public class ShadowBannerLoader {
    /** Requests as the engine words them: "key\turl\ttargetPx". */
    public static final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /** Delivered pictures by key: "width x height of original width x height". */
    public static final Map<String, String> ready = new ConcurrentHashMap<>();
    /** Failures by key: the reason code. */
    public static final Map<String, Integer> failed = new ConcurrentHashMap<>();

    /**
     * The engine asks for a picture (the host's `engine` step plays it): the answer once it comes,
     * "ready W x H of W x H" or "failed REASON", or null after 20 s.
     */
    public static String request(String key, String url, int targetPx) throws InterruptedException {
        ready.remove(key);
        failed.remove(key);
        requests.add(key + "\t" + url + "\t" + targetPx);
        for (int i = 0; i < 400 && !ready.containsKey(key) && !failed.containsKey(key); i++) Thread.sleep(50);
        return ready.containsKey(key) ? "ready " + ready.get(key) : failed.containsKey(key) ? "failed " + failed.get(key) : null;
    }

    @Implementation
    protected static String nativeNextRequest(int timeoutMs) {
        try {
            return requests.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Implementation
    protected static boolean nativeStillWanted(String key) {
        return true;
    }

    @Implementation
    protected static void nativeImageFailed(String key, int reason, boolean retryable) {
        failed.put(key, reason);
    }

    @Implementation
    protected static boolean nativeImageReady(String key, ByteBuffer rgba, int width, int height,
            int originalWidth, int originalHeight, boolean premultiplied) {
        ready.put(key, width + "x" + height + " of " + originalWidth + "x" + originalHeight);
        return true;
    }
}
