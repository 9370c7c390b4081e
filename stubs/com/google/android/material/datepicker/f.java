/*
 * Stand-in for Material's date picker month pager under the name only a minified build has
 * (com.google.android.material.datepicker.f; Material is not in this build): the calendar bounds
 * (a_4) that app.core's MonthScrollListener reads, which nothing in the app reaches.
 */
package com.google.android.material.datepicker;

import app.core.CalendarBounds;

public class f {
    public final CalendarBounds a_4;

    public f(CalendarBounds bounds) {
        this.a_4 = bounds;
    }
}
