/*
 * Declares an empty public class with no fields or methods.
 */
package support.collections;

public class CollectionsBase {
}
