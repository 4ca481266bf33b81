/*
 * Wraps an optional action as a plain lambda; a null action makes invoking it do nothing.
 */
package app.ui

internal class NullableAction(private val action: (() -> Unit)?) : () -> Unit {
	fun runAction() {
		action?.invoke()
	}

	override fun invoke() {
		runAction()
	}

}
