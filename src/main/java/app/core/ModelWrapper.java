package app.core;

/** A subscription, over the model that stores it. */
public abstract class ModelWrapper {
    private final AddressModel model;

    protected ModelWrapper(AddressModel model) {
        this.model = model;
    }

    public AddressModel getModel() {
        return model;
    }
}
