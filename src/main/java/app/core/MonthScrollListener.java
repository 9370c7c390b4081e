/*
 * Keeps a month calendar's current month and title in step with scrolling of its month list. Each
 * scroll picks a visible item position and treats it as a month offset from the constraints' start
 * month. It stores that month in materialCalendar.o, writes its year and month name to the title
 * view, and passes the offset back to materialCalendar.h.
 */
package app.core;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class MonthScrollListener extends RecyclerView.OnScrollListener {

    public final com.google.android.material.datepicker.b materialCalendar;
    public final com.google.android.material.datepicker.f calendarConstraints;

    public MonthScrollListener(com.google.android.material.datepicker.b materialCalendar, com.google.android.material.datepicker.f calendarConstraints) {
        super();
        this.materialCalendar = materialCalendar;
        this.calendarConstraints = calendarConstraints;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView view, int dx, int dy) {
        int position;
        com.google.android.material.datepicker.b materialCalendar = this.materialCalendar;
        // A negative dx follows the first visible month and any other dx, including 0, follows the
        // last. The cast fails if the list uses a different layout manager.
        if (dx < 0) {
            position = ((LinearLayoutManager) materialCalendar.s.getLayoutManager()).findFirstVisibleItemPosition();
        } else {
            position = ((LinearLayoutManager) materialCalendar.s.getLayoutManager()).findLastVisibleItemPosition();
        }
        CalendarBounds bounds = this.calendarConstraints.a_4;
        Calendar monthCalendar = CalendarUtils.copyOf(bounds.startMonth.calendar);
        // Field 2 is Calendar.MONTH, so position 3 with a January start gives April; add carries
        // into the year as needed.
        monthCalendar.add(2, position);
        materialCalendar.o = new MonthInfo(monthCalendar);
        TextView textView = materialCalendar.x;
        Calendar titleCalendar = CalendarUtils.copyOf(bounds.startMonth.calendar);
        titleCalendar.add(2, position);
        // Field 5 is Calendar.DAY_OF_MONTH, so the title is built from the first day of that
        // month.
        titleCalendar.set(5, 1);
        Calendar firstDay = CalendarUtils.copyOf(titleCalendar);
        firstDay.get(2);
        firstDay.get(1);
        firstDay.getMaximum(7);
        firstDay.getActualMaximum(5);
        firstDay.getTimeInMillis();
        long timeInMillis = firstDay.getTimeInMillis();
        // The yMMMM pattern gives the year and full month name in the default locale.
        textView.setText(CalendarUtils.dateFormat("yMMMM", Locale.getDefault()).format(new Date(timeInMillis)));
        materialCalendar.h(bounds.startMonth.monthsUntil(materialCalendar.o));
    }
}
