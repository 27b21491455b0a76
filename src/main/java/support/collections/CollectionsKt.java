/*
 * Copies iterables into lists and other collections, and rejects null receivers through Intrinsics
 * before any work. For a collection, toList picks its result by size. Any other iterable goes
 * through toCollection into a fresh ArrayList. toMutableList always returns a new ArrayList copy.
 */
package support.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import support.Lists;
import support.jvm.internal.Intrinsics;

public class CollectionsKt extends CollectionsBase {

    public static final <T, C extends Collection<? super T>> C toCollection(Iterable<? extends T> iterable, C c) {
        if (iterable == null) {
            Intrinsics.throwParameterIsNullException("$this$toCollection");
            // The throw null ensures this branch never falls through to the copy.
            throw null;
        } else if (c == null) {
            Intrinsics.throwParameterIsNullException("destination");
            throw null;
        } else {
            // Elements are added in iteration order; c is filled in place and returned, so its
            // existing contents stay.
            Iterator<? extends T> iterator = iterable.iterator();

            while(iterator.hasNext()) {
                T element = iterator.next();
                c.add(element);
            }

            return c;
        }
    }

    public static final <T> List<T> toList(Iterable<? extends T> iterable) {
        if (iterable == null) {
            Intrinsics.throwParameterIsNullException("$this$toList");
            throw null;
        } else {
            List result;
            if (iterable instanceof Collection) {
                Collection collection = (Collection) iterable;
                int size = collection.size();
                // Size decides the shape: 0 gives the shared EmptyList, 1 goes to listOf, and
                // more, e.g. 3, gets an ArrayList copy from toMutableList.
                if (size != 0) {
                    if (size != 1) {
                        result = toMutableList(collection);
                    } else {
                        Object element;
                        if (iterable instanceof List) {
                            // A List reads index 0 directly; any other collection takes its
                            // iterator's first element.
                            element = ((List)iterable).get(0);
                        } else {
                            element = iterable.iterator().next();
                        }
                        result = Lists.listOf(element);
                    }
                } else {
                    result = EmptyList.INSTANCE;
                }
            } else {
                List list;
                if (iterable instanceof Collection) {
                    list = toMutableList((Collection) iterable);
                } else {
                    // A plain iterable has no size, so it is drained into an ArrayList first.
                    ArrayList<T> arrayList = new ArrayList<>();
                    toCollection(iterable, arrayList);
                    list = arrayList;
                }

                result = Lists.optimizeReadOnlyList(list);
            }

            return result;
        }
    }

    public static final <T> List<T> toMutableList(Collection<? extends T> collection) {
        if (collection != null) {
            return (List)(new ArrayList(collection));
        } else {
            Intrinsics.throwParameterIsNullException("$this$toMutableList");
            throw null;
        }
    }
}
