package app.core;

import com.google.gson.Gson;

/** Turns crash reports into their JSON form (with gson). */
public final class ReportJsonTransform {
    public static final ReportJsonTransform encoder = new ReportJsonTransform();
    private static final Gson gson = new Gson();

    public String encode(Object report) {
        return gson.toJson(report);
    }
}
