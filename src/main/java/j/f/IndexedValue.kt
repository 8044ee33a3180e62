/*
 * Pairs a value with its index; equality and copying come from the data class.
 */
package j.f

data class IndexedValue<out T>(val index: Int, val value: T) {
    override fun toString(): String = "IndexedValue(index=$index, value=$value)"
}
