/*
 * Keeps a random device UUID, a SHA-256 hardware fingerprint, pairing metadata and device labels
 * in a preferences store that is encrypted where the platform allows it. Reads go through
 * readValue and writes go through editPreferences. If either of them throws, fallbackToPlainPrefs
 * swaps securePrefs for a separate plain store and copies the pairing fields into it from
 * backupPrefs. savePairing writes pairing fields to both stores, and readValue falls back to
 * backupPrefs for those keys, so pairing can outlive the loss of the primary store.
 */
package app.runtime

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.security.MessageDigest
import java.util.UUID

class DeviceIdentity(private val context: Context) {
  /**
   * This is a var because fallbackToPlainPrefs can replace it later. If construction fails here,
   * the plain file uses the same name as the encrypted store, not PREFS_SECURE_FALLBACK.
   */
  internal var securePrefs: SharedPreferences = try {
    val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
    EncryptedSharedPreferences.create(
      PREFS_SECURE,
      masterKey,
      context,
      EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
      EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )
  } catch (error: Throwable) {
    Log.w(TAG, "EncryptedSharedPreferences unavailable, fallback to standard prefs", error)
    context.getSharedPreferences(PREFS_SECURE, Context.MODE_PRIVATE)
  }
  internal val backupPrefs: SharedPreferences = context.getSharedPreferences(PREFS_BACKUP, Context.MODE_PRIVATE)

  /**
   * The UUID is not among syncedKeys, so on the normal path it is only read from securePrefs.
   * Losing that store yields a fresh UUID on the next call.
   */
  fun getOrCreateDeviceUuid(): String {
    val existing = readValue(KEY_DEVICE_UUID)
    if (existing != null) return existing
    val generated = UUID.randomUUID().toString()
    editPreferences { putString(KEY_DEVICE_UUID, generated) }
    Log.i(TAG, "Generated new device UUID: $generated")
    return generated
  }

  /**
   * The result is cached after the first call. Later changes to the build values, such as
   * Build.DISPLAY after an OS update, do not alter the stored fingerprint.
   */
  fun getDeviceFingerprint(): String {
    val existing = readValue(KEY_DEVICE_FINGERPRINT)
    if (existing != null) return existing
    val fingerprintSource = buildString {
      append(Build.BOARD)
      append("|")
      append(Build.BOOTLOADER)
      append("|")
      append(Build.BRAND)
      append("|")
      append(Build.DEVICE)
      append("|")
      append(Build.HARDWARE)
      append("|")
      append(Build.MANUFACTURER)
      append("|")
      append(Build.MODEL)
      append("|")
      append(Build.PRODUCT)
      append("|")
      append(readBuildField("SOC_MANUFACTURER"))
      append("|")
      append(readBuildField("SOC_MODEL"))
      append("|")
      append(
        try {
          // A failed or null ANDROID_ID lookup adds an empty segment, which keeps the number of
          // separators fixed.
          Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
          ""
        }
      )
      append("|")
      append(Build.DISPLAY)
    }
    val digest = MessageDigest.getInstance("SHA-256").digest(fingerprintSource.toByteArray(Charsets.UTF_8))
    // Each byte becomes two lowercase hex digits, with negative bytes formatted unsigned (-1 gives
    // "ff"). The 32-byte digest therefore gives a 64-character string.
    val fingerprint = digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
    editPreferences { putString(KEY_DEVICE_FINGERPRINT, fingerprint) }
    return fingerprint
  }

  /**
   * A null or blank argument removes that key from securePrefs. backupPairing skips such
   * arguments, so the backup keeps its earlier value for them.
   */
  fun savePairing(screenId: String?, screenCode: String?, userId: String?) {
    editPreferences {
      if (screenId.isNullOrBlank()) remove(KEY_ENROLLED_SCREEN_ID) else putString(KEY_ENROLLED_SCREEN_ID, screenId)
      if (screenCode.isNullOrBlank()) remove(KEY_ENROLLED_SCREEN_CODE) else putString(KEY_ENROLLED_SCREEN_CODE, screenCode)
      if (userId.isNullOrBlank()) remove(KEY_ENROLLED_USER_ID) else putString(KEY_ENROLLED_USER_ID, userId)
      putLong(KEY_ENROLLED_AT, System.currentTimeMillis())
    }
    backupPairing(screenCode, screenId, userId)
    Log.i(TAG, "Pairing metadata saved: screenCode=${screenCode ?: "n/a"}, screenId=${screenId ?: "n/a"}")
  }

  /**
   * Reads a Build constant by reflection. It yields "unknown" when the field does not exist on the
   * running platform or its value is null or blank.
   */
  private fun readBuildField(name: String): String {
    return runCatching {
      val field = Build::class.java.getField(name)
      (field.get(null)?.toString()?.trim().orEmpty().ifBlank { "unknown" })
    }.getOrDefault("unknown")
  }

  /**
   * Only syncedKeys fall back to backupPrefs on the normal path. After a failure, the store is
   * swapped and the read is retried for any key, first in the new store and then in the backup.
   */
  fun readValue(key: String): String? {
    return try {
      securePrefs.getString(key, null)
        ?: if (key in syncedKeys) backupPrefs.getString(key, null) else null
    } catch (error: Throwable) {
      fallbackToPlainPrefs(error)
      securePrefs.getString(key, null) ?: backupPrefs.getString(key, null)
    }
  }

  /**
   * If the first write throws, the store is swapped and the same block runs again on the new one.
   * A second failure is only logged, so callers never see an exception and that write is lost.
   */
  fun editPreferences(block: SharedPreferences.Editor.() -> Unit) {
    runCatching {
      securePrefs.edit {
        block()
      }
    }.recoverCatching { error ->
      fallbackToPlainPrefs(error)
      securePrefs.edit {
        block()
      }
    }.onFailure { error ->
      Log.e(TAG, "Failed to persist preferences after recovery", error)
    }
  }

  /** The device's tags and group, as the update_tags command sets them. */
  data class Labels(val tags: List<String>, val group: String?)

  /** Stores what [change] makes of the stored tags and group. */
  fun update(change: (Labels) -> Labels) {
    /**
     * Tags are stored comma-joined and empty pieces are dropped. "a,,b" reads as [a, b], an empty
     * list is written as "" and reads back as empty, and a tag containing a comma comes back split
     * in two.
     */
    val stored = Labels(readValue(KEY_DEVICE_TAGS)?.split(',')?.filter { it.isNotEmpty() }.orEmpty(), readValue(KEY_DEVICE_GROUP))
    val next = change(stored)
    editPreferences {
      putString(KEY_DEVICE_TAGS, next.tags.joinToString(","))
      if (next.group == null) remove(KEY_DEVICE_GROUP) else putString(KEY_DEVICE_GROUP, next.group)
    }
  }

  /**
   * The timestamp is written even when every argument is blank.
   */
  fun backupPairing(screenCode: String?, screenId: String?, userId: String?) {
    runCatching {
      backupPrefs.edit {
        if (!screenCode.isNullOrBlank()) putString(KEY_ENROLLED_SCREEN_CODE, screenCode)
        if (!screenId.isNullOrBlank()) putString(KEY_ENROLLED_SCREEN_ID, screenId)
        if (!userId.isNullOrBlank()) putString(KEY_ENROLLED_USER_ID, userId)
        putLong(KEY_ENROLLED_AT, System.currentTimeMillis())
      }
    }.onFailure { error ->
      Log.w(TAG, "Failed to backup pairing data", error)
    }
  }

  private fun restoreFromBackup() {
    val backupCode = backupPrefs.getString(KEY_ENROLLED_SCREEN_CODE, null)
    val backupScreenId = backupPrefs.getString(KEY_ENROLLED_SCREEN_ID, null)
    val backupUserId = backupPrefs.getString(KEY_ENROLLED_USER_ID, null)
    // Nothing is restored unless the backup holds a non-blank screen code.
    if (backupCode.isNullOrBlank()) return

    Log.i(TAG, "BACKUP_RESTORE: Recovering pairing from backup — code=$backupCode")
    securePrefs.edit {
      putString(KEY_ENROLLED_SCREEN_CODE, backupCode)
      putString(KEY_ENROLLED_SCREEN_ID, backupScreenId)
      putString(KEY_ENROLLED_USER_ID, backupUserId)
      // The current time is used when the backup has no timestamp.
      val backupEnrolledAt = backupPrefs.getLong(KEY_ENROLLED_AT, System.currentTimeMillis())
      putLong(KEY_ENROLLED_AT, backupEnrolledAt)
    }
  }

  /**
   * Synchronized so that concurrent failures swap the store and restore one at a time. Each call
   * restores again, overwriting pairing keys in the fallback store with the backup values.
   */
  @Synchronized
  internal fun fallbackToPlainPrefs(error: Throwable) {
    Log.e(TAG, "Preferences access failed — fallback to unencrypted (no delete)", error)
    runCatching {
      securePrefs = context.getSharedPreferences(PREFS_SECURE_FALLBACK, Context.MODE_PRIVATE)
      restoreFromBackup()
    }.onFailure {
      Log.e(TAG, "Recovery prefs also failed — device identity may be lost", it)
    }
  }

  private companion object {
    private const val TAG = "DeviceIdentity"
    private const val PREFS_SECURE = "device_identity_secure"
    private const val PREFS_SECURE_FALLBACK = "device_identity_secure_fallback"
    private const val PREFS_BACKUP = "device_identity_backup"
    private const val KEY_DEVICE_UUID = "device_uuid"
    private const val KEY_DEVICE_FINGERPRINT = "device_fingerprint"
    private const val KEY_ENROLLED_SCREEN_ID = "enrolled_screen_id"
    private const val KEY_ENROLLED_SCREEN_CODE = "enrolled_screen_code"
    private const val KEY_ENROLLED_USER_ID = "enrolled_user_id"
    private const val KEY_ENROLLED_AT = "enrolled_at"
    private const val KEY_DEVICE_TAGS = "device_tags"
    private const val KEY_DEVICE_GROUP = "device_group"

    /**
     * enrolled_at is not included, so readValue's normal path never reads it from the backup.
     */
    private val syncedKeys = setOf(KEY_ENROLLED_SCREEN_CODE, KEY_ENROLLED_SCREEN_ID, KEY_ENROLLED_USER_ID)
  }
}
