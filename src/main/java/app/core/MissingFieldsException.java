/*
 * Exception that carries the list of missing fields alongside its message and an optional cause.
 */
package app.core;

import java.util.ArrayList;

public final class MissingFieldsException extends BaseException {

    public final ArrayList missingFields;

    public MissingFieldsException(ArrayList missingFields, String message, MissingFieldsException baseException) {
        super(message, baseException);
        // A null list is rejected by the parameter check before it is stored.
        KotlinChecks.checkNotNullParameter(missingFields, "missingFields");
        this.missingFields = missingFields;
    }
}
