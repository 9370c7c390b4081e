package app.core;

import java.util.Calendar;

/** A month of the date picker: its first day, in UTC. */
public final class MonthInfo {
    public final Calendar calendar;
    public final int year;
    public final int month;

    public MonthInfo(Calendar calendar) {
        this.calendar = CalendarUtils.copyOf(calendar);
        this.calendar.set(Calendar.DAY_OF_MONTH, 1);
        this.year = this.calendar.get(Calendar.YEAR);
        this.month = this.calendar.get(Calendar.MONTH);
    }

    /** How many months lie from this month to the other one (negative when it comes earlier). */
    public int monthsUntil(MonthInfo other) {
        return (other.year - year) * 12 + (other.month - month);
    }
}
