/*
 * Filters file names by a type code fixed at construction. Type 2 accepts names that start with
 * "event". Any type other than 0, 1 or 2 accepts the same names, except those ending in an
 * underscore.
 */
package app.core;

import java.io.File;
import java.io.FilenameFilter;

public final class EventFileFilter implements FilenameFilter {
    public final int fileType;

    public EventFileFilter(int fileType) {
        this.fileType = fileType;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String str) {
        switch (this.fileType) {
            case 0:
                return str.startsWith("");
            case 1:
                return str.startsWith("");
            case 2:
                return str.startsWith("event");
            default:
                return str.startsWith("event") && !str.endsWith("_");
        }
    }
}
