/*
 * Stand-in for the game server's status query: the game server itself can't be had here, so this
 * answers only the UDP server query that the client sends (ConnectionDiagnostics), on port 7777
 * of the stand-in's loopback address. The client reaches it through its own test override
 * (vs_test_server.txt), never through the fixed address that the code names. The reply is built
 * from the stand-in's server data below in the query protocol: the 11-byte request echoed, then
 * the password flag, the player count and capacity (16-bit, little endian) and the name, mode and
 * language, each a 32-bit little-endian length and its bytes.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class GameServer {

    public static final int PORT = 7777;
    public static final String NAME = "Side City Stand-in";
    public static final String MODE = "Roleplay";
    public static final String LANGUAGE = "Indonesia";
    public static volatile int players = 37;
    public static volatile int capacity = 500;
    public static volatile boolean passworded;

    private static DatagramSocket socket;

    private GameServer() {}

    /** Binds port {@link #PORT} of the stand-in's address once per process and answers in a thread. */
    public static synchronized void start() throws Exception {
        if (socket != null) return;
        socket = new DatagramSocket(new InetSocketAddress(StandInServer.ip(), PORT));
        Thread thread = new Thread(GameServer::serve, "standin-game-query");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve() {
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
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                reply.write(buffer, 0, 11);
                reply.write(passworded ? 1 : 0);
                short16(reply, players);
                short16(reply, capacity);
                string(reply, NAME);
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
