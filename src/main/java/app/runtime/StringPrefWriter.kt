package app.runtime

import kotlin.jvm.internal.Ref

/**
 * Stores the referenced string as the device UUID (mode 0) or as the device fingerprint.
 */
class StringPrefWriter(private val mode: Int, private val valueRef: Ref.ObjectRef<String?>) : Function1<android.content.SharedPreferences.Editor, Unit> {
    override fun invoke(e: android.content.SharedPreferences.Editor) {
        when (mode) {
            // Any mode other than 0 writes device_fingerprint. The ref is read when invoked, so
            // later changes to it are what get stored.
            0 -> e.putString("device_uuid", valueRef.element)
            else -> e.putString("device_fingerprint", valueRef.element)
        }
    }
}
