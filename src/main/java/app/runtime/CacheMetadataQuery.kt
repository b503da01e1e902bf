/*
 * Looks up the cache metadata row stored under one key.
 */
package app.runtime

internal class CacheMetadataQuery(
  private val repository: AssetCache,
  private val key: String,
) {
  suspend fun run() = repository.cacheMetadataDao.get(key)
}
