/*
 * Final subclass that passes a context and a media session token to its superclass constructor and
 * adds nothing else.
 */
package app.core;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat$Token;

public final class MediaSessionController extends android.support.v4.media.session.b {
    public MediaSessionController(Context context, MediaSessionCompat$Token token) {
        super(context, token);
    }
}
