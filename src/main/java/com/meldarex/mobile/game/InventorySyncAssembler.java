/*
 * Rebuilds a JSON document sent as pipe-delimited chunks of the form
 * prefix|snapshotId|index|count|openFlag|data, grouped by snapshotId. Each accept call first drops
 * sessions idle longer than the TTL, then validates the header and stores the chunk in that id's
 * session. Once every index has arrived, the parts are joined in index order and returned as a
 * Snapshot; every other outcome returns null. The number of open sessions is capped by evicting
 * the least recently active one. All public methods are synchronized on the instance, so chunks
 * can arrive from several threads.
 */
package com.meldarex.mobile.game;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class InventorySyncAssembler {

    private static final String TAG = "InventorySyncAssembler";
    public static final int DEFAULT_MAX_SESSIONS = 8;
    /**
     * Idle time after which an incomplete session is discarded.
     */
    public static final long DEFAULT_SESSION_TTL_MS = 5000;

    /**
     * Holds the parts for one snapshotId. totalCount and shouldOpen are fixed by the first chunk
     * seen, and receivedParts counts distinct filled slots, not chunks received.
     */
    private static final class AssemblySession {
        final String snapshotId;
        final int totalCount;
        final boolean shouldOpen;
        final String[] parts;
        int receivedParts;
        /**
         * Refreshed on every stored chunk, and used for both TTL expiry and oldest-first eviction.
         */
        long lastActivityMs;

        AssemblySession(String snapshotId, int totalCount, boolean shouldOpen) {
            this.snapshotId = snapshotId;
            this.totalCount = totalCount;
            this.shouldOpen = shouldOpen;
            this.parts = new String[totalCount];
            this.receivedParts = 0;
            this.lastActivityMs = System.currentTimeMillis();
        }
    }

    private final String mPrefix;
    private final int mMaxLength;
    private final int mMaxParts;
    private final long mSessionTtlMs;
    private final int mMaxConcurrentSessions;
    private final Map<String, AssemblySession> mSessions = new HashMap<>();

    public static final String DEFAULT_INVENTORY_PREFIX = "invchunk";
    /**
     * Limits the assembled text before trimming, counted in characters, not a single chunk.
     */
    public static final int DEFAULT_INVENTORY_MAX_LENGTH = 16 * 1024;
    public static final int DEFAULT_INVENTORY_MAX_PARTS = 16;

    /**
     * The phone defaults are never applied automatically, because every constructor fallback uses
     * the inventory values. A phone assembler must pass them explicitly.
     */
    public static final String DEFAULT_PHONE_PREFIX = "phonechunk";
    public static final int DEFAULT_PHONE_MAX_LENGTH = 64 * 1024;
    public static final int DEFAULT_PHONE_MAX_PARTS = 32;

    public static final class Snapshot {
        public final String snapshotId;
        public final String json;

        public final boolean shouldOpen;

        /**
         * Always holds the same value as shouldOpen.
         */
        public final boolean open;

        /**
         * Set when the Snapshot is constructed, which is the moment assembly finished, in
         * wall-clock milliseconds.
         */
        public final long assembledAtMs;

        public Snapshot(String snapshotId, String json, boolean shouldOpen) {
            this.snapshotId = snapshotId;
            this.json = json;
            this.shouldOpen = shouldOpen;
            this.open = shouldOpen;
            this.assembledAtMs = System.currentTimeMillis();
        }

        /**
         * Builds a snapshot with the fixed id legacy.
         */
        public Snapshot(String json, boolean open) {
            this("legacy", json, open);
        }
    }

    /**
     * Each argument that is null or non-positive is replaced by its inventory default; for
     * example, maxParts 0 becomes 16 and sessionTtlMs -1 becomes 5000.
     */
    public InventorySyncAssembler(String prefix, int maxLength, int maxParts,
            long sessionTtlMs, int maxConcurrentSessions) {
        mPrefix = prefix != null ? prefix : DEFAULT_INVENTORY_PREFIX;
        mMaxLength = maxLength > 0 ? maxLength : DEFAULT_INVENTORY_MAX_LENGTH;
        mMaxParts = maxParts > 0 ? maxParts : DEFAULT_INVENTORY_MAX_PARTS;
        mSessionTtlMs = sessionTtlMs > 0 ? sessionTtlMs : DEFAULT_SESSION_TTL_MS;
        mMaxConcurrentSessions = maxConcurrentSessions > 0
                ? maxConcurrentSessions : DEFAULT_MAX_SESSIONS;
    }

    public InventorySyncAssembler() {
        this(DEFAULT_INVENTORY_PREFIX, DEFAULT_INVENTORY_MAX_LENGTH,
                DEFAULT_INVENTORY_MAX_PARTS, DEFAULT_SESSION_TTL_MS, DEFAULT_MAX_SESSIONS);
    }

    public InventorySyncAssembler(String prefix, int maxLength, int maxParts) {
        this(prefix, maxLength, maxParts, DEFAULT_SESSION_TTL_MS, DEFAULT_MAX_SESSIONS);
    }

    public synchronized Snapshot accept(String payload) {
        // A chunk over 4096 characters, header included, is rejected before parsing.
        if (payload == null || payload.length() > 4096) {
            return null;
        }

        // Expiry runs before the chunk is inspected, so even rejected input clears stale sessions.
        cleanupExpiredSessions();

        // The limit of 6 keeps any further pipe characters inside the data; for example,
        // invchunk|a|0|2|1|x|y gives data x|y. Fewer than six segments is rejected.
        String[] segments = payload.split("\\|", 6);
        if (segments.length != 6 || !mPrefix.equals(segments[0])) {
            return null;
        }

        String snapshotId = segments[1];
        if (snapshotId == null || snapshotId.isEmpty()) {
            return null;
        }

        int partIndex;
        int totalCount;
        try {
            partIndex = Integer.parseInt(segments[2]);
            totalCount = Integer.parseInt(segments[3]);
        } catch (NumberFormatException e) {
            Log.w(TAG, "[Assembler] Invalid integer in chunk header: " + e.getMessage());
            return null;
        }

        // For example, count 3 accepts indexes 0 to 2. Index 3, count 0, or count 17 against the
        // default limit of 16 is rejected.
        if (totalCount < 1 || totalCount > mMaxParts || partIndex < 0 || partIndex >= totalCount) {
            Log.w(TAG, "[Assembler] Chunk bounds violation: index=" + partIndex +
                    " count=" + totalCount + " max=" + mMaxParts);
            return null;
        }

        String shouldOpenFlag = segments[4];
        // Only the exact strings 0 and 1 are accepted, and anything else drops the chunk.
        if (!"0".equals(shouldOpenFlag) && !"1".equals(shouldOpenFlag)) {
            return null;
        }
        boolean shouldOpen = "1".equals(shouldOpenFlag);

        String chunkData = segments[5];

        AssemblySession session = mSessions.get(snapshotId);
        if (session == null) {
            // A new id at capacity first evicts the least recently active session, so the map
            // never holds more than mMaxConcurrentSessions entries.
            if (mSessions.size() >= mMaxConcurrentSessions) {
                evictOldestSession();
            }
            session = new AssemblySession(snapshotId, totalCount, shouldOpen);
            mSessions.put(snapshotId, session);
        }

        // A count or open flag that disagrees with the stored session discards the whole session,
        // including parts already received. This chunk is not kept either.
        if (session.shouldOpen != shouldOpen || session.totalCount != totalCount) {
            Log.w(TAG, "[Assembler] Inconsistent metadata for snapshot=" + snapshotId +
                    " - resetting session");
            mSessions.remove(snapshotId);
            return null;
        }

        session.lastActivityMs = System.currentTimeMillis();

        // A repeated index replaces the stored text but is not counted again; with count 2, chunks
        // 0, 0, 1 complete on the third call.
        if (session.parts[partIndex] == null) {
            session.parts[partIndex] = chunkData;
            session.receivedParts++;
        } else {
            session.parts[partIndex] = chunkData;
        }

        // Completion is reached once every slot has been filled at least once.
        if (session.receivedParts == session.totalCount) {
            StringBuilder sb = new StringBuilder();
            for (int p = 0; p < session.totalCount; p++) {
                if (session.parts[p] == null) {
                    return null;
                }
                sb.append(session.parts[p]);
            }

            // The session is removed before the size and shape checks. A completed but rejected
            // snapshot therefore needs all of its chunks sent again.
            mSessions.remove(snapshotId);

            if (sb.length() > mMaxLength) {
                Log.w(TAG, "[Assembler] Assembled JSON exceeded maxLength=" +
                        mMaxLength + " (actual=" + sb.length() + ")");
                return null;
            }

            // The shape check compares only the first and last non-whitespace characters and does
            // not parse the JSON.
            String json = sb.toString().trim();
            if (!(json.startsWith("{") && json.endsWith("}")) &&
                    !(json.startsWith("[") && json.endsWith("]"))) {
                Log.w(TAG, "[Assembler] Assembled payload is not a valid JSON structure for snapshot=" +
                        snapshotId);
                return null;
            }

            Log.i(TAG, "[Assembler] Sequence complete: snapshot=" + snapshotId +
                    " parts=" + totalCount + " len=" + json.length());
            // Example: invchunk|s1|1|2|0|:1} followed by invchunk|s1|0|2|0|{"a" returns {"a":1}
            // with shouldOpen false, because parts join by index, not by arrival order.
            return new Snapshot(snapshotId, json, shouldOpen);
        }

        return null;
    }

    public synchronized void reset() {
        mSessions.clear();
    }

    public synchronized void reset(String snapshotId) {
        if (snapshotId != null) {
            mSessions.remove(snapshotId);
        }
    }

    public synchronized void cleanupExpiredSessions() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, AssemblySession>> it = mSessions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AssemblySession> entry = it.next();
            // Expiry is strict: with the 5000 ms default, a session idle exactly 5000 ms survives
            // and one idle 5001 ms is removed.
            if (now - entry.getValue().lastActivityMs > mSessionTtlMs) {
                it.remove();
            }
        }
    }

    /**
     * Called only from accept while the lock is held and the map is full. On a tie in
     * lastActivityMs, the entry HashMap iteration reaches first is evicted.
     */
    private void evictOldestSession() {
        String oldestId = null;
        long oldestTime = Long.MAX_VALUE;
        for (Map.Entry<String, AssemblySession> entry : mSessions.entrySet()) {
            if (entry.getValue().lastActivityMs < oldestTime) {
                oldestTime = entry.getValue().lastActivityMs;
                oldestId = entry.getKey();
            }
        }
        if (oldestId != null) {
            mSessions.remove(oldestId);
        }
    }

    public synchronized int getActiveSessionCount() {
        return mSessions.size();
    }
}
