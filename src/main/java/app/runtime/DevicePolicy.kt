package app.runtime

/**
 * A device policy as the apply_policy command carries it. PolicyEngine
 * persists the applied one as the active policy and loads it again on the next start.
 */
class DevicePolicy(val version: String? = null)
