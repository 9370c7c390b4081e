/*
 * Click handler that switches a date picker between two views. It reads the picker's p value. When
 * p is 2 it calls g(1) and announces the toggled-to-day string through s. When p is 1 it calls
 * g(2) and announces the toggled-to-year string through r. Any other value does nothing.
 */
package app.core;

import android.view.View;

import com.google.android.material.datepicker.b;

import id.sidecity.launcher.R;

public final class DayYearToggleListener implements View.OnClickListener {

    public final b datePicker;

    public DayYearToggleListener(b datePicker) {
        this.datePicker = datePicker;
    }

    @Override
    public final void onClick(View view) {
        b picker = this.datePicker;
        int selector = picker.p;
        if (selector == 2) {
            picker.g(1);
            picker.s.announceForAccessibility(picker.getString(R.string.mtrl_picker_toggled_to_day_selection));
        } else {
            if (selector == 1) {
                picker.g(2);
                picker.r.announceForAccessibility(picker.getString(R.string.mtrl_picker_toggled_to_year_selection));
            }
        }
    }
}
