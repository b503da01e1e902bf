package app.runtime

/** Looks up a local entry by asset_id. */
class AssetLookup(private val owner: AssetCache, private val assetId: String) {
    /**
     * Every call asks the owner's assetDao again; nothing is cached here.
     */
    suspend fun fetch() = owner.assetDao.getByAssetId(assetId)
}
