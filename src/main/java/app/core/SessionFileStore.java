/*
 * Keeps crash report files on disk through a FileStore. Events are encoded to JSON, written into a
 * per-session directory and trimmed to the event limit from the current settings. Report listing,
 * UTF-8 file reading and writing, bulk deletion and session id listing work on the same
 * directories. All file I/O blocks the calling thread.
 */
package app.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public final class SessionFileStore {

    public final FileStore fileStore;
    public final Payload settingsProvider;
    public final SessionsSubscriber sessionsSubscriber;
    /**
     * Incremented once per persisted event; getAndIncrement keeps values distinct under concurrent
     * calls.
     */
    public final AtomicInteger eventCounter = new AtomicInteger(0);

    public SessionFileStore(FileStore fileStore, Payload payload, SessionsSubscriber sessionsSubscriber) {
        this.fileStore = fileStore;
        this.settingsProvider = payload;
        this.sessionsSubscriber = sessionsSubscriber;
    }

    /**
     * Writes one encoded event into the session directory, then lists that directory's event files
     * through the filter and sorts them. It deletes from the front of the sorted list until at
     * most eventLimit remain. A write failure is only logged, and trimming still runs. For
     * example, 18 files with a limit of 15 lose the first 3 in sort order.
     */
    public final void previousValue(CrashEvent event, String str, boolean z) {
        FileStore fileStore = this.fileStore;
        SessionData sessionData = this.settingsProvider.getSettings().sessionData;
        String json = ReportJsonTransform.encoder.encode(event);
        Object[] objArr = {Integer.valueOf(this.eventCounter.getAndIncrement())};
        Locale locale = Locale.US;
        String fileName = SmoothingMath.concat("event", String.format(locale, "", objArr), z ? "_" : "");
        try {
            writeFile(fileStore.getSessionFile(str, fileName), json);
        } catch (IOException e) {
            Log.w("FirebaseCrashlytics", "Could not persist event for session " + str, e);
        }
        File sessionDir = new File(fileStore.sessionsDir, str);
        sessionDir.mkdirs();
        List events = FileStore.toList(sessionDir.listFiles(new EventFileFilter(3)));
        Collections.sort(events, new IndexedComparator(4));
        int size = events.size();
        // Drop the oldest events once the session holds more than the configured limit
        for (File file : (List<File>) events) {
            if (size <= sessionData.eventLimit) {
                break;
            }
            FileStore.deleteFile(file);
            size--;
        }
    }

    /**
     * Returns priority and native reports sorted together, followed by regular reports sorted
     * separately, so regular reports always come after the other two kinds whatever their names.
     */
    public final ArrayList taskRef() {
        FileStore fileStore = this.fileStore;
        ArrayList arrayList = new ArrayList();
        List priorityFiles = FileStore.toList(fileStore.priorityReportsDir.listFiles());
        List nativeFiles = FileStore.toList(fileStore.nativeReportsDir.listFiles());
        arrayList.addAll(priorityFiles);
        arrayList.addAll(nativeFiles);
        Collections.sort(arrayList, fileNameComparator);
        List reportFiles = FileStore.toList(fileStore.reportsDir.listFiles());
        Collections.sort(reportFiles, fileNameComparator);
        arrayList.addAll(reportFiles);
        return arrayList;
    }

    public static final ReportJsonTransform jsonTransform = new ReportJsonTransform();
    public static final Charset utf8 = Charset.forName("UTF-8");
    public static final int maxEvents = 15;
    public static final IndexedComparator fileNameComparator = new IndexedComparator(3);
    public static final EventFileFilter eventFileFilter = new EventFileFilter(2);

    /**
     * Reads the whole file into memory in 8192-byte chunks and decodes it as UTF-8. The loop ends
     * when read returns -1 at end of file, and try-with-resources closes the stream on every path.
     */
    public static String readFile(File file) throws IOException {
        byte[] bArr = new byte[8192];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            while (true) {
                int i = fileInputStream.read(bArr);
                if (i <= 0) {
                    return new String(byteArrayOutputStream.toByteArray(), utf8);
                }
                byteArrayOutputStream.write(bArr, 0, i);
            }
        }
    }

    /**
     * A FileOutputStream opened without append truncates an existing file, so the content replaces
     * it. The writer is closed, flushing the text, even when write throws.
     */
    public static void writeFile(File file, String content) throws IOException {
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), utf8)) {
            outputStreamWriter.write(content);
        }
    }

    /**
     * A failed delete only returns false, which is ignored, so the loop goes on to the remaining
     * files.
     */
    public static void deleteFiles(List list) {
        for (File file : (List<File>) list) {
            file.delete();
        }
    }

    /**
     * Session ids are the directory names under sessionsDir, returned in descending string order,
     * so the greatest id comes first.
     */
    public final NavigableSet getOpenSessionIds() {
        return new TreeSet<>(FileStore.toList(this.fileStore.sessionsDir.list())).descendingSet();
    }
}
