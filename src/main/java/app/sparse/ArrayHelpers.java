/*
 * Static helpers for growable sorted int arrays: a capacity rounder, a binary search limited to
 * the used prefix, and shared zero-length arrays.
 */
package app.sparse;

import java.util.Arrays;

/**
 * The array helpers SparseIntMap is built on.
 */
final class ArrayHelpers {
    /**
     * Shared empty arrays, so an empty structure needs no allocation of its own.
     */
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Rounds a capacity up to fill a power-of-two allocation of ints, less a 12-byte array header,
     * so the arrays grow geometrically: 2 gives 5, 6 gives 13, 14 gives 29.
     */
    static int idealArraySize(int need) {
        // A need of 0 passes at i = 4 (0 <= 4) and gives 1; a need that fits no tried bucket falls
        // out of the loop and comes back unchanged.
        for (int i = 4; i < 32; i++) {
            if (need * 4 <= (1 << i) - 12) {
                return ((1 << i) - 12) / 4;
            }
        }
        return need;
    }

    /**
     * Searches the first size entries, which are ascending. Gives the index of key, or the bitwise
     * complement of the insertion point (Arrays.binarySearch's -(point) - 1 is ~point).
     */
    static int binarySearch(int[] array, int size, int key) {
        // Entries past size are never read; for keys {2, 5} with size 2, key 3 gives ~1, that is
        // -2.
        return Arrays.binarySearch(array, 0, size, key);
    }
}
