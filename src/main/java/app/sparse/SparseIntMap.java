package app.sparse;

/**
 * SparseIntMap maps integers to Objects. Unlike a normal array of Objects, its indices can contain gaps. It avoids auto-boxing keys and its data structure
 * doesn't rely on an extra entry object for each mapping.
 */
public class SparseIntMap<E>
        implements Cloneable {
    /**
     * Removed entries keep their slot and key but point at this marker, so remove never shifts the
     * arrays. Keys stay ascending for binary search, and lookups treat a marked slot as absent.
     */
    private static final Object DELETED = new Object();
    /**
     * Set when a marked slot may exist. The index-based accessors and size() compact first, so
     * their indices count only live mappings.
     */
    private boolean needsGc = false;

    private int[] keys;
    private Object[] values;
    private int size;

    /**
     * Creates a new SparseIntMap containing no mappings.
     */
    public SparseIntMap() {
        this(10);
    }

    /**
     * Creates a new SparseIntMap containing no mappings that will not require any additional memory allocation to store the specified number of mappings. If you
     * supply an initial capacity of 0, the map will be initialized with a light-weight representation not requiring any additional array allocations.
     */
    public SparseIntMap(int initialCapacity) {
        // A capacity of 0 shares the empty arrays. The first put or append then finds size >=
        // length (0 >= 0) and allocates.
        if (initialCapacity == 0) {
            keys = ArrayHelpers.EMPTY_INTS;
            values = ArrayHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayHelpers.idealArraySize(initialCapacity);
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        }
        size = 0;
    }

    // Compacts the arrays by dropping entries marked as deleted.
    private void gc() {
        // Stable compaction: live entries move left in their original order, so keys stay sorted.
        // Vacated value slots are nulled so they hold no references, while stale keys past size
        // are left as they are.
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }

        needsGc = false;
        size = o;
    }

    /**
     * Puts a key/value pair into the array, optimizing for the case where the key is greater than all existing keys in the array.
     */
    public void append(int key, E value) {
        // A key not above the current last key would break ascending order if stored at the end,
        // so it goes through put.
        if ((size != 0) && (key <= keys[size - 1])) {
            put(key, value);
            return;
        }
        // Marked slots are reclaimed only when the arrays are full, since compaction may make
        // growing unnecessary.
        if (needsGc && size >= keys.length) {
            gc();
        }
        int pos = size;
        if (pos >= keys.length) {
            int n = ArrayHelpers.idealArraySize(pos + 1);

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[pos] = key;
        values[pos] = value;
        pos++;
        size = pos;
    }

    /**
     * Removes all key-value mappings from this SparseIntMap.
     */
    public void clear() {
        // Only values are nulled, to drop references; keys past size are never read because
        // searches take size as their bound.
        int n = size;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        size = 0;
        needsGc = false;
    }

    /**
     * Creates a copy of this SparseIntMap. The new object contains a shallow copy of the original object's data.
     */
    @Override
    @SuppressWarnings("unchecked")
    public SparseIntMap<E> clone() {
        try {
            SparseIntMap<E> clone = (SparseIntMap<E>) super.clone();
            // The arrays are copied but the stored values are shared. Marked slots carry over and
            // still match the shared static marker.
            clone.keys = keys.clone();
            clone.values = values.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void remove(int key) {
        // A slot that is already marked stays as it is, and needsGc is left unchanged.
        int i = ArrayHelpers.binarySearch(keys, size, key);
        if (i >= 0) {
            if (values[i] != DELETED) {
                values[i] = DELETED;
                needsGc = true;
            }
        }
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code> if no such mapping has been made.
     */
    public E get(int key) {
        return getOrDefault(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object if no such mapping has been made.
     */
    public E getOrDefault(int key, E valueIfKeyNotFound) {
        // The search may land on a marked slot, which is reported as not found.
        int i = ArrayHelpers.binarySearch(keys, size, key);
        if (i < 0 || values[i] == DELETED)
            return valueIfKeyNotFound;
        else
            return (E) values[i];
    }

    /**
     * Returns the index for which {@link #keyAt} would return the specified key, or a negative number if the specified key is not mapped.
     */
    public int indexOfKey(int key) {
        // Compacting first makes the returned index valid for keyAt and valueAt.
        if (needsGc) {
            gc();
        }

        return ArrayHelpers.binarySearch(keys, size, key);
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns the key from the <code>index</code>th key-value mapping that this SparseIntMap stores.
     * <p>
     * <p>
     * The keys corresponding to indices in ascending order are guaranteed to be in ascending order, e.g., <code>keyAt(0)</code> will return the smallest key and
     * <code>keyAt(size()-1)</code> will return the largest key.</p>
     */
    public int keyAt(int index) {
        // For example, with keys 1, 5, 9 and key 5 removed, keyAt(1) returns 9 after compaction.
        if (needsGc) {
            gc();
        }

        return keys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value, replacing the previous mapping from the specified key if there was one.
     */
    public void put(int key, E value) {
        int i = ArrayHelpers.binarySearch(keys, size, key);

        // An exact hit also revives a marked slot holding the same key.
        if (i >= 0) {
            values[i] = value;
        } else {
            // A negative result is the complement of the insertion point, which is the index of
            // the first larger key.
            i = ~i;

            // Reuse a marked slot at the insertion point. The key lies between keys[i-1] and
            // keys[i], so overwriting keeps the order.
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            // Compaction is tried only when the arrays are full, and it may free enough room to
            // avoid growing.
            if (needsGc && size >= keys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~ArrayHelpers.binarySearch(keys, size, key);
            }

            if (size >= keys.length) {
                int n = ArrayHelpers.idealArraySize(size + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // Shift the tail right by one to open slot i.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void delete(int key) {
        remove(key);
    }

    /**
     * Returns the number of key-value mappings that this SparseIntMap currently stores.
     */
    public int size() {
        if (needsGc) {
            gc();
        }

        return size;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns the value from the <code>index</code>th key-value mapping that this SparseIntMap stores.
     * <p>
     * <p>
     * The values corresponding to indices in ascending order are guaranteed to be associated with keys in ascending order, e.g., <code>valueAt(0)</code> will
     * return the value associated with the smallest key and <code>valueAt(size()-1)</code> will return the value associated with the largest key.</p>
     */
    public E valueAt(int index) {
        if (needsGc) {
            gc();
        }

        return (E) values[index];
    }

    /**
     * This implementation composes a string by iterating over its mappings.
     */
    @Override
    public String toString() {
        // size() compacts first, so the loop can read the field and the indices directly.
        if (size() <= 0) {
            return "{}";
        }

        // About 28 characters are reserved per mapping.
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // A map stored inside itself prints as a marker instead of recursing without end.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
