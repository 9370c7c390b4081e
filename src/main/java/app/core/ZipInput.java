package app.core;

import java.io.IOException;

/** The zip data being read; readLong reads the next eight bytes, little-endian. */
public interface ZipInput {
    long readLong() throws IOException;
}
