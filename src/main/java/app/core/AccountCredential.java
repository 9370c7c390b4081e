/*
 * Immutable, parcelable value that holds an account profile: a required provider id plus optional
 * display, given and family names, email, phone, photo URI, nonce and extra data. equals and
 * hashCode both cover all nine fields, so equal credentials always hash alike. writeToParcel emits
 * the fields as numbered entries 1 to 9 inside one object header, and changing a number or its
 * type changes the parcel layout.
 */
package app.core;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Arrays;

public final class AccountCredential extends ParcelableBase {
    @NonNull
    public static final Parcelable.Creator<AccountCredential> CREATOR = new ParcelCreator(5);

    public final String familyName;

    public final ExtraData extra;

    public final String nonce;

    public final String displayName;

    public final Uri photoUri;

    public final String providerId;

    public final String email;

    public final String phone;

    public final String givenName;

    /**
     * Only providerId is passed to checkNotNull; every other argument may be null and is stored
     * exactly as given.
     */
    public AccountCredential(String providerId, String displayName, String email, String phone, Uri photoUri, String givenName, String familyName, String nonce, ExtraData extra) {
        CommonUtils.checkNotNull(providerId);
        this.providerId = providerId;
        this.displayName = displayName;
        this.email = email;
        this.phone = phone;
        this.photoUri = photoUri;
        this.givenName = givenName;
        this.familyName = familyName;
        this.nonce = nonce;
        this.extra = extra;
    }

    @Override
    public final boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) and any object of another class return
        // false before any field is compared.
        if (!(obj instanceof AccountCredential)) {
            return false;
        }
        AccountCredential accountCredential = (AccountCredential) obj;
        // Two credentials are equal only when every one of the nine fields matches through
        // ObjectUtils.equal; one differing field, such as the nonce, is enough to make them
        // unequal.
        return ObjectUtils.equal(this.providerId, accountCredential.providerId) && ObjectUtils.equal(this.displayName, accountCredential.displayName) && ObjectUtils.equal(this.email, accountCredential.email) && ObjectUtils.equal(this.phone, accountCredential.phone) && ObjectUtils.equal(this.photoUri, accountCredential.photoUri) && ObjectUtils.equal(this.givenName, accountCredential.givenName) && ObjectUtils.equal(this.familyName, accountCredential.familyName) && ObjectUtils.equal(this.nonce, accountCredential.nonce) && ObjectUtils.equal(this.extra, accountCredential.extra);
    }

    @Override
    public final int hashCode() {
        // Hashes the same nine fields that equals compares, which keeps the equals and hashCode
        // contract.
        return Arrays.hashCode(new Object[]{this.providerId, this.displayName, this.email, this.phone, this.photoUri, this.givenName, this.familyName, this.nonce, this.extra});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginObjectHeader returns the header start position that finishObjectHeader needs at the
        // end, so every field write must sit between these two calls.
        int headerStart = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.providerId);
        ParcelWriter.writeString(parcel, 2, this.displayName);
        ParcelWriter.writeString(parcel, 3, this.email);
        ParcelWriter.writeString(parcel, 4, this.phone);
        // Parcelable-valued fields (photoUri here and extra below) receive the caller's flags i,
        // so nested objects are written with the same flags.
        ParcelWriter.writeParcelable(parcel, 5, this.photoUri, i);
        ParcelWriter.writeString(parcel, 6, this.givenName);
        ParcelWriter.writeString(parcel, 7, this.familyName);
        ParcelWriter.writeString(parcel, 8, this.nonce);
        ParcelWriter.writeParcelable(parcel, 9, this.extra, i);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
