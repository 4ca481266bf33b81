/*
 * Renders ContinueScreen with two nulls and a do-nothing action, unless the low two bits of
 * changed equal 2 and j returns true, in which case it calls K and returns.
 */
package app.ui

import g1.s_2

internal object QuietPreview : (s_2, Int) -> Unit {
	private val emptyAction: () -> Unit = {
	}

	fun dialogContent(composer: s_2, changed: Int) {
		if (changed and 3 == 2 && composer.j()) {
			composer.K()
			return
		}
		ContinueScreen(null, null, emptyAction, composer, 384, 3)
	}

	override fun invoke(composer: s_2, changed: Int) {
		dialogContent(composer, changed)
	}

}
