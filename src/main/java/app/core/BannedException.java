package app.core;

import com.wellalin.online.launcher.api.models.BanInfo;

/**
 * The server answered 403 "banned": the account or device is banned.
 */
public final class BannedException extends AuthException {
    public final BanInfo banInfo;

    public BannedException(BanInfo banInfo) {
        super("Conta banida");
        this.banInfo = banInfo;
    }
}
