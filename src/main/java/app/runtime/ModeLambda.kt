/*
 * Runs one function chosen by a fixed mode. Mode 1 clears enrollment keys from a SharedPreferences
 * editor, mode 3 returns a MediaCodecInfo name, and every other mode formats a number's low byte
 * as two lowercase hex digits. The companion holds shared instances, and invoke casts its argument
 * by mode, so a wrong argument type throws ClassCastException.
 */
package app.runtime

/**
 * Formats bytes as hex, clears the stored enrollment or reads a codec name, depending on [mode].
 */
class ModeLambda(private val mode: Int) : Function1<Any?, Any?> {
    fun toHex(b: Byte): CharSequence {
        return when (mode) {
            0 -> String.format("%02x", b)
            2 -> String.format("%02x", b)
            4 -> String.format("%02x", b)
            else -> String.format("%02x", b)
        }
    }

    override fun invoke(p: Any?): Any? {
        return when (mode) {
            // toByte keeps the low eight bits, so 300 becomes 44 and formats as "2c", while -1
            // formats as "ff".
            0 -> toHex((p as Number).toByte())
            1 -> {
                // This only stages the removals, which are written when the caller commits or
                // applies the editor.
                val e = p as android.content.SharedPreferences.Editor
                e.remove("enrollment_token")
                e.remove("enrolled_screen_id")
                e.remove("enrolled_screen_code")
                e.remove("enrolled_user_id")
                e.remove("enrolled_at")
                e.remove("device_tags")
                e.remove("device_group")
                Unit
            }
            2 -> toHex((p as Number).toByte())
            3 -> (p as android.media.MediaCodecInfo).name
            4 -> toHex((p as Number).toByte())
            else -> toHex((p as Number).toByte())
        }
    }

    companion object {
        val hexFormatterA: ModeLambda = ModeLambda(0)
        val enrollmentClearer: ModeLambda = ModeLambda(1)
        val hexFormatterB: ModeLambda = ModeLambda(2)
        val codecNameReader: ModeLambda = ModeLambda(3)
        val hexFormatterC: ModeLambda = ModeLambda(5)
    }
}
