package app.runtime

/**
 * A device policy as the apply_policy command carries it (the callers use this name). PolicyEngine
 * persists the applied one as the active policy and loads it again on the next start.
 */
class PersistContinuation(val version: String? = null)
