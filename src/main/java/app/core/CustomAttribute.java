/*
 * Immutable pair of key and value strings, compared by content, with a hash built from both
 * strings and a text form listing both.
 */
package app.core;

public final class CustomAttribute extends AttributeBase {
    public final String key;
    public final String value;

    public CustomAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AttributeBase)) {
            return false;
        }
        CustomAttribute attribute = (CustomAttribute) obj;
        return this.key.equals(attribute.key) && this.value.equals(attribute.value);
    }

    @Override
    public final int hashCode() {
        // Mixes both hashes with the multiplier 1000003, so swapping key and value usually changes
        // the result, while equal pairs always hash alike.
        return ((this.key.hashCode() ^ 1000003) * 1000003) ^ this.value.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CustomAttribute{key=");
        sb.append(this.key);
        sb.append(", value=");
        return PathUtils.buildString(sb, this.value, "}");
    }
}
