package app.ui

import u3.e0_2
import u3.e_2
import u3.f_2
import u3.v_2

/**
 * Puts the item between topAnchor and bottomAnchor with no margins, and links two more anchors to
 * the parent.
 */
internal class BottomConstraint(
	private val topAnchor: f_2, private val bottomAnchor: f_2
) : (e_2) -> Unit {
	fun applyBottomConstraints(constrainAs: e_2) {
		e0_2.a(constrainAs.e(), topAnchor.c(), 0.0f, 0.0f, 6, null)
		e0_2.a(constrainAs.c(), bottomAnchor.d(), 0.0f, 0.0f, 6, null)
		v_2.a(constrainAs.f(), constrainAs.d().e(), 0.0f, 0.0f, 6, null)
		v_2.a(constrainAs.a(), constrainAs.d().b(), 0.0f, 0.0f, 6, null)
	}

	override fun invoke(constrainAs: e_2) {
		applyBottomConstraints(constrainAs)
	}
}
