/*
 * Exposes an AddressModel as a NumberProvider. The model's address is returned as the number, and
 * the model is checked for null when the object is built.
 */
package app.core;

import org.jetbrains.annotations.NotNull;

public final class NumberedModel extends ModelWrapper implements NumberProvider {
    public NumberedModel(@NotNull AddressModel model) {
        super(model);
        KotlinChecks.checkNotNullParameter(model, "model");
    }

    @Override // app.core.NumberProvider
    @NotNull
    public String getNumber() {
        return getModel().getAddress();
    }
}
