/*
 * Describes a class with a generated serializer by its name and its ordered elements. addElement
 * must be called once per element, in order. An element's index is its position in elementNames,
 * and the same index holds its optional flag.
 */
package app.core;

import java.util.ArrayList;

/** The descriptor of a class with a generated serializer: its name and its elements in order. */
public final class GeneratedDescriptor implements TypeDescriptor {
    public final String name;
    public final GeneratedValueSerializer serializer;
    public final ArrayList elementNames;
    public final boolean[] optional;

    public GeneratedDescriptor(String name, GeneratedValueSerializer serializer, int elementCount) {
        this.name = name;
        this.serializer = serializer;
        this.elementNames = new ArrayList(elementCount);
        this.optional = new boolean[elementCount];
    }

    public void addElement(String elementName, boolean isOptional) {
        // The flag is written before the name is added, so size() is still the new element's
        // index; a call beyond elementCount throws ArrayIndexOutOfBoundsException.
        optional[elementNames.size()] = isOptional;
        elementNames.add(elementName);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getKind() {
        // Always reports the class kind, whatever elements were added.
        return "CLASS";
    }

    @Override
    public String getElementName(int index) {
        return (String) elementNames.get(index);
    }
}
