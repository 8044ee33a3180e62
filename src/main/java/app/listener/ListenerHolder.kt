/*
 * Wraps a no-argument function in a type usable as c_2.b.
 */
package app.listener

import e.q.u.c_2

class ListenerHolder(val function: () -> Unit) : c_2.b
