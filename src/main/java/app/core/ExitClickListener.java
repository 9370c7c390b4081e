package app.core;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

/** Click listener of the text field's end icons, chosen by kind (4: the password field's show/hide icon). */
public final class ExitClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ExitClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        PasswordToggleDelegate delegate = (PasswordToggleDelegate) owner;
        EditText field = delegate.editText;
        if (field == null) {
            return;
        }
        // Shown text gets masked and masked text shown; the cursor stays where it was.
        int selection = field.getSelectionEnd();
        field.setTransformationMethod(delegate.isChecked() ? PasswordTransformationMethod.getInstance() : null);
        if (selection >= 0) {
            field.setSelection(selection);
        }
        delegate.refreshIconState();
    }
}
