package app.core;

/** The stored state of a subscription: its address (a push token, an e-mail address or a phone number). */
public class AddressModel {
    private final String address;

    public AddressModel(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
