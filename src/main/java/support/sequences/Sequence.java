/*
 * Anything that can hand out an iterator over its elements.
 */
package support.sequences;

import java.util.Iterator;

public interface Sequence<T> {
    Iterator<T> iterator();
}
