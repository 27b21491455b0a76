/*
 * Unit tests for collection and pair helpers. toList must return the shared empty instance for an
 * empty source and a distinct equal list otherwise, toMutableList must reject a null receiver with
 * a NullPointerException naming the parameter, and Pair must compare and hash by its components.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import support.collections.CollectionsKt;
import support.collections.EmptyList;
import support.collections.IterableAdapter;

public class SupportTest {

    @Test
    public void toListSizesItsResult() {
        assertSame(EmptyList.INSTANCE, CollectionsKt.toList(new ArrayList<String>()));
        assertEquals(Collections.singletonList("a"), CollectionsKt.toList(Collections.singleton("a")));
        List<String> source = new ArrayList<>(Arrays.asList("a", "b"));
        List<String> copy = CollectionsKt.toList(source);
        assertEquals(source, copy);
        // An equal but distinct list proves the source was copied, so later changes to source
        // cannot show through.
        assertNotSame(source, copy);
        // a plain Iterable is drained, then optimized like a collection
        Iterable<String> plain = () -> Arrays.asList("x").iterator();
        assertEquals(Collections.singletonList("x"), CollectionsKt.toList(new IterableAdapter(plain).iterable));
    }

    @Test
    public void nullReceiverIsRefused() {
        try {
            CollectionsKt.toMutableList(null);
            fail();
        } catch (NullPointerException e) {
            // Only the receiver's parameter name is checked, not the rest of the message.
            assertTrue(e.getMessage().contains("$this$toMutableList"));
        }
    }

    @Test
    public void pairComparesComponents() {
        // Both sides have a null second component, so equality must treat nulls as equal
        // components.
        assertEquals(new Pair<>("a", null), new Pair<>("a", null));
        assertTrue(!new Pair<>("a", 1).equals(new Pair<>("a", 2)));
        // 33 is 31 times the first component's hash 1 plus Integer 2's hash 2, which pins the way
        // the two hashes are combined.
        assertEquals(33, new Pair<>(new Object() { public int hashCode() { return 1; } }, 2).hashCode());
    }
}
