package app.core;

/** Key set of a map, backed by the map for lookups and by a list for ordered access. */
public final class MapKeySet extends ImmutableSetBase {

  public final transient ImmutableMapBase map;
  public final transient ImmutableListBase list;

  public MapKeySet(ImmutableMapBase map, ImmutableListBase list) {
    this.map = map;
    this.list = list;
  }

  /**
   * A key counts as present only when map.get returns non-null.
   */
  @Override public final boolean contains(Object o) {
    return map.get(o) != null;
  }

  @Override public final ReadOnlyIterator readOnlyIterator() {
    return list.listIterator(0);
  }

  /**
   * Requires map to be a HashFrozenMap; any other type throws ClassCastException.
   */
  @Override public final int size() {
    return ((HashFrozenMap) map).entryCount;
  }

  @Override public final ImmutableListBase createAsList() {
    return list;
  }

  @Override public final boolean isPartialView() {
    return true;
  }


  /**
   * Copies in list order, the same order as listIterator.
   */
  @Override public final int copyIntoArray(int offset, Object[] dst) {
    return list.copyIntoArray(offset, dst);
  }

}
