package app.core;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The crash reporter's folders: open sessions, and the reports (priority, native, plain) to send. */
public final class FileStore {
    public final File sessionsDir;
    public final File priorityReportsDir;
    public final File nativeReportsDir;
    public final File reportsDir;

    public FileStore(File root) {
        sessionsDir = new File(root, "sessions");
        priorityReportsDir = new File(root, "priority-reports");
        nativeReportsDir = new File(root, "native-reports");
        reportsDir = new File(root, "reports");
    }

    /** A file of the session's folder, which is made when missing. */
    public File getSessionFile(String sessionId, String name) {
        File dir = new File(sessionsDir, sessionId);
        dir.mkdirs();
        return new File(dir, name);
    }

    /** A folder listing as a list; a missing folder lists nothing. */
    public static List toList(Object[] items) {
        return items == null ? Collections.emptyList() : Arrays.asList(items);
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
