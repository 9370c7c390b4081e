package app.core;

/**
 * One game server of the launcher's list (GET v2/servers).
 */
public final class ServerItem {
    public String name;
    public String tag;
    public String ip;
    public String host;
    public int port;
    public int online;
    public int players;
    public int maxPlayers;
    public int bonus;
    public boolean whitelisted;
    /** "online", "soon", "maintenance" or "offline". */
    public String status;
    /** When a server coming soon opens (epoch ms), 0 when unknown. */
    public long opensAt;

    /** 0 online, 1 coming soon, 2 maintenance, 3 offline. */
    public int getStatus() {
        if ("online".equals(status)) return 0;
        if ("soon".equals(status)) return 1;
        if ("maintenance".equals(status)) return 2;
        return 3;
    }

    public long getCountdownTime() {
        return opensAt;
    }
}
