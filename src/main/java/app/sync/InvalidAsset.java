/*
 * AssetValidation result carrying an assetId with an expected and an actual value; equality,
 * hashing and text use all three, and only expected may be null.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

public final class InvalidAsset extends AssetValidation {
    public final String actual;
    public final String assetId;
    public final String expected;

    /**
     * assetId and actual are null-checked, expected is not, so a null expected is a legal state.
     */
    public InvalidAsset(final String assetId, final String expected, final String actual) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        Intrinsics.checkNotNullParameter(actual, "actual");
        this.assetId = assetId;
        this.expected = expected;
        this.actual = actual;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InvalidAsset)) {
            return false;
        }
        final InvalidAsset invalidAsset = (InvalidAsset)o;
        return Intrinsics.areEqual(this.assetId, invalidAsset.assetId) && Intrinsics.areEqual(this.expected, invalidAsset.expected) && Intrinsics.areEqual(this.actual, invalidAsset.actual);
    }

    @Override
    public int hashCode() {
        // The assetId hash times 31, plus expected's hash or 0 when null, times 31, plus actual's
        // hash; for "a", null, "b" this gives (97*31+0)*31+98 = 93315.
        final int hashCode = this.assetId.hashCode();
        final String expected = this.expected;
        int hashCode2 = 0;
        int hashCode3;
        if (expected == null) {
            hashCode3 = 0;
        }
        else {
            hashCode3 = expected.hashCode();
        }
        final int actual = this.actual.hashCode();
        if (hashCode3 != 0) {
            hashCode2 = hashCode3;
        }
        return (hashCode * 31 + hashCode2) * 31 + actual;
    }

    @Override
    public String toString() {
        // Output reads like Invalid(assetId=a, expected=null, actual=b).
        final StringBuilder append = new StringBuilder().append("Invalid(assetId=").append(this.assetId).append(", expected=").append(this.expected).append(", actual=");
        return append.append(this.actual).append(')').toString();
    }
}
