/*
 * Reads the exit records Android keeps for this package (API 30 and later) and turns them into two
 * diagnostics: a file holding the thread dump of the latest ANR, and a text list of recent exits.
 * save checks up to eight records, oldest first, and hands each ANR newer than a stored timestamp
 * to write. write moves the existing dump to PREV before writing a header and a capped trace.
 * exitHistory formats every returned record as one line, using reasonName for the reason code.
 * save is synchronized, so two calls never rotate the files at the same time.
 */
package com.wellalin.online.gui.manager;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Saves the thread dump that Android recorded for an ANR (API 30+) to a file.
 */
public final class AnrLog {

  private static final String TAG = "VSAnrLog";
  private static final int REASON_ANR = 6; // ApplicationExitInfo.REASON_ANR
  /**
   * Caps the trace bytes copied per ANR at 512 * 1024 = 524288; a longer dump is truncated and
   * marked as cut.
   */
  private static final int MAX_TRACE = 512 * 1024;

  /**
   * File names inside the chosen directory; each write moves FILE to PREV, so at most two ANR
   * dumps exist at once.
   */
  static final String PREV = "vs_anr_prev.txt";
  static final String FILE = "vs_anr.txt";

  private AnrLog() {}

  /** Persists ANRs recorded since the last call, snapshotting the current file to {@link #PREV}. */
  public static synchronized void save(Context ctx) {
    // getHistoricalProcessExitReasons only exists from API 30, so older devices record nothing.
    if (ctx == null || Build.VERSION.SDK_INT < 30) return;
    try {
      ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
      if (am == null) return;
      // pid 0 asks for every process of the package; only the newest eight exits are seen, so with
      // more exits since the last call, older ANRs among them are never saved.
      List<ApplicationExitInfo> infos =
          am.getHistoricalProcessExitReasons(ctx.getPackageName(), 0, 8);
      if (infos == null || infos.isEmpty()) return;
      // Timestamp of the newest ANR already saved.
      SharedPreferences prefs = ctx.getSharedPreferences("vs_anr", Context.MODE_PRIVATE);
      // 0 on the first run, so every ANR in the list counts as new.
      long seen = prefs.getLong("last", 0L);
      File dir = ctx.getExternalFilesDir(null);
      // getExternalFilesDir can return null when shared storage is unavailable; the internal files
      // directory is used then.
      if (dir == null) dir = ctx.getFilesDir();
      // getHistoricalProcessExitReasons returns newest-first; walk oldest-first so the file keeps
      // the most recent ANR when several are new.
      long newest = seen;
      for (int i = infos.size() - 1; i >= 0; i--) {
        ApplicationExitInfo info = infos.get(i);
        // Records at or before the stored timestamp were written by an earlier call; with
        // seen=1000, an ANR at 1000 is skipped and one at 1200 is written.
        if (info.getReason() != REASON_ANR || info.getTimestamp() <= seen) continue;
        // If write throws, the loop stops and the catch below skips the preference update, so the
        // same ANRs are tried again on the next call.
        write(dir, info);
        newest = Math.max(newest, info.getTimestamp());
      }
      if (newest != seen) prefs.edit().putLong("last", newest).apply();
    } catch (Throwable e) {
      // the ANR record is best-effort
      Log.w(TAG, "ANR record not read: " + e);
    }
  }

  /**
   * Rotates the files, then writes the header and the trace; any existing PREV is deleted first,
   * and if the rename fails the current dump is deleted instead of kept.
   */
  private static void write(File dir, ApplicationExitInfo info) throws Exception {
    File cur = new File(dir, FILE);
    File prev = new File(dir, PREV);
    if (cur.isFile()) {
      prev.delete();
      if (!cur.renameTo(prev)) cur.delete();
    }
    try (OutputStream out = new FileOutputStream(cur)) {
      // Rss and Pss come in kB, so integer division by 1024 gives whole MiB; for example, 150000
      // kB prints as 146MiB.
      String header =
          "ANR "
              + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                  .format(new Date(info.getTimestamp()))
              + " | "
              + info.getDescription()
              + " | rss="
              + info.getRss() / 1024
              + "MiB pss="
              + info.getPss() / 1024
              + "MiB importance="
              + info.getImportance()
              + "\n\n";
      out.write(header.getBytes(StandardCharsets.UTF_8));
      try (InputStream in = info.getTraceInputStream()) {
        // The return inside try-with-resources still closes both streams, but it skips the log
        // line after them.
        if (in == null) {
          out.write("(Android kept no thread dump for this ANR)\n".getBytes(StandardCharsets.UTF_8));
          return;
        } else {
          byte[] buf = new byte[16 * 1024];
          int total = 0;
          int n;
          // Each read asks for no more than the remaining budget, so total never passes MAX_TRACE;
          // with 10000 bytes left, only 10000 are requested. The loop ends when read returns 0 or
          // -1.
          while (total < MAX_TRACE
              && (n = in.read(buf, 0, Math.min(buf.length, MAX_TRACE - total))) > 0) {
            out.write(buf, 0, n);
            total += n;
          }
          // total reaches MAX_TRACE only by hitting the cap, which also happens for a trace
          // exactly 524288 bytes long.
          if (total >= MAX_TRACE) out.write("\n----- cut -----\n".getBytes(StandardCharsets.UTF_8));
        }
      }
    }
    Log.i(TAG, "saved ANR of " + info.getTimestamp() + " to " + cur);
  }

  /**
   * One line per recorded exit, newest first, so a sudden disappearance can be named: USER_REQUESTED /
   * SIGNALED mean an external stop, LOW_MEMORY an OOM kill.
   */
  public static String exitHistory(Context ctx, int max) {
    // Returns an empty string when the records are unavailable, so callers can append the result
    // without checking.
    if (ctx == null || Build.VERSION.SDK_INT < 30) return "";
    StringBuilder out = new StringBuilder();
    try {
      ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
      List<ApplicationExitInfo> infos =
          am == null ? null : am.getHistoricalProcessExitReasons(ctx.getPackageName(), 0, Math.max(1, max));
      if (infos == null) return "";
      // A local formatter, since SimpleDateFormat is not thread-safe and this method is not
      // synchronized.
      SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US);
      for (ApplicationExitInfo info : infos) {
        out.append("exit ")
            .append(fmt.format(new Date(info.getTimestamp())))
            .append(" pid ")
            .append(info.getPid())
            .append(' ')
            .append(info.getProcessName())
            .append(": ")
            .append(reasonName(info.getReason()))
            .append(" status ")
            .append(info.getStatus())
            .append(" | ")
            .append(info.getDescription())
            .append(" | importance ")
            .append(info.getImportance())
            .append(" pss ")
            .append(info.getPss() / 1024)
            .append("MiB rss ")
            .append(info.getRss() / 1024)
            .append("MiB\n");
      }
    } catch (Throwable e) {
      // The error text is added after any lines already built, so a partial list is still
      // returned.
      out.append("exit history not read: ").append(e).append('\n');
    }
    return out.toString();
  }

  /**
   * Codes not listed here become "reason N", for example "reason 99", so newer platform reasons
   * still print.
   */
  private static String reasonName(int r) {
    switch (r) {
      case ApplicationExitInfo.REASON_ANR:
        return "ANR";
      case ApplicationExitInfo.REASON_CRASH:
        return "CRASH(java)";
      case ApplicationExitInfo.REASON_CRASH_NATIVE:
        return "CRASH_NATIVE";
      case ApplicationExitInfo.REASON_SIGNALED:
        return "SIGNALED";
      case ApplicationExitInfo.REASON_LOW_MEMORY:
        return "LOW_MEMORY";
      case ApplicationExitInfo.REASON_EXIT_SELF:
        return "EXIT_SELF";
      case ApplicationExitInfo.REASON_USER_REQUESTED:
        return "USER_REQUESTED";
      case ApplicationExitInfo.REASON_USER_STOPPED:
        return "USER_STOPPED";
      case ApplicationExitInfo.REASON_FREEZER:
        return "FREEZER";
      case ApplicationExitInfo.REASON_PACKAGE_UPDATED:
        return "PACKAGE_UPDATED";
      case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
        return "EXCESSIVE_RESOURCE_USAGE";
      case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
        return "DEPENDENCY_DIED";
      case ApplicationExitInfo.REASON_OTHER:
        return "OTHER";
      case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
        return "INITIALIZATION_FAILURE";
      case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
        return "PERMISSION_CHANGE";
      case ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE:
        return "PACKAGE_STATE_CHANGE";
      default:
        return "reason " + r;
    }
  }
}
