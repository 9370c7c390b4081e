/*
 * Stand-in for Material's date picker calendar under the name only a minified build has
 * (com.google.android.material.datepicker.b; Material is not in this build): the members that
 * app.core's DayYearToggleListener uses, which nothing in the app reaches: the selector (1 day,
 * 2 year), setting it, and the day (s) and year (r) views that announce the change.
 */
package com.google.android.material.datepicker;

import android.view.View;

import androidx.fragment.app.Fragment;

public class b extends Fragment {
    public int p = 1;
    public View r;
    public View s;

    public void g(int selector) {
        p = selector;
    }
}
