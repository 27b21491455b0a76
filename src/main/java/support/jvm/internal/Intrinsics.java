/*
 * Equality that tolerates null, plus a helper that throws NullPointerException naming a parameter.
 */
package support.jvm.internal;

public final class Intrinsics {
    private Intrinsics() {
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls are equal; null compared with a non-null value is false.
        return first == null ? second == null : first.equals(second);
    }

    public static void throwParameterIsNullException(String paramName) {
        throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
    }
}
