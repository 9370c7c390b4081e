/*
 * Runnable that defers one call into Samp. The constructor picks the mode, and run passes the
 * stored Samp and string to handlePacket in mode 0 or to handleMessage otherwise.
 */
package app.core;

import com.wellalin.online.core.Samp;

public final class SampTask implements Runnable {
    public final int mode;
    public final String owner;
    public final Samp argument;

    /**
     * Both constructors take a Samp and a String in swapped order. The parameter order alone picks
     * the mode, and owner always holds the string.
     */
    public SampTask(Samp owner, String packet) {
        this.mode = 0;
        this.argument = owner;
        this.owner = packet;
    }

    public SampTask(String message, Samp client) {
        this.mode = 1;
        this.owner = message;
        this.argument = client;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Samp.handlePacket(this.argument, this.owner);
                break;
            default:
                String str = this.owner;
                Samp samp = this.argument;
                Samp.handleMessage(samp, str);
                break;
        }
    }
}
