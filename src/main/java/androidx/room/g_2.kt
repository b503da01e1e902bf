@file:JvmName("g_2")

package androidx.room

import android.content.Context
import android.os.CancellationSignal
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Builds a Builder for a named database. A blank name fails here with IllegalArgumentException
 * instead of being passed on.
 */
public fun <T : RoomDatabase> a(context: Context, klass: Class<T>, name: String): RoomDatabase.Builder<T> {
   require(!name.isBlank()) {
      "Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder"
   }
   return RoomDatabase.Builder(context, klass, name)
}

public suspend fun <R> RoomDatabase.b(signal: CancellationSignal?, callable: Callable<R>): R {
   // Inside an open transaction the callable runs at once on the caller's thread, so it stays on
   // the connection that holds the transaction.
   if (this.isOpenInternal && this.inTransaction()) {
      return callable.call()
   } else {
      android.support.v4.media.session.a.C(coroutineContext[k0_2.b])
      val backingFieldMap = this.backingFieldMap
      // One dispatcher per database, made from queryExecutor on first use and cached under this
      // key so later calls reuse it.
      var coroutineDispatcher: Any? = backingFieldMap["QueryDispatcher"]
      if (coroutineDispatcher == null) {
         coroutineDispatcher = this.queryExecutor.asCoroutineDispatcher()
         backingFieldMap["QueryDispatcher"] = coroutineDispatcher
      }
      val dispatcher = coroutineDispatcher as CoroutineDispatcher

      return suspendCancellableCoroutine { continuation ->
         val job = GlobalScope.launch(dispatcher) {
            try {
               val result = callable.call()
               continuation.resume(result)
            } catch (exception: Throwable) {
               continuation.resumeWithException(exception)
            }
         }
         // Cancelling the waiting coroutine cancels the signal, when one is given, and the
         // launched job.
         continuation.invokeOnCancellation {
            signal?.cancel()
            job.cancel()
         }
      }
   }
}

public suspend fun <R> RoomDatabase.c(callable: Callable<R>): R {
   if (this.isOpenInternal && this.inTransaction()) {
      return callable.call()
   } else {
      android.support.v4.media.session.a.C(coroutineContext[k0_2.b])
      val backingFieldMap = this.backingFieldMap
      // Same caching as the query path, but backed by transactionExecutor.
      var coroutineDispatcher: Any? = backingFieldMap["TransactionDispatcher"]
      if (coroutineDispatcher == null) {
         coroutineDispatcher = this.transactionExecutor.asCoroutineDispatcher()
         backingFieldMap["TransactionDispatcher"] = coroutineDispatcher
      }

      return withContext(coroutineDispatcher as CoroutineDispatcher) {
         callable.call()
      }
   }
}
