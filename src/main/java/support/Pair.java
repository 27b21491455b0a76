/*
 * Immutable two-value holder with value-based equality, hashing and a (first, second) string form.
 */
package support;

import java.io.Serializable;

import support.jvm.internal.Intrinsics;

public final class Pair<A, B> implements Serializable {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object pair) {
        // The same reference short-circuits to true; otherwise both components must match via
        // Intrinsics.areEqual.
        if (this != pair) {
            if (pair instanceof Pair) {
                Pair other = (Pair)pair;
                if (Intrinsics.areEqual(this.first, other.first) && Intrinsics.areEqual(this.second, other.second)) {
                    return true;
                }

                return false;
            }

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        Object value = this.first;
        int secondHash = 0;
        int firstHash;
        // A null component contributes 0; e.g. hashes 2 and 5 give 2*31+5 = 67.
        if (value != null) {
            firstHash = value.hashCode();
        } else {
            firstHash = 0;
        }

        value = this.second;
        if (value != null) {
            secondHash = value.hashCode();
        }

        return (firstHash * 31 + secondHash);
    }

    @Override
    public String toString() {
        // Prints as (x, y), e.g. (1, null) when second is null.
        return "(" + this.first + ", " + this.second + ')';
    }
}
