/*
 * Builds three lambdas with o1.m_2.b, each from a fixed integer key, false, and one of
 * EmptyContent, ButtonLabel or QuietPreview.
 */
package app.ui

import d0.i2_2

import g1.s_2

object PreviewComposables {
	val contentLambda: (s_2, Int) -> Unit =
		o1.m_2.b(
			-866086135,
			false,
			EmptyContent
		)

	val buttonLambda: (i2_2, s_2, Int) -> Unit =
		o1.m_2.b(
			1632765086,
			false,
			ButtonLabel
		)

	val dialogLambda: (s_2, Int) -> Unit = o1.m_2.b(
		-7207866, false, QuietPreview
	)
}
