package app.ui

/**
 * Wraps an optional retry action. A click does nothing when it is null.
 */
internal class NullableRetry(private val action: (() -> Unit)?) : () -> Unit {
	fun runRetryAction() {
		action?.invoke()
	}

	override fun invoke() {
		runRetryAction()
	}
}
