package app.image.loading

import w2.k_2
import w2.l_2

internal class ManifestLoadJob(
    private val loader: RequestLoader,
    private val request: k_2,
) {
    /**
     * Returns the loader's result unchanged. Exceptions propagate.
     */
    suspend fun run(): l_2 {
        val result = loader.execute(request)
        return result
    }
}
