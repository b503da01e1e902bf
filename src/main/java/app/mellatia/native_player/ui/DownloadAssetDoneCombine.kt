package app.mellatia.native_player.ui

// Appends an asset count to the combined values
internal suspend fun downloadAssetDoneCombine(values: Array<Any?>, assetCount: Int): Array<Any?> = values + assetCount
