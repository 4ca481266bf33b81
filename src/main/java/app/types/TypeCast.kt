/*
 * Performs a checked cast to a KClass's type; any non-instance, including null, throws
 * ClassCastException.
 */
package app.types

import kotlin.reflect.KClass

fun <T : Any> KClass<T>.cast(value: Any?): T {
	if (!this.isInstance(value)) {
		throw ClassCastException("Value cannot be cast to $qualifiedName")
	}
	@Suppress("UNCHECKED_CAST")
	return value as T
}
