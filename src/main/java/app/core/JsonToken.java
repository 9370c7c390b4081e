/*
 * Gives the reader code short names for six jackson-core token kinds. Each constant is the jackson
 * enum value itself, so a reader's current token can be compared against it with == and needs no
 * mapping step.
 */
package app.core;

/** The JSON token kinds that the readers compare with: jackson-core's own JsonToken values. */
public class JsonToken {
    /**
     * Only these six kinds are named; field names, booleans, nulls and floating-point numbers have
     * no constant here.
     */
    public static final com.fasterxml.jackson.core.JsonToken START_OBJECT = com.fasterxml.jackson.core.JsonToken.START_OBJECT;
    public static final com.fasterxml.jackson.core.JsonToken END_OBJECT = com.fasterxml.jackson.core.JsonToken.END_OBJECT;
    public static final com.fasterxml.jackson.core.JsonToken START_ARRAY = com.fasterxml.jackson.core.JsonToken.START_ARRAY;
    public static final com.fasterxml.jackson.core.JsonToken END_ARRAY = com.fasterxml.jackson.core.JsonToken.END_ARRAY;
    public static final com.fasterxml.jackson.core.JsonToken VALUE_STRING = com.fasterxml.jackson.core.JsonToken.VALUE_STRING;
    public static final com.fasterxml.jackson.core.JsonToken VALUE_NUMBER_INT = com.fasterxml.jackson.core.JsonToken.VALUE_NUMBER_INT;
}
