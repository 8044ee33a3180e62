package app.listener

import h.a.f.c_2

/**
 * Adapts a Kotlin lambda to c_2, passing the value given to d straight to function.
 */
class CallbackWrapper(private val function: (Any?) -> Unit) : c_2 {
    override fun d(p0: Any) {
        function(p0)
    }
}
