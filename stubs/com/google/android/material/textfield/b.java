/*
 * Stand-in for Material's text field end-icon layout under the name only a minified build has
 * (com.google.android.material.textfield.b; Material is not in this build): what app.core's
 * IconDelegate asks of it, which nothing in the app reaches. It holds no icon here, so redrawing
 * the icon's state does nothing.
 */
package com.google.android.material.textfield;

public class b {
    public void refreshEndIconDrawableState() {
    }
}
