package app.image.loading

import okhttp3.OkHttpClient

/**
 * A factory of [OkHttpClient].
 */
object OkHttpClientFactory : () -> OkHttpClient {
    /**
     * Every call creates a new client. None is cached or shared.
     */
    override fun invoke() = OkHttpClient()
}
