package app.mellatia.native_player.ui

// Appends the current asset name (empty when null) to the combined values
internal suspend fun downloadNameCombine(values: Array<Any?>, name: String?): Array<Any?> = values + (name ?: "")
