/*
 * Exercises a sparse int-keyed map: keys stay sorted whether they arrive by put or append, delete
 * and remove shrink it, and a clone changes independently of its source.
 */
package app.sparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SparseIntMapTest {

    @Test
    public void mapsKeysInOrderThroughDeletionsAndClones() {
        SparseIntMap<String> map = new SparseIntMap<String>(0);
        map.put(9, "nine");
        map.put(1, "one");
        map.append(12, "twelve");
        map.append(5, "five"); // not above the last key: goes through put
        map.put(1, "uno");
        assertEquals("{1=uno, 5=five, 9=nine, 12=twelve}", map.toString());
        assertEquals("nine", map.get(9));
        assertNull(map.get(3));
        // A missing key returns the complement of its insertion point: 3 would go at index 1,
        // between 1 and 5, so the result is ~1, which is -2.
        assertEquals(~1, map.indexOfKey(3));

        map.delete(5);
        map.remove(12);
        assertNull(map.get(5));
        assertEquals("dflt", map.getOrDefault(12, "dflt"));
        assertEquals(2, map.size());
        assertEquals(9, map.keyAt(1));
        assertEquals("nine", map.valueAt(1));
        assertEquals(1, map.indexOfKey(9));

        for (int key = 100; key < 130; key++) {
            map.append(key, "k" + key);
        }
        // Before the clone the map holds 1, 9 and 100 to 129, which is 32 entries.
        SparseIntMap<String> copy = map.clone();
        copy.put(2, "two");
        map.remove(1);
        // The copy's 32 entries plus the put of 2 make 33, and 2 sorts between 1 and 9. The source
        // loses 1 only after the clone, leaving 31 entries.
        assertEquals(33, copy.size());
        assertEquals("uno", copy.valueAt(0));
        assertEquals(2, copy.keyAt(1));
        assertEquals(31, map.size());
        assertEquals(9, map.keyAt(0));
        // Index 30 of the remaining 31 entries is the last appended key, 129.
        assertEquals("k129", map.valueAt(30));
        assertTrue(map.indexOfKey(2) < 0);
    }
}
