@file:JvmName("FormatOrIdMapper")

package app.sync

/** Lowercase hex encoding, two digits per byte. */
internal val ByteArray.hex: String get() = joinToString("") { "%02x".format(it) }

/** One byte as two lowercase hex digits, for FileChecksumJob. */
@JvmField val hexFormatter: (Byte) -> CharSequence = { "%02x".format(it) }

/** Maps a failed result to its asset ID. */
internal val failedAssetId: (Failed) -> String = { it.assetId }
