package app.runtime;

/**
 * Risk level of a hardening audit, lowest first: callers compare ordinals, so the order stays.
 */
public enum RiskLevel {
   CLEAN,
   LOW,
   MEDIUM,
   HIGH,
   CRITICAL
}
