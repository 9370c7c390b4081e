package app.core;

/** An enum constant of a message format, known on the wire by its number. */
public interface NumberedEnum {
    int getNumber();
}
