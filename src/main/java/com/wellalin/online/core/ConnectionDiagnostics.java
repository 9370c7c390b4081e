/*
 * Puts a connection-check button over the game and probes the configured server with a UDP info
 * query in two ways: query builds a readable report for a dialog, and queryCounts returns only the
 * player and slot counts. refreshServerCounts throttles the count probe and runs it on a daemon
 * thread through ServerCountTask. That task writes the static serverPlayers and serverCapacity
 * fields and a preferences cache, which refreshServerCounts reads back once. countQueryRunning
 * keeps at most one count probe running, and lastCountQuery spaces probe starts at least ten
 * seconds apart.
 */
package com.wellalin.online.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectionDiagnostics {
    /**
     * ServerCountTask writes under the same literal name, so the cache read here only matches
     * while the two names agree.
     */
    private static final String COUNT_PREFS = "vs_launcher_counts";
    /**
     * Measured on elapsedRealtime, so changes to the wall clock do not shorten or stretch the gap.
     */
    private static final long COUNT_MIN_INTERVAL_MS = 10_000L;
    /**
     * 15 × 60 × 1000 = 900,000 ms; older cached counts are not loaded.
     */
    private static final long COUNT_MAX_AGE_MS = 15L * 60L * 1000L;
    /**
     * Set before the read, so later calls skip the preferences lookup even if that read fails.
     */
    private static volatile boolean countPrefsLoaded;

    /**
     * Zero means no probe has started yet, which lets the first call pass the interval check.
     */
    private static volatile long lastCountQuery;

    private ConnectionDiagnostics() {
    }

    public static void attach(Activity activity) {
        ClientOptions.attach(activity);
        ConnectionLog.attach(activity);
        // The "Cek koneksi" button over the game, mid left, clear of the HUD editor's bar (top or
        // bottom) and the action buttons (right): DiagnosisTask queries the server off the UI
        // thread and DiagnosisDialog gives the button back with the result.
        final ServerCountTask check = new ServerCountTask(null, 0, null, null);
        // This instance only carries the activity and button that DiagnosisTask, DiagnosisDialog
        // and HideButtonListener reach through it; its run is not started here, so the null target
        // and callback are never used.
        check.activity = activity;
        check.button = new Button(activity);
        check.button.setText("Cek koneksi");
        check.button.setOnClickListener(v -> {
            // The button stays disabled until DiagnosisDialog enables it again, so repeated taps
            // cannot start overlapping diagnoses.
            check.button.setEnabled(false);
            check.button.setText("Memeriksa...");
            Thread worker = new Thread(new DiagnosisTask(check), "vs-diagnosis");
            worker.setDaemon(true);
            worker.start();
        });
        activity.addContentView(check.button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * Blocks for the DNS lookup plus up to 4 s, so it must run off the UI thread, as DiagnosisTask
     * does; any Exception becomes report text prefixed with host and port instead of being thrown.
     */
    public static String query(String host, int port) {
        String prefix = host + ":" + port + " (UDP)\n\n";
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress address = InetAddress.getByName(host);
            byte[] ip = address.getAddress();
            // An IPv6 address is 16 bytes and cannot fill the four address bytes of the header.
            if (ip.length != 4) return prefix + "Alamat server harus IPv4.";
            // SA-MP query header: magic, server IPv4, port (little endian), opcode 'i' (info)
            byte[] packet = new byte[]{'S', 'A', 'M', 'P', ip[0], ip[1], ip[2], ip[3],
                    (byte) port, (byte) (port >> 8), 'i'};
            // Connecting limits the socket to this one peer, so it drops datagrams from other
            // hosts and can report an ICMP port-unreachable as PortUnreachableException on
            // receive.
            socket.connect(address, port);
            socket.setSoTimeout(4000);
            socket.send(new DatagramPacket(packet, packet.length));

            byte[] reply = new byte[4096];
            DatagramPacket response = new DatagramPacket(reply, reply.length);
            socket.receive(response);
            // A valid reply starts with the 11-byte request echoed back; 20 bytes is that echo
            // plus the flag byte, two 2-byte counts and the first 4-byte string length.
            if (response.getLength() < 20 || !Arrays.equals(packet, Arrays.copyOf(reply, packet.length))) {
                return prefix + "Respons UDP diterima, tetapi format query SA-MP tidak valid. Login belum dapat diverifikasi.";
            }

            // The view starts after the echo and holds the flag, two unsigned counts, then name,
            // mode and language as length-prefixed strings.
            ByteBuffer data = ByteBuffer.wrap(reply, packet.length, response.getLength() - packet.length)
                    .order(ByteOrder.LITTLE_ENDIAN);
            int passworded = data.get() & 0xff;
            // The mask keeps the counts unsigned, so a raw 0xFFFF reads as 65535, not -1.
            int players = data.getShort() & 0xffff;
            int maxPlayers = data.getShort() & 0xffff;
            String name = readString(data);
            String mode = readString(data);
            String language = readString(data);
            String result = "Server merespons: " + name
                    + "\nPemain: " + players + "/" + maxPlayers
                    + "\nMode: " + mode
                    + "\nBahasa: " + language
                    + "\nPassword server: " + (passworded != 0 ? "Ya" : "Tidak");
            // A capacity of 0 skips the full-slot note, because 0 >= 0 would otherwise call an
            // empty server full.
            if (maxPlayers > 0 && players >= maxPlayers) {
                result += "\n\nSlot server penuh menurut query saat ini.";
            }
            if (passworded != 0) {
                result += "\n\nServer meminta password. Konfigurasi client ini mengosongkan password server.";
            }
            result += "\n\nQuery berhasil hanya membuktikan server dapat dijangkau. Jika layar tetap menghubungkan, login game belum terbukti berhasil."
                    + " Penyebab pastinya memerlukan pesan penolakan native atau log server; versi/protokol, nickname, atau aturan server perlu diperiksa."
                    + " Mengganti IP tidak mengubah protokol Wellalin menjadi Side City.";
            return prefix + result;
        } catch (SocketTimeoutException timeout) {
            return prefix + "Tidak ada balasan query dalam 4 detik. Kemungkinan jaringan/UDP diblokir, server tidak merespons, atau query dinonaktifkan. Ini belum membuktikan server offline.";
        } catch (PortUnreachableException unreachable) {
            return prefix + "Tujuan UDP mengembalikan port tidak dapat dijangkau. Periksa alamat, port, dan firewall server.";
        } catch (SecurityException blocked) {
            return prefix + "Akses jaringan ditolak Android: " + blocked.getClass().getSimpleName();
        } catch (Exception other) {
            return prefix + "Pemeriksaan gagal: " + other.getClass().getSimpleName() + ". " + other.getMessage();
        }
    }

    /**
     * -1 means no count is known yet; refreshServerCounts and ServerCountTask write these fields
     * from different threads, hence volatile.
     */
    static volatile int serverPlayers = -1;
    static volatile int serverCapacity = -1;
    static final AtomicBoolean countQueryRunning = new AtomicBoolean();
    public static int serverPlayers() { return serverPlayers; }
    public static int serverCapacity() { return serverCapacity; }

    /**
     * Returns at once; new counts arrive later, and onChange is posted to the main thread only
     * when they differ. A null context skips both reading and writing the cache.
     */
    public static void refreshServerCounts(final Context context, final String host, final int port, final Runnable onChange) {
        final Context app = context != null ? context.getApplicationContext() : null;
        if (app != null && !countPrefsLoaded) {
            countPrefsLoaded = true;
            try {
                SharedPreferences cache = app.getSharedPreferences(COUNT_PREFS, Context.MODE_PRIVATE);
                long age = System.currentTimeMillis() - cache.getLong("at", 0L);
                // A missing "at" makes the age equal to the current epoch time, far beyond 15
                // minutes, so nothing loads; a live count already present is never overwritten by
                // the cache.
                if (serverPlayers < 0 && age >= 0L && age < COUNT_MAX_AGE_MS) {
                    serverPlayers = cache.getInt("players", -1);
                    serverCapacity = cache.getInt("capacity", -1);
                }
            } catch (Throwable ignored) {
            }
        }
        // An invalid host or port returns before the throttle state is touched, so it does not
        // delay a later valid call.
        if (host == null || host.trim().isEmpty() || port < 1 || port > 65535) return;
        final long now = SystemClock.elapsedRealtime();
        // Example: a call 4,000 ms after the last start returns here; a call 10,000 ms or more
        // after it goes on.
        if (lastCountQuery != 0 && now - lastCountQuery < COUNT_MIN_INTERVAL_MS) return;
        // A caller that finds a probe still running returns here; ServerCountTask clears the flag
        // in its finally block.
        if (!countQueryRunning.compareAndSet(false, true)) return;
        // Stamped only after winning the flag, so callers that lose the race do not push the
        // window forward.
        lastCountQuery = now;
        final String target = host.trim();
        Thread worker = new Thread(new ServerCountTask(target, port, app, onChange), "vs-server-count");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Makes up to two attempts of 2.5 s each, about 5 s at most. Returns {players, capacity}, or
     * null for a non-IPv4 address, no reply, a malformed reply, zero capacity or any throwable.
     */
    public static int[] queryCounts(String host, int port) {
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress address = InetAddress.getByName(host);
            byte[] ip = address.getAddress();
            if (ip.length != 4) return null;
            byte[] packet = new byte[]{'S', 'A', 'M', 'P', ip[0], ip[1], ip[2], ip[3],
                    (byte) port, (byte) (port >> 8), 'i'};
            socket.connect(address, port);
            socket.setSoTimeout(2500);
            byte[] reply = new byte[4096];
            for (int attempt = 0; attempt < 2; attempt++) {
                socket.send(new DatagramPacket(packet, packet.length));
                DatagramPacket response = new DatagramPacket(reply, reply.length);
                try {
                    socket.receive(response);
                } catch (SocketTimeoutException timeout) {
                    // A timeout resends the request; once the second attempt also times out, the
                    // loop ends and null is returned.
                    continue;
                }
                // 16 bytes is the 11-byte echo plus the flag and two counts. A wrong header
                // returns null at once and is not retried.
                if (response.getLength() < 16 || !Arrays.equals(packet, Arrays.copyOf(reply, packet.length))) {
                    return null;
                }
                ByteBuffer data = ByteBuffer.wrap(reply, packet.length, response.getLength() - packet.length)
                        .order(ByteOrder.LITTLE_ENDIAN);
                data.get();
                int players = data.getShort() & 0xffff;
                int capacity = data.getShort() & 0xffff;
                return capacity > 0 ? new int[]{players, capacity} : null;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Reads a 4-byte little-endian length, then that many bytes as ISO-8859-1, one char per byte.
     * A negative length, one above 256, or one longer than what remains gives "", with the buffer
     * left just after the length field. Fewer than 4 remaining bytes throw
     * BufferUnderflowException, which query's catch turns into report text.
     */
    private static String readString(ByteBuffer data) {
        int length = data.getInt();
        if (length < 0 || length > 256 || length > data.remaining()) return "";
        byte[] value = new byte[length];
        data.get(value);
        return new String(value, StandardCharsets.ISO_8859_1);
    }
}
