package app.sync

/** Lowercase hex encoding, two digits per byte. */
internal val ByteArray.hex: String get() = joinToString("") { "%02x".format(it) }

/** Maps a failed result to its asset ID. */
internal val failedAssetId: (AssetCacheResult.Failed) -> String = { it.assetId }
