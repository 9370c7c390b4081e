package app.core;

/**
 * A data-manifest check as ActionRunnable reads it: the download screen it serves and its mode.
 * Mode 2 downloads what is missing; mode 1 checks again after the downloads and then opens the
 * lobby, or the home screen when files are still missing.
 */
public abstract class DownloadRequest {
    public Object fragment;
    public int mode;
}
