package app.image.loading

import android.app.ActivityManager
import android.content.pm.ApplicationInfo
import androidx.room.j0_2
import kotlinx.coroutines.Dispatchers
import u5.r_2

internal class CacheProvider(
    private val holder: AppContextHolder,
    private val kind: Int,
) : () -> Any? {
    /**
     * Kind 0 builds a new memory cache on each call. Every other kind returns the single shared
     * disk cache.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // Build memory cache
                val context = holder.context
                val memoryPolicy = u2.b_2(context)
                val weakCache: u2.m_2 = if (memoryPolicy.c) {
                    u2.k_2()
                } else {
                    j0_2()
                }
                val strongCache: u2.l_2 = if (memoryPolicy.b) {
                    val maxSizePercent = memoryPolicy.a
                    // The value is a fraction of the memory class. For example, 0.25 of 256 MB
                    // gives 0.25 × 256 × 1024 × 1024 = 67,108,864 bytes.
                    val maxSizeBytes = if (maxSizePercent > 0.0) {
                        // Stays 256 if the ActivityManager lookup throws.
                        var memoryClassMb = 256
                        try {
                            val manager = b0.d_2.b(context, ActivityManager::class.java)!!
                            // A large-heap app uses largeMemoryClass.
                            memoryClassMb = if ((context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                                manager.largeMemoryClass
                            } else {
                                manager.memoryClass
                            }
                        } catch (e: Exception) {
                        }
                        // The memory class is given in megabytes
                        val kilo = 1024.0
                        (maxSizePercent * memoryClassMb * kilo * kilo).toInt()
                    } else {
                        0
                    }
                    // A fraction of zero or below gives 0 bytes and takes the u2.a branch.
                    if (maxSizeBytes > 0) u2.i_2(maxSizeBytes, weakCache) else u2.a(weakCache)
                } else {
                    u2.a(weakCache)
                }
                u2.f_2(strongCache, weakCache)
            }
            else -> {
                // Build disk cache, shared across instances
                val lock = a3.l_2.a
                val context = holder.context
                // The lock lets only the first caller build the disk cache. Later callers reuse
                // it.
                synchronized(lock) {
                    var diskCache = a3.l_2.b
                    if (diskCache == null) {
                        val builder = p2.a()
                        builder.b = r_2.a
                        builder.c = 0.02
                        // 10485760 is 10 MiB, and 262144000 is 250 MiB.
                        builder.d = 10485760L
                        builder.e = 262144000L
                        builder.f = Dispatchers.IO
                        val directory = g5.k_2.W0(a3.f_2.d(context))
                        builder.a = j0_2.l(directory)
                        diskCache = builder.a()
                        a3.l_2.b = diskCache
                    }
                    diskCache
                }
            }
        }
    }
}
