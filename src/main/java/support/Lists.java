/*
 * Helpers that give lists compact read-only forms depending on their size.
 */
package support;

import java.util.Collections;
import java.util.List;

import support.collections.EmptyList;

public final class Lists {
    private Lists() {
    }

    public static <T> List<T> listOf(T element) {
        return Collections.singletonList(element);
    }

    /** A list of 0 or 1 elements becomes the shared empty list or a single-element list. */
    public static <T> List<T> optimizeReadOnlyList(List<T> list) {
        // An empty list becomes the shared EmptyList and a one-element list becomes a singleton
        // holding that element; larger lists come back as the same object, not copied.
        switch (list.size()) {
            case 0:
                return (List<T>) EmptyList.INSTANCE;
            case 1:
                return listOf(list.get(0));
            default:
                return list;
        }
    }
}
