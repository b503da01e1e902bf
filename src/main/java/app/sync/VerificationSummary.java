/*
 * Immutable result of an integrity check over a set of assets. It gives a total count, a count of
 * valid assets, and the lists of invalid and missing assets.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.List;

/**
 * File integrity verification result.
 */
public final class VerificationSummary {
    public final List<InvalidAsset> invalid;
    public final List<MissingAsset> missing;
    public final int total;
    public final int valid;

    /**
     * Takes ArrayList arguments but stores them as List. The counts and lists are stored as given,
     * with no check that they agree with each other.
     */
    public VerificationSummary(int total, int valid, ArrayList<InvalidAsset> invalid, ArrayList<MissingAsset> missing) {
        this.total = total;
        this.valid = valid;
        this.invalid = invalid;
        this.missing = missing;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VerificationSummary)) {
            return false;
        }
        VerificationSummary verificationSummary = (VerificationSummary) obj;
        if (this.total != verificationSummary.total) {
            return false;
        }
        if (this.valid != verificationSummary.valid) {
            return false;
        }
        if (!Intrinsics.areEqual(this.invalid, verificationSummary.invalid)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.missing, verificationSummary.missing)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds total, valid, invalid and missing in order. The list parts use each list's own
        // hashCode, so summaries with equal contents hash alike.
        return this.missing.hashCode() + ((this.invalid.hashCode() + DataClassMethods.hashInt(this.valid, Integer.hashCode(this.total) * 31, 31)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("VerificationSummary(total=");
        sb.append(this.total);
        sb.append(", valid=");
        sb.append(this.valid);
        sb.append(", invalid=");
        sb.append(this.invalid);
        sb.append(", missing=");
        sb.append(this.missing);
        sb.append(")");
        return sb.toString();
    }
}
