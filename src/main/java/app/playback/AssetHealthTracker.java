/*
 * Keeps one AssetHealth per asset id in an insertion-ordered map capped at 200 entries.
 * getOrCreate drops the earliest-inserted entry when a new id arrives at the cap. recordFirstFrame
 * and snapshotFlagged lock on the tracker, and getOrCreate runs under that lock only when reached
 * through recordFirstFrame. updateAssetFlags recomputes the suspect and skip flags from a record's
 * counts. snapshotFlagged exports plain stat maps for the suspect records and those with errors.
 */
package app.playback;

import android.util.Log;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class AssetHealthTracker {
    /**
     * Raw map from asset id to AssetHealth. Built without access ordering, so iteration follows
     * first insertion and eviction is oldest-added, not least-recently-used.
     */
    public final LinkedHashMap entries = new LinkedHashMap();

    /**
     * Both flags are recomputed from scratch, so lower counts can clear them. For example, 3
     * stalls plus 2 errors gives 5: suspect but not skip. 3 stalls plus 5 errors gives 8: both
     * flags are set and an error is logged.
     */
    public static void updateAssetFlags(AssetHealth assetHealth) {
        int stalls = assetHealth.stallCount;
        int errors = assetHealth.errorCount;
        int total = stalls + errors;
        boolean skip = false;
        assetHealth.isSuspect = total >= 5;
        if (total >= 8) {
            skip = true;
        }
        assetHealth.shouldSkip = skip;
        if (skip) {
            Log.e("AssetHealthTracker", "Asset " + assetHealth.assetId + " \u2192 SKIP: stalls=" + stalls + " errors=" + errors);
        }
    }

    public final synchronized Map snapshotFlagged() {
        LinkedHashMap all = this.entries;
        LinkedHashMap flagged = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) all.entrySet()) {
            // A record is reported if it is suspect or has at least one error; one with only a few
            // stalls and no errors is left out.
            if (((AssetHealth) entry.getValue()).isSuspect || ((AssetHealth) entry.getValue()).errorCount > 0) {
                flagged.put(entry.getKey(), entry.getValue());
            }
        }
        ArrayList list = new ArrayList(flagged.size());
        for (Map.Entry entry : (Set<Map.Entry>) flagged.entrySet()) {
            String assetId = (String) entry.getKey();
            AssetHealth assetHealth = (AssetHealth) entry.getValue();
            // mapOf keeps these keys in the listed order; null decoder names become "unknown" and
            // null reasons an empty string.
            Map stats = MapsKt.mapOf(new Pair[]{new Pair("stalls", Integer.valueOf(assetHealth.stallCount)), new Pair("errors", Integer.valueOf(assetHealth.errorCount)), new Pair("recoveries", Integer.valueOf(assetHealth.recoveryCount)), new Pair("decoder_fails", Integer.valueOf(assetHealth.decoderFailCount)), new Pair("suspect", Boolean.valueOf(assetHealth.isSuspect)), new Pair("skip", Boolean.valueOf(assetHealth.shouldSkip)), new Pair("sw_decoder", Boolean.valueOf(assetHealth.useSoftwareDecoder)), new Pair("last_decoder", assetHealth.lastDecoderName != null ? assetHealth.lastDecoderName : "unknown"), new Pair("last_reason", assetHealth.lastFailureReason != null ? assetHealth.lastFailureReason : "")});
            list.add(new Pair(assetId, stats));
        }
        // Result is keyed by asset id; an empty map comes back when nothing is flagged.
        return MapsKt.toMap(list);
    }

    /** A video of this asset showed its first frame: the asset is tracked from now on. */
    public final synchronized void recordFirstFrame(String assetId) {
        getOrCreate(assetId);
    }

    public final AssetHealth getOrCreate(String assetId) {
        LinkedHashMap map = this.entries;
        // Evict the oldest entry once the cap is reached
        if (map.size() >= 200 && !map.containsKey(assetId)) {
            Set entrySet = map.entrySet();
            // LinkedHashMap iteration yields the earliest-inserted entry first. The containsKey
            // guard means looking up an existing id at the cap evicts nothing. Example: at 200
            // entries a new id removes one (199) and then adds itself (200), so map growth through
            // this method stops at 200.
            Map.Entry eldest = (Map.Entry) CollectionsKt.firstOrNull(entrySet);
            if (eldest != null) {
                map.remove(eldest.getKey());
            }
        }
        // A record is created only on first sight and reused afterwards, so its counters
        // accumulate across calls.
        if (map.get(assetId) == null) {
            map.put(assetId, new AssetHealth(assetId));
        }
        return (AssetHealth) map.get(assetId);
    }
}
