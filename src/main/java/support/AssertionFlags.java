/*
 * Captures once, at class load, whether assertions are enabled for this class.
 */
package support;

public final class AssertionFlags {
    public static final boolean assertionsEnabled;

    static {
        new AssertionFlags();
        assertionsEnabled = AssertionFlags.class.desiredAssertionStatus();
    }
}
