package app.core;

import java.io.File;
import java.util.Comparator;

/**
 * Orders crash-report files: kind 3 by file name, kind 4 (a session's events) oldest first, so
 * the store drops the oldest events beyond its limit.
 */
public final class IndexedComparator implements Comparator {
    public final int kind;

    public IndexedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        File first = (File) a;
        File second = (File) b;
        if (kind == 4) {
            int byAge = Long.compare(first.lastModified(), second.lastModified());
            if (byAge != 0) {
                return byAge;
            }
        }
        return first.getName().compareTo(second.getName());
    }
}
