package app.ui

/**
 * Wraps an optional end action. A click does nothing when it is null.
 */
internal class NullableEndAction(private val action: (() -> Unit)?) : () -> Unit {
	fun runEndAction() {
		action?.invoke()
	}

	override fun invoke() {
		runEndAction()
	}
}
