/*
 * Rebuilds a JSON text sent in pieces, where each piece is a string of the form
 * prefix|id|index|count|flag|data. Pieces are collected per id in an AssemblySession. When every
 * index has arrived, they are joined in order, checked for length and outer brackets, and returned
 * as a Snapshot; every other call to accept returns null. Sessions idle longer than the TTL are
 * dropped on each accept, and when the session cap is hit the least recently active one is
 * evicted. All public mutators are synchronized on the instance, and the two factories differ only
 * in prefix and size limits.
 */
package com.wellalin.online.gui.manager;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class InventorySyncAssembler {

    private static final String TAG = "InventorySyncAssembler";

    public static final String DEFAULT_INVENTORY_PREFIX = "invchunk";
    public static final int    DEFAULT_INVENTORY_MAX_PARTS  = 16;
    /**
     * Limit on the joined payload in characters, 16 * 1024 = 16384 for inventory and 65536 for
     * phone.
     */
    public static final int    DEFAULT_INVENTORY_MAX_LENGTH = 16 * 1024;

    public static final String DEFAULT_PHONE_PREFIX = "phonechunk";
    public static final int    DEFAULT_PHONE_MAX_PARTS  = 32;
    public static final int    DEFAULT_PHONE_MAX_LENGTH = 64 * 1024;

    public static final int    DEFAULT_MAX_SESSIONS   = 8;
    /**
     * Idle time in ms after which an unfinished session is discarded.
     */
    public static final long   DEFAULT_SESSION_TTL_MS = 5000L;

    private final String mPrefix;
    private final int mMaxLength;
    private final int mMaxParts;
    private final long mSessionTtlMs;
    private final int mMaxConcurrentSessions;

    /**
     * Keyed by snapshot id; it holds at most mMaxConcurrentSessions entries, because accept evicts
     * one before adding when full.
     */
    private final Map<String, AssemblySession> mSessions = new HashMap<>();

    /**
     * A completed, validated payload; assembledAtMs is the time of construction, not of the first
     * chunk.
     */
    public static final class Snapshot {
        public final String snapshotId;
        public final String json;
        public final boolean shouldOpen;
        public final boolean open;         // alias of shouldOpen
        public final long assembledAtMs;

        public Snapshot(String snapshotId, String json, boolean shouldOpen) {
            this.snapshotId = snapshotId;
            this.json = json;
            this.shouldOpen = shouldOpen;
            this.open = shouldOpen;
            this.assembledAtMs = System.currentTimeMillis();
        }

        /**
         * Uses a fixed id, for callers that have no snapshot id.
         */
        public Snapshot(String json, boolean shouldOpen) {
            this("legacy", json, shouldOpen);
        }

        @Override
        public String toString() {
            return "Snapshot{snapshotId='" + snapshotId + "', length="
                    + (json != null ? json.length() : 0)
                    + ", shouldOpen=" + shouldOpen + '}';
        }
    }

    /**
     * parts is indexed by chunk index; receivedParts counts distinct filled slots, not chunks
     * received.
     */
    private static final class AssemblySession {
        final String snapshotId;
        final int totalCount;
        final boolean shouldOpen;
        final String[] parts;
        int receivedParts;
        long lastActivityMs;

        AssemblySession(String snapshotId, int totalCount, boolean shouldOpen) {
            this.snapshotId = snapshotId;
            this.totalCount = totalCount;
            this.shouldOpen = shouldOpen;
            // totalCount is already checked against mMaxParts in accept, so the array size is
            // bounded.
            this.parts = new String[totalCount];
            this.receivedParts = 0;
            this.lastActivityMs = System.currentTimeMillis();
        }
    }

    public InventorySyncAssembler(String prefix, int maxLength, int maxParts,
                                  long sessionTtlMs, int maxConcurrentSessions) {
        // A null prefix or non-positive limit falls back to the inventory defaults even when the
        // other values are phone presets; for example, maxLength 0 gives 16384.
        this.mPrefix = prefix != null ? prefix : DEFAULT_INVENTORY_PREFIX;
        this.mMaxLength = maxLength > 0 ? maxLength : DEFAULT_INVENTORY_MAX_LENGTH;
        this.mMaxParts = maxParts > 0 ? maxParts : DEFAULT_INVENTORY_MAX_PARTS;
        this.mSessionTtlMs = sessionTtlMs > 0 ? sessionTtlMs : DEFAULT_SESSION_TTL_MS;
        this.mMaxConcurrentSessions = maxConcurrentSessions > 0 ? maxConcurrentSessions : DEFAULT_MAX_SESSIONS;
    }

    public InventorySyncAssembler(String prefix, int maxLength, int maxParts) {
        this(prefix, maxLength, maxParts, DEFAULT_SESSION_TTL_MS, DEFAULT_MAX_SESSIONS);
    }

    public InventorySyncAssembler() {
        this(DEFAULT_INVENTORY_PREFIX, DEFAULT_INVENTORY_MAX_LENGTH,
                DEFAULT_INVENTORY_MAX_PARTS, DEFAULT_SESSION_TTL_MS, DEFAULT_MAX_SESSIONS);
    }

    public static InventorySyncAssembler createInventoryAssembler() {
        return new InventorySyncAssembler(DEFAULT_INVENTORY_PREFIX,
                DEFAULT_INVENTORY_MAX_LENGTH, DEFAULT_INVENTORY_MAX_PARTS);
    }

    public static InventorySyncAssembler createPhoneAssembler() {
        return new InventorySyncAssembler(DEFAULT_PHONE_PREFIX,
                DEFAULT_PHONE_MAX_LENGTH, DEFAULT_PHONE_MAX_PARTS);
    }

    public synchronized Snapshot accept(String title) {
        if (title == null) return null;

        // Raw chunks over 4096 characters are rejected before any parsing.
        if (title.length() > 4096) {
            return null;
        }

        // Expiry runs before lookup, so a session idle past the TTL is gone and this chunk starts
        // a new one.
        cleanupExpiredSessions();

        // The limit of 6 keeps any '|' in the data inside the last segment; "invchunk|a|0|2|1|x|y"
        // gives data "x|y". Fewer than six segments are rejected.
        String[] segments = title.split("\\|", 6);
        if (segments.length != 6) return null;
        if (!mPrefix.equals(segments[0])) return null;

        String snapshotId = segments[1];
        if (snapshotId == null || snapshotId.isEmpty()) return null;

        int part;
        int count;
        
        try {
            part = Integer.parseInt(segments[2]);
            count = Integer.parseInt(segments[3]);
        } catch (NumberFormatException e) {
            Log.w(TAG, "[Assembler] Invalid integer in chunk header: " + e.getMessage());
            return null;
        }

        // With count 3, only indices 0-2 are accepted; count 17 is rejected under the default
        // maximum of 16.
        if (count < 1 || count > mMaxParts || part < 0 || part >= count) {
            Log.w(TAG, "[Assembler] Chunk bounds violation: index=" + part + " count=" + count + " max=" + mMaxParts);
            return null;
        }

        String openFlag = segments[4];
        // Only an exact "0" or "1" is allowed.
        if (!"0".equals(openFlag) && !"1".equals(openFlag)) return null;
        boolean shouldOpen = "1".equals(openFlag);

        String data = segments[5];

        AssemblySession session = mSessions.get(snapshotId);
        if (session == null) {
            if (mSessions.size() >= mMaxConcurrentSessions) {
                evictOldestSession();
            }
            session = new AssemblySession(snapshotId, count, shouldOpen);
            mSessions.put(snapshotId, session);
        } else {
            // A chunk that disagrees on count or flag discards the whole session and is dropped
            // itself; the next chunk for that id starts a new session.
            if (session.totalCount != count || session.shouldOpen != shouldOpen) {
                Log.w(TAG, "[Assembler] Inconsistent metadata for snapshot=" + snapshotId + " - resetting session");
                mSessions.remove(snapshotId);
                return null;
            }
        }

        session.lastActivityMs = System.currentTimeMillis();

        // A repeated index replaces the earlier data without counting, so receivedParts reaches
        // totalCount only when every slot is filled.
        if (session.parts[part] == null) {
            session.parts[part] = data;
            session.receivedParts++;
        } else {
            session.parts[part] = data;
        }

        if (session.receivedParts < session.totalCount) return null;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < session.totalCount; i++) {
            if (session.parts[i] == null) return null;
            sb.append(session.parts[i]);
        }

        // The session is removed before the checks, so a payload that fails the length or bracket
        // check cannot be completed by resending parts.
        mSessions.remove(snapshotId);

        // Length is measured before trimming, so surrounding whitespace counts toward mMaxLength.
        if (sb.length() > mMaxLength) {
            Log.w(TAG, "[Assembler] Assembled JSON exceeded maxLength=" + mMaxLength + " (actual=" + sb.length() + ")");
            return null;
        }

        String json = sb.toString().trim();
        
        // Only the first and last characters are checked, not the content; "{abc}" passes.
        boolean isValidJsonObject = json.startsWith("{") && json.endsWith("}");
        boolean isValidJsonArray = json.startsWith("[") && json.endsWith("]");
        
        if (!isValidJsonObject && !isValidJsonArray) {
            Log.w(TAG, "[Assembler] Assembled payload is not a valid JSON structure for snapshot=" + snapshotId);
            return null;
        }

        Log.i(TAG, "[Assembler] Sequence complete: snapshot=" + snapshotId 
                + " parts=" + count + " len=" + json.length());

        return new Snapshot(snapshotId, json, shouldOpen);
    }

    public synchronized void reset() {
        mSessions.clear();
    }

    public synchronized void reset(String snapshotId) {
        if (snapshotId != null) {
            mSessions.remove(snapshotId);
        }
    }

    /**
     * Strict comparison: with the 5000 ms TTL, a session idle for exactly 5000 ms is kept, and one
     * idle for 5001 ms is removed.
     */
    public synchronized void cleanupExpiredSessions() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, AssemblySession>> iter = mSessions.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, AssemblySession> entry = iter.next();
            if (now - entry.getValue().lastActivityMs > mSessionTtlMs) {
                Log.d(TAG, "[Assembler] Evicting expired session: " + entry.getKey());
                iter.remove();
            }
        }
    }

    /**
     * Removes the session with the smallest lastActivityMs; on a tie, the first one found in
     * HashMap iteration order is removed.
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
            Log.w(TAG, "[Assembler] Capacity reached, evicting oldest session: " + oldestId);
            mSessions.remove(oldestId);
        }
    }

    public synchronized int getActiveSessionCount() { return mSessions.size(); }
}
