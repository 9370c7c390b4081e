package host;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * Robolectric's WebView, keeping every script that Java runs in a page (not only the last), and
 * loading a page as a WebView does: one that exists starts and finishes on the main looper.
 */
@Implements(WebView.class)
public class PageScripts extends ShadowWebView {
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    @RealObject private WebView view;

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    /** Robolectric's own load playback (onPageStarted ... onPageFinished, posted) for a page that exists. */
    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (exists(url)) performSuccessfulPageLoadClientCallbacks();
        else performNoPageLoadClientCallbacks();
        super.loadUrl(url, headers);
    }

    /** An asset of the app, or an address that the stand-in server answers (no other host is asked). */
    private boolean exists(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        try {
            if ("file".equals(uri.getScheme()) && path != null && path.startsWith("/android_asset/")) {
                try (InputStream in = view.getContext().getAssets().open(path.substring("/android_asset/".length()))) {
                    return true;
                }
            }
            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()) || uri.getHost() == null
                    || !InetAddress.getByName(uri.getHost()).getHostAddress().equals(StandInServer.ip())) {
                return false;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            try {
                return c.getResponseCode() / 100 == 2;
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
