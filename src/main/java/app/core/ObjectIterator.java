/*
 * Names a raw Iterator type without adding any members.
 */
package app.core;

import java.util.Iterator;

public interface ObjectIterator extends Iterator {
}
