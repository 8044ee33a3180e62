/*
 * Holds a single global flag that starts false and that any caller may flip.
 */
package app.telecom

object StateFlags {
    var enabled = false
}
