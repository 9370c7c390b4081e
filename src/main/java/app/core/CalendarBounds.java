package app.core;

/** The months that a date picker may show, from its first one. */
public final class CalendarBounds {
    public final MonthInfo startMonth;

    public CalendarBounds(MonthInfo startMonth) {
        this.startMonth = startMonth;
    }
}
