package app.ui

import a3.e_2

import com.lannolin.bestringtonesfreedownload.R

import d0.i2_2

import d1.k2_2

import g1.s_2

import java.util.Locale

import x0.w_2

/**
 * Button content that shows the continue_to string as its label.
 */
internal object ButtonLabel : (i2_2, s_2, Int) -> Unit {
	fun buttonContent(buttonScope: i2_2, composer: s_2, changed: Int) {
		if (changed and 0x11 == 0x10 && composer.j()) {
			composer.K()
		} else {
			// Upper-cased with Locale.ROOT so the label doesn't depend on the device locale.
			val label = e_2.a(R.string.continue_to, composer, 0).uppercase(Locale.ROOT)
			w_2.d(
				label, null, k2_2.a.a(composer, k2_2.b).q(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
				null, null, composer, 0, 0, 131066
			)

		}
	}

	override fun invoke(buttonScope: i2_2, composer: s_2, changed: Int) {
		buttonContent(buttonScope, composer, changed)
	}

}
