/*
 * End-icon delegate for a password text field. It supplies the eye icon, a content description and
 * a click listener, and reports itself checked when the attached field is unmasked. Attaching an
 * EditText or a state change refreshes the icon. setUp masks the field only for four exact input
 * types, while tearDown masks it whatever its type.
 */
package app.core;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import id.sidecity.launcher.R;

public final class PasswordToggleDelegate extends IconDelegate {
    public int iconRes;
    public EditText editText;
    public final  ExitClickListener toggleListener;

    public PasswordToggleDelegate(com.google.android.material.textfield.b layout,int customIconRes) {
        super(layout);
        this.iconRes =  R.drawable.design_password_eye;
        this.toggleListener = new ExitClickListener(this, 4);
        // A non-zero resource id replaces the default eye drawable; zero keeps it.
        if(customIconRes != 0)
        {
            this.iconRes = customIconRes;
        }
    }

    @Override
    public final void onStateChanged() {
        this.refreshIconState();
    }
    

    

    @Override
    public final int getContentDescriptionRes() {
        return R.string.password_toggle_content_description;
    }
    

    @Override
    public final int getIconRes() {
        return this.iconRes;
    }

    @Override
    public final View.OnClickListener getOnClickListener() {
        return this.toggleListener;
    }

    @Override
    public final boolean isCheckable() {
        return true;
    }

    @Override
    public final boolean isChecked() {
        EditText field = this.editText;
    	// Checked means the text is visible. That is true when no field is attached, or when the
    	// field's transformation is not a PasswordTransformationMethod.
    	return !(field != null && ((field.getTransformationMethod() instanceof PasswordTransformationMethod)));
    }

    @Override
    public final void onEditTextAttached(EditText field) {
        this.editText = field;
        this.refreshIconState();
    }


    @Override
    public final void setUp() {
        EditText field = this.editText;
        if(field != null)
        {
            // Only these four exact input-type values trigger masking; an input type carrying any
            // other bits as well does not match.
            if((field.getInputType() == 16) || (field.getInputType() == 128) || field.getInputType() == 144 || field.getInputType() == 224
            )
            {
                field.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }//end if
    }

    @Override
    public final void tearDown() {
        EditText field = this.editText;
        if(field  != null)
        {
            // Unlike setUp, the mask is put back without checking the input type.
            field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}//PasswordToggleDelegate
