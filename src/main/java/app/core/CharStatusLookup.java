package app.core;

/** The status that a stored character stands for. */
public final class CharStatusLookup {
    private CharStatusLookup() {
    }

    public static CharStatus forChar(char code) {
        for (CharStatus status : CharStatus.values()) {
            if (status.code == code) {
                return status;
            }
        }
        return CharStatus.UNINITIALIZED;
    }
}
