/*
 * Static wrappers around single Android platform calls. Four methods register a tint-related
 * property name with a view inspector PropertyMapper and return the id that mapObject assigns to
 * it. One method builds an accessibility TouchDelegateInfo from a map. One method turns on TLS
 * session tickets for an SSLSocket. No state is shared between the methods.
 */
package app.core;

import android.net.ssl.SSLSockets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inspector.PropertyMapper;

import java.util.Map;

import javax.net.ssl.SSLSocket;

public abstract class PlatformApiHelper {

    public static int mapDrawableTint(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("drawableTint", i);
    }

    public static int mapDrawableTintMode(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("drawableTintMode", i);
    }

    public static int mapBackgroundTint(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("backgroundTint", i);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static void enableSessionTickets(SSLSocket sSLSocket) {
        SSLSockets.setUseSessionTickets(sSLSocket, true);
    }

    public static int mapBackgroundTintMode(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapObject("backgroundTintMode", i);
    }
}
