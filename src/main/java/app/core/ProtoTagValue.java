/*
 * Implements ProtoTag by hand, so a tag number built in code compares and hashes like an
 * annotation read by reflection.
 */
package app.core;

import java.lang.annotation.Annotation;

/** A {@link ProtoTag} made in code, for a field described without an annotated member. */
public final class ProtoTagValue implements ProtoTag {
    private final int tag;

    public ProtoTagValue(int tag) {
        this.tag = tag;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return ProtoTag.class;
    }

    @Override
    public boolean equals(Object other) {
        // Matches any ProtoTag with the same tag, whether it was reflected or built in code.
        return other instanceof ProtoTag && ((ProtoTag) other).tag() == tag;
    }

    @Override
    public int hashCode() {
        // Follows the annotation hash rule: 127 times the member name's hash, XOR the tag, since
        // an int hashes to itself.
        return (127 * "tag".hashCode()) ^ tag;
    }

    @Override
    public String toString() {
        return "@app.core.ProtoTag(tag=" + tag + ")";
    }
}
