@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package j

import java.io.Serializable
import kotlin.InitializedLazyImpl
import kotlin.UNINITIALIZED_VALUE

// Computes the value once, guarded by the lock
class SynchronizedLazyImpl<out T>(initializer: () -> T, lock: Any? = null) : Serializable {
    private var initializer: (() -> T)? = initializer
    /**
     * Volatile, so the lock-free read sees a value only after it is fully set.
     */
    @Volatile private var _value: Any? = UNINITIALIZED_VALUE
    /**
     * With no lock given, the instance itself is the monitor.
     */
    private val lock = lock ?: this

    fun value(): T {
        val _v1 = _value
        // Fast path, a volatile read with no lock once the value exists.
        if (_v1 !== UNINITIALIZED_VALUE) {
            @Suppress("UNCHECKED_CAST")
            return _v1 as T
        }

        return synchronized(lock) {
            val _v2 = _value
            // Checks again under the lock, since another thread may have computed the value
            // meanwhile.
            if (_v2 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST") (_v2 as T)
            } else {
                // If the initializer throws, _value stays unset and the initializer is kept, so
                // the next call tries again.
                val typedValue = initializer!!()
                _value = typedValue
                // The initializer is cleared only after _value is set, so initializer!! never runs on
                // null, and captured objects can be released.
                initializer = null
                typedValue
            }
        }
    }

    /**
     * Does not trigger computation when the value is still pending.
     */
    override fun toString(): String = if (_value !== UNINITIALIZED_VALUE) value().toString() else "Lazy value not initialized yet."

    /**
     * Serializes as the computed value, forcing initialization first.
     */
    private fun writeReplace(): Any = InitializedLazyImpl(value())
}
