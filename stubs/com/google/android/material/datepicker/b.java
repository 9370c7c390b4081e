/*
 * Stand-in for Material's date picker calendar under the name only a minified build has
 * (com.google.android.material.datepicker.b; Material is not in this build): the members that
 * app.core's DayYearToggleListener and MonthScrollListener use, which nothing in the app reaches:
 * the selector (1 day, 2 year), setting it, the months list (s) and the year view (r) that announce
 * the change, the current month (o), its title (x), and showing the month at a position (h).
 */
package com.google.android.material.datepicker;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.core.MonthInfo;

public class b extends Fragment {
    public int p = 1;
    public View r;
    public RecyclerView s;
    public MonthInfo o;
    public TextView x;

    public void g(int selector) {
        p = selector;
    }

    /** The month at this position of the list is the current one (o); the list has no other state here. */
    public void h(int position) {
    }
}
