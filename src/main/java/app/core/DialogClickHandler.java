/*
 * Dialog click listener that sets UiUtils.maxConcurrent to 4, whichever button was pressed.
 */
package app.core;

public final class DialogClickHandler implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        UiUtils.maxConcurrent = 4;
    }
}
