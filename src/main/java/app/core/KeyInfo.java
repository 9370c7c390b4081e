/*
 * Holds a key's status, numeric id, type and prefix as an immutable value, with field-by-field
 * equality, matching hashing and a readable string form.
 */
package app.core;

import java.util.Objects;

public final class KeyInfo {
    public final KeyStatus status;
    public final int keyId;
    public final String keyType;
    public final String keyPrefix;

    public KeyInfo(KeyStatus keyStatus, int keyId, String keyType, String keyPrefix) {
        this.status = keyStatus;
        this.keyId = keyId;
        this.keyType = keyType;
        this.keyPrefix = keyPrefix;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof KeyInfo)) {
            return false;
        }
        KeyInfo keyInfo = (KeyInfo) obj;
        // status is compared by reference. keyType and keyPrefix on this object must be non-null,
        // or equals throws NullPointerException. Null or any non-KeyInfo is unequal.
        return this.status == keyInfo.status && this.keyId == keyInfo.keyId && this.keyType.equals(keyInfo.keyType) && this.keyPrefix.equals(keyInfo.keyPrefix);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        Object[] objArr = new Object[4];
        Integer valueOf = Integer.valueOf(this.keyId);
        String str = this.keyType;
        String str2 = this.keyPrefix;
        objArr[0] = this.status;
        objArr[1] = valueOf;
        objArr[2] = str;
        objArr[3] = str2;
        // Hashes the same four fields that equals compares, so equal keys hash alike.
        return Objects.hash(objArr);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "(status=" + this.status + ", keyId=" + this.keyId + ", keyType='" + this.keyType + "', keyPrefix='" + this.keyPrefix + "')";
    }
}
