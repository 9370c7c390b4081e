/*
 * Parcelable value holding keyAgreement, saltEnc and saltAuth blobs plus a pinUvAuthProtocol
 * number. equals and hashCode use the same four fields. toString renders each blob through
 * ByteEncoder. writeToParcel writes the fields as numbered entries 1 to 4 inside one object
 * header, the form CREATOR reads back.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class HmacSecretExtension extends ParcelableBase {
    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<HmacSecretExtension> CREATOR = new ParcelCreator(18);
    public final ByteBlob keyAgreement;
    public final int pinUvAuthProtocol;
    public final ByteBlob saltAuth;
    public final ByteBlob saltEnc;

    /**
     * Blobs are stored as given with no null check; toString and writeToParcel each turn a null
     * blob into a null byte array instead of calling toBytes.
     */
    public HmacSecretExtension(ByteBlob coseKeyAgreement, ByteBlob saltEnc, ByteBlob saltAuth, int pinUvAuthProtocol) {
        this.keyAgreement = coseKeyAgreement;
        this.saltEnc = saltEnc;
        this.saltAuth = saltAuth;
        this.pinUvAuthProtocol = pinUvAuthProtocol;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof HmacSecretExtension)) return false;
        HmacSecretExtension hmacSecretExtension = (HmacSecretExtension) other;
        // Blobs compare through ObjectUtils.equal and the protocol by value; all four must match.
        return ObjectUtils.equal(this.keyAgreement, hmacSecretExtension.keyAgreement) && ObjectUtils.equal(this.saltEnc, hmacSecretExtension.saltEnc) && ObjectUtils.equal(this.saltAuth, hmacSecretExtension.saltAuth) && this.pinUvAuthProtocol == hmacSecretExtension.pinUvAuthProtocol;
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode over the same four fields that equals checks, with the protocol boxed;
        // null elements hash as 0.
        return Arrays.hashCode(new Object[]{this.keyAgreement, this.saltEnc, this.saltAuth, Integer.valueOf(this.pinUvAuthProtocol)});
    }

    @Override
    public final String toString() {
        ByteBlob keyAgreement = this.keyAgreement;
        String keyAgreementText = ByteEncoder.encode(keyAgreement == null ? null : keyAgreement.toBytes());
        ByteBlob saltEnc = this.saltEnc;
        String saltEncText = ByteEncoder.encode(saltEnc == null ? null : saltEnc.toBytes());
        ByteBlob saltAuth = this.saltAuth;
        String saltAuthText = ByteEncoder.encode(saltAuth != null ? saltAuth.toBytes() : null);

        // The labels coseKeyAgreement and getPinUvAuthProtocol differ from the field names, so the
        // text shows those labels.
        StringBuilder builder = new StringBuilder("HmacSecretExtension{coseKeyAgreement=");
        builder.append(keyAgreementText);
        builder.append(", saltEnc=");
        builder.append(saltEncText);
        builder.append(", saltAuth=");
        builder.append(saltAuthText);
        builder.append(", getPinUvAuthProtocol=");
        return Strings.finishWithInt(builder, "}", this.pinUvAuthProtocol);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The int returned here goes to finishObjectHeader after the last field, so every field
        // must be written between the two calls.
        int header = ParcelWriter.beginObjectHeader(parcel, 20293);
        ByteBlob keyAgreement = this.keyAgreement;
        // Field ids 1, 2 and 3 carry the blobs; a reader keys on these ids, so changing them
        // changes the parcel format.
        ParcelWriter.writeByteArray(parcel, 1, keyAgreement == null ? null : keyAgreement.toBytes());
        ByteBlob saltEnc = this.saltEnc;
        ParcelWriter.writeByteArray(parcel, 2, saltEnc == null ? null : saltEnc.toBytes());
        ByteBlob saltAuth = this.saltAuth;
        ParcelWriter.writeByteArray(parcel, 3, saltAuth != null ? saltAuth.toBytes() : null);
        // The protocol has no array writer, so the header for field id 4 is written by hand and
        // followed directly by the raw int.
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.pinUvAuthProtocol);
        ParcelWriter.finishObjectHeader(parcel, header);
    }
}
