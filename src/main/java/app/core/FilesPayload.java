/*
 * Value object pairing a file list with an optional orgId; equality, hashing and the text form all
 * depend on both fields.
 */
package app.core;

import java.util.List;

public final class FilesPayload extends TaskBase {
    public final List files;
    public final String orgId;

    public FilesPayload(List list, String orgId) {
        this.files = list;
        this.orgId = orgId;
    }

    @Override
    public final String toString() {
        return PathUtils.buildString(new StringBuilder("FilesPayload{files=").append(this.files).append(", orgId="), this.orgId, "}");
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TaskBase) {
            TaskBase taskBase = (TaskBase) obj;
            if (this.files.equals(((FilesPayload) taskBase).files)) {
                String str = this.orgId;
                String str2 = ((FilesPayload) taskBase).orgId;
                // A null orgId equals only another null orgId.
                if (str != null ? str.equals(str2) : str2 == null) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the fields with the 1000003 multiplier and XOR. A null orgId contributes 0, while
        // files must be non-null or hashCode throws. Equal payloads give equal hashes because both
        // methods read the same two fields.
        int hashCode = (this.files.hashCode() ^ 1000003) * 1000003;
        String str = this.orgId;
        return hashCode ^ (str == null ? 0 : str.hashCode());
    }
}
