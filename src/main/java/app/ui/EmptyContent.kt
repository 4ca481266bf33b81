/*
 * Draws nothing; it calls K on the composer only when the low two bits of changed equal 2 and j
 * returns true.
 */
package app.ui

import g1.s_2

internal object EmptyContent : (s_2, Int) -> Unit {
	fun content(composer: s_2, changed: Int) {
		if (changed and 3 == 2 && composer.j()) {
			composer.K()
		}
	}

	override fun invoke(composer: s_2, changed: Int) {
		content(composer, changed)
	}

}
