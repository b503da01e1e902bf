@file:JvmName("e_2")

package kotlin.jvm.internal

/**
 * Shared zero-length result returned for every empty collection, so callers never get a fresh
 * array in that case.
 */
@JvmField
val a: Array<Any?> = arrayOfNulls<Any>(0)

/**
 * Converts the collection to an array of [Any] type.
 * Preserves the order of iteration.
 */
fun a(collection: Collection<*>): Array<Any?> {
    // The size is only a hint. The loop follows the iterator, so a collection that changes while
    // being read still yields exactly the elements seen.
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var index = 0
            // Sized to the reported count, then trimmed or grown to the number actually read.
            var result = arrayOfNulls<Any?>(size)

            while (true) {
                result[index++] = iterator.next()

                if (index >= result.size) {
                    if (!iterator.hasNext()) return result

                    // size *= 1.5
                    var newSize = (index * 3 + 1) ushr 1

                    // On overflow the size is capped; throw OOME when it is already at the cap
                    if (newSize <= index) {
                        // ushr reads the product as unsigned, so growth stays right past
                        // Int.MAX_VALUE / 3. Only when index * 3 wraps past 32 bits does newSize
                        // fall to index or below.
                        newSize = 2147483645
                        if (index >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }

                    // Grows by about half. Index 10 gives (31 ushr 1) = 15.
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // trim to the number of elements read
                    return result.copyOf(index)
                }
            }
        }
    }

    // Reached when size is 0 or the iterator is empty from the start.
    return a
}

/**
 * Converts the collection to an array with the component type of [array].
 * Preserves the order of iteration; [array] itself is reused when it is large enough.
 */
@Suppress("UNCHECKED_CAST")
fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var index = 0
            // The caller's array is reused when it holds the reported size. Otherwise a new one
            // with the same component type keeps typed arrays such as Array<String> correct at
            // runtime.
            var result = if (size <= array.size) {
                array
            } else {
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }

            while (true) {
                result[index++] = iterator.next()

                if (index >= result.size) {
                    if (!iterator.hasNext()) return result

                    // size *= 1.5
                    var newSize = (index * 3 + 1) ushr 1

                    // On overflow the size is capped; throw OOME when it is already at the cap
                    if (newSize <= index) {
                        newSize = 2147483645
                        if (index >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }

                    // copyOf keeps the runtime component type. After this, result is no longer the
                    // caller's array.
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // A grown or newly allocated array is trimmed. Only the caller's own array is
                    // returned untrimmed.
                    if (result !== array) {
                        // trim to the number of elements read
                        return result.copyOf(index)
                    }

                    // index < result.size here, so this slot exists. Slots after it are left
                    // untouched.
                    result[index] = null  // array null-termination
                    return array
                }
            }
        }
    }

    // For an empty collection the first slot is nulled, marking zero elements.
    if (array.isNotEmpty()) {
        array[0] = null
    }
    return array
}
