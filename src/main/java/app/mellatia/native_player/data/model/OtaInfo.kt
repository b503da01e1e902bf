/*
 * Describes an available app update parsed by Gson from snake_case JSON: version, APK location,
 * checksum and optional notes.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

/**
 * Unless given, forceUpdate is false and minVersionCode is 0.
 */
data class OtaInfo(
    @SerializedName("version_code")
    val versionCode: Int,
    @SerializedName("version_name")
    val versionName: String,
    @SerializedName("apk_url")
    val apkUrl: String,
    val checksum: String,
    @SerializedName("release_notes")
    val releaseNotes: String?,
    @SerializedName("force_update")
    val forceUpdate: Boolean = false,
    @SerializedName("min_version_code")
    val minVersionCode: Int = 0
)
