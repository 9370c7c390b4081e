/*
 * Stand-in for the game servers' status query: the game servers themselves can't be had here, so
 * this answers only the UDP server query that the client sends (ConnectionDiagnostics), on the
 * port of each online server of the stand-in's server list (LauncherApi), at the stand-in's
 * loopback address. The client reaches it through the list's address and its own test override
 * (vs_test_server.txt), never through the fixed address that the code names. The reply is built
 * from that list's entry in the query protocol: the 11-byte request echoed, then the password
 * flag, the player count and capacity (16-bit, little endian) and the name, mode and language,
 * each a 32-bit little-endian length and its bytes.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class GameServer {

    /** The port that the host's override file names: the list's first server. */
    public static final int PORT = 7777;
    static final String MODE = "Roleplay";
    static final String LANGUAGE = "Indonesia";

    private static final List<DatagramSocket> SOCKETS = new ArrayList<>();

    private GameServer() {}

    /** Binds the port of each online server once per process; the others don't answer. */
    public static synchronized void start() throws Exception {
        if (!SOCKETS.isEmpty()) return;
        for (JsonElement entry : LauncherApi.servers()) {
            JsonObject server = entry.getAsJsonObject();
            if (!"online".equals(server.get("status").getAsString())) continue;
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(StandInServer.ip(), server.get("port").getAsInt()));
            SOCKETS.add(socket);
            Thread thread = new Thread(() -> serve(socket), "standin-game-query-" + socket.getLocalPort());
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** The server list's entry for a port, or null. */
    public static JsonObject server(int port) {
        for (JsonElement entry : LauncherApi.servers()) {
            if (entry.getAsJsonObject().get("port").getAsInt() == port) return entry.getAsJsonObject();
        }
        return null;
    }

    private static void serve(DatagramSocket socket) {
        byte[] buffer = new byte[512];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                // 'SAMP', the server's IPv4 address and port, then the opcode; only 'i' (info) is asked.
                if (request.getLength() < 11 || buffer[10] != 'i'
                        || !"SAMP".equals(new String(buffer, 0, 4, StandardCharsets.ISO_8859_1))) {
                    continue;
                }
                JsonObject server = server(socket.getLocalPort());
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                reply.write(buffer, 0, 11);
                reply.write(0); // no server password
                short16(reply, server.get("players").getAsInt());
                short16(reply, server.get("maxPlayers").getAsInt());
                string(reply, server.get("name").getAsString());
                string(reply, MODE);
                string(reply, LANGUAGE);
                byte[] bytes = reply.toByteArray();
                socket.send(new DatagramPacket(bytes, bytes.length, request.getSocketAddress()));
            } catch (Exception e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private static void short16(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }

    private static void string(ByteArrayOutputStream out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
        short16(out, bytes.length);
        short16(out, 0);
        out.write(bytes, 0, bytes.length);
    }
}
