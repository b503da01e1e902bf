package app.runtime;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value type whose equals, hashCode and toString cover all fifteen fields; a new field must be
 * added to all three or equal objects can hash differently.
 */
public final class NetworkDiagnostic {
    public final boolean hasNetwork;
    public final boolean hasInternet;
    public final boolean hasValidated;
    public final String transportType;
    public final int downstreamKbps;
    public final int upstreamKbps;
    public final String ipAddress;
    /**
     * dnsResolutionMs, pingMs and supabaseLatencyMs may be null; null is distinct from 0 in equals
     * and hashCode.
     */
    public final Long dnsResolutionMs;
    public final boolean dnsSuccess;
    public final Long pingMs;
    public final boolean pingSuccess;
    public final boolean supabaseReachable;
    public final Long supabaseLatencyMs;
    public final boolean proxyDetected;
    public final boolean captivePortal;

    public NetworkDiagnostic(boolean hasNetwork, boolean hasInternet, boolean hasValidated, String transportType, int downstreamKbps, int upstreamKbps, String ipAddress, Long dnsResolutionMs, boolean dnsSuccess, Long pingMs, boolean pingSuccess, boolean supabaseReachable, Long supabaseLatencyMs, boolean proxyDetected, boolean captivePortal) {
        this.hasNetwork = hasNetwork;
        this.hasInternet = hasInternet;
        this.hasValidated = hasValidated;
        this.transportType = transportType;
        this.downstreamKbps = downstreamKbps;
        this.upstreamKbps = upstreamKbps;
        this.ipAddress = ipAddress;
        this.dnsResolutionMs = dnsResolutionMs;
        this.dnsSuccess = dnsSuccess;
        this.pingMs = pingMs;
        this.pingSuccess = pingSuccess;
        this.supabaseReachable = supabaseReachable;
        this.supabaseLatencyMs = supabaseLatencyMs;
        this.proxyDetected = proxyDetected;
        this.captivePortal = captivePortal;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkDiagnostic)) {
            return false;
        }
        NetworkDiagnostic networkDiagnostic = (NetworkDiagnostic) obj;
        // References are compared null-safely, so two null ipAddress or latency values count as
        // equal.
        if (this.hasNetwork != networkDiagnostic.hasNetwork || this.hasInternet != networkDiagnostic.hasInternet || this.hasValidated != networkDiagnostic.hasValidated || !Intrinsics.areEqual(this.transportType, networkDiagnostic.transportType) || this.downstreamKbps != networkDiagnostic.downstreamKbps || this.upstreamKbps != networkDiagnostic.upstreamKbps || !Intrinsics.areEqual(this.ipAddress, networkDiagnostic.ipAddress) || !Intrinsics.areEqual(this.dnsResolutionMs, networkDiagnostic.dnsResolutionMs) || this.dnsSuccess != networkDiagnostic.dnsSuccess || !Intrinsics.areEqual(this.pingMs, networkDiagnostic.pingMs) || this.pingSuccess != networkDiagnostic.pingSuccess || this.supabaseReachable != networkDiagnostic.supabaseReachable || !Intrinsics.areEqual(this.supabaseLatencyMs, networkDiagnostic.supabaseLatencyMs) || this.proxyDetected != networkDiagnostic.proxyDetected || this.captivePortal != networkDiagnostic.captivePortal) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields enter the hash in declaration order, so reordering them changes every hash value.
        int result = Boolean.hashCode(this.hasNetwork) * 31;
        result = (result + Boolean.hashCode(this.hasInternet)) * 31;
        result = (result + Boolean.hashCode(this.hasValidated)) * 31;
        result = (result + java.util.Objects.hashCode(this.transportType)) * 31;
        result = (result + this.downstreamKbps) * 31;
        result = (result + this.upstreamKbps) * 31;
        // A null reference contributes 0, consistent with equals treating two nulls as equal.
        result = (result + (this.ipAddress == null ? 0 : this.ipAddress.hashCode())) * 31;
        result = (result + (this.dnsResolutionMs == null ? 0 : this.dnsResolutionMs.hashCode())) * 31;
        result = (result + Boolean.hashCode(this.dnsSuccess)) * 31;
        result = (result + (this.pingMs == null ? 0 : this.pingMs.hashCode())) * 31;
        result = (result + Boolean.hashCode(this.pingSuccess)) * 31;
        result = (result + Boolean.hashCode(this.supabaseReachable)) * 31;
        result = (result + (this.supabaseLatencyMs == null ? 0 : this.supabaseLatencyMs.hashCode())) * 31;
        result = (result + Boolean.hashCode(this.proxyDetected)) * 31;
        // The last field is added without a trailing multiply by 31.
        return Boolean.hashCode(this.captivePortal) + result;
    }

    @Override
    public final String toString() {
        // Fields print in declaration order; null strings and null Long values appear as "null".
        StringBuilder sb = new StringBuilder("NetworkDiagnostic(hasNetwork=");
        sb.append(this.hasNetwork);
        sb.append(", hasInternet=");
        sb.append(this.hasInternet);
        sb.append(", hasValidated=");
        sb.append(this.hasValidated);
        sb.append(", transportType=");
        sb.append(this.transportType);
        sb.append(", downstreamKbps=");
        sb.append(this.downstreamKbps);
        sb.append(", upstreamKbps=");
        sb.append(this.upstreamKbps);
        sb.append(", ipAddress=");
        sb.append(this.ipAddress);
        sb.append(", dnsResolutionMs=");
        sb.append(this.dnsResolutionMs);
        sb.append(", dnsSuccess=");
        sb.append(this.dnsSuccess);
        sb.append(", pingMs=");
        sb.append(this.pingMs);
        sb.append(", pingSuccess=");
        sb.append(this.pingSuccess);
        sb.append(", supabaseReachable=");
        sb.append(this.supabaseReachable);
        sb.append(", supabaseLatencyMs=");
        sb.append(this.supabaseLatencyMs);
        sb.append(", proxyDetected=");
        sb.append(this.proxyDetected);
        sb.append(", captivePortal=");
        sb.append(this.captivePortal);
        sb.append(")");
        return sb.toString();
    }
}
