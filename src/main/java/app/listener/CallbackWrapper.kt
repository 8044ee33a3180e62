package app.listener

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin lambda to RxJava's Consumer, passing the value given to accept straight to
 * function.
 */
class CallbackWrapper(private val function: (Any?) -> Unit) : Consumer<Any> {
    override fun accept(p0: Any) {
        function(p0)
    }
}
