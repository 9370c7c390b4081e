/*
 * Holds resource ids for the views of a background-image notification layout, as consecutive
 * static ints that are not final.
 */
package app.core;

public final class BgImageNotifResources {
    public static int os_bgimage_notif_bgimage = 2131362286;
    public static int os_bgimage_notif_bgimage_align_layout = 2131362287;
    public static int os_bgimage_notif_bgimage_right_aligned = 2131362288;
    public static int os_bgimage_notif_body = 2131362289;
    public static int os_bgimage_notif_title = 2131362290;

    private BgImageNotifResources() {}
}
