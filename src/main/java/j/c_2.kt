@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package j

import java.io.Serializable
import kotlin.InitializedLazyImpl

// Computes the value once, guarded by the lock
class c_2<out T>(initializer: () -> T, lock: Any? = null) : Serializable {
    private var e: (() -> T)? = initializer
    @Volatile private var f: Any? = d_2.a
    private val g = lock ?: this

    fun a(): T {
        val _v1 = f
        // Fast path, a volatile read with no lock once the value exists.
        if (_v1 !== d_2.a) {
            @Suppress("UNCHECKED_CAST")
            return _v1 as T
        }

        return synchronized(g) {
            val _v2 = f
            // Checks again under the lock, since another thread may have computed the value
            // meanwhile.
            if (_v2 !== d_2.a) {
                @Suppress("UNCHECKED_CAST") (_v2 as T)
            } else {
                val typedValue = e!!()
                f = typedValue
                // The initializer is cleared only after f is set, so e!! never runs on null, and
                // captured objects can be released.
                e = null
                typedValue
            }
        }
    }

    /**
     * Does not trigger computation when the value is still pending.
     */
    override fun toString(): String = if (f !== d_2.a) a().toString() else "Lazy value not initialized yet."

    /**
     * Serializes as the computed value, forcing initialization first.
     */
    private fun writeReplace(): Any = InitializedLazyImpl(a())
}
