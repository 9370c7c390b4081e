package app.core;

/** Describes a serialized type: its name and kind (library leftover). */
public interface TypeDescriptor {
    String getName();

    Object getKind();

    String getElementName(int index);
}
