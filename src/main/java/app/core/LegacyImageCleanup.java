/*
 * Deletes image directories whose marker file starts with the RIMG header, along with the local
 * records that point into them. start runs the work at most once per process on a background
 * thread. removeLegacyImages checks each group's marker, deletes that group's directories, then
 * drops the manifest and purges records whose paths start with a deleted directory.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LegacyImageCleanup {

    public static final AtomicBoolean STARTED = new AtomicBoolean(false);

    /**
     * Each row is a marker file relative to the files directory, followed by the directories
     * deleted when it matches. Directory paths end in a slash, so they also act as record-key
     * prefixes.
     */
    public static final String[][] IMAGE_DIRS = {
        {"images/barber.rimg", "images/barber/overlays/", "images/barber/hair_thumbnail/"},
        {"images/clothes.rimg", "images/clothes/"},
    };

    public static void start(Context context) {
        if (!STARTED.compareAndSet(false, true)) return;
        final Context appContext = context.getApplicationContext();
        // Passing the application context keeps the thread from holding on to the caller's
        // activity or service.
        new Thread(new CleanupRunnable(appContext, 3), "legacy-images-cleanup").start();
    }

    // Remove os diretórios cujo arquivo marcador ainda tem o cabeçalho legado "RIMG".
    public static void removeLegacyImages(Context context) {
        final String filesDirPath = UiUtils.getFilesDirPath(context);
        final ArrayList<String> removedDirs = new ArrayList<>();

        for (String[] entry : IMAGE_DIRS) {
            File marker = new File(PathUtils.newBuilder(filesDirPath).append(entry[0]).toString());
            // marcador legado válido
            if (!marker.isFile() || marker.length() < 16L) continue;
            byte[] magic = new byte[4];
            try (FileInputStream fis = new FileInputStream(marker)) {
                // A marker that is missing, shorter than 16 bytes, unreadable, or gives fewer than
                // four bytes on the first read is skipped and its directories stay.
                if (fis.read(magic) != 4) continue;
            } catch (IOException e) { continue; }
            if (magic[0] != 'R' || magic[1] != 'I' || magic[2] != 'M' || magic[3] != 'G') continue;
            for (int i = 1; i < entry.length; i++) {
                // Added before the existence check, so records under a directory that is already
                // gone are still purged.
                removedDirs.add(entry[i]);
                File dir = new File(PathUtils.newBuilder(filesDirPath).append(entry[i]).toString());
                if (dir.exists()) {
                    int n = deleteRecursively(dir);
                    Log.i("LegacyImageCleanup", Strings.builderWithInt(n, "removidos ", " arquivos de ").append(entry[i]).toString());
                }
            }
        }
        if (removedDirs.isEmpty()) return;
        new File(PathUtils.concat(filesDirPath, "images/files_manifest.json")).delete();
        File barberDir = new File(PathUtils.concat(filesDirPath, "images/barber"));
        // File.delete removes a directory only when it is empty, so images/barber goes away only
        // if nothing else is left in it.
        barberDir.delete();
        // Invalida os registros locais que referenciam diretórios legados.
        synchronized (UiUtils.class) {
            if (!removedDirs.isEmpty()) {
                HashMap<String, String> records = UiUtils.readLocalRecords(context);
                boolean removed = false;
                // Removing through the iterator avoids ConcurrentModificationException; the break
                // stops at the first matching prefix.
                Iterator<String> it = records.keySet().iterator();
                while (it.hasNext()) {
                    String entryPath = it.next();
                    for (String dir : removedDirs) {
                        if (entryPath.startsWith(dir)) {
                            it.remove();
                            removed = true;
                            break;
                        }
                    }
                }
                // Records are written back only when at least one entry was dropped.
                if (removed) UiUtils.writeLocalRecords(context, records);
            }
        }
    }

    // Conta apenas os arquivos removidos, não os diretórios.
    public static int deleteRecursively(File f) {
        // Only entries whose listFiles returns null and whose delete succeeds add to the count; an
        // empty directory lists as an empty array. A folder holding two files and an empty
        // subfolder gives 2.
        int n = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) n += deleteRecursively(c);
        }
        if (f.delete() && children == null) n++;
        return n;
    }
}
