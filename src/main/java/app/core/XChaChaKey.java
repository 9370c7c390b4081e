package app.core;

/**
 * An XChaCha20-Poly1305 key: its prefix variant, its secret bytes and the id that its prefix
 * carries (null for NO_PREFIX). In this tree the key base type that KeyParser returns is named
 * BlurEffect (as AppDatabaseBase's base is), so the key extends it.
 */
public final class XChaChaKey extends BlurEffect {
    private final KeyVariant variant;
    private final ValueHolder2 keyBytes;
    private final Integer idRequirement;

    private XChaChaKey(KeyVariant variant, ValueHolder2 keyBytes, Integer idRequirement) {
        this.variant = variant;
        this.keyBytes = keyBytes;
        this.idRequirement = idRequirement;
    }

    public static XChaChaKey create(KeyVariant variant, ValueHolder2 keyBytes, Integer idRequirement) {
        return new XChaChaKey(variant, keyBytes, idRequirement);
    }
}
