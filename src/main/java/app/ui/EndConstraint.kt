package app.ui

import r3.j_2

import u3.e0_2
import u3.e_2
import u3.f0_2
import u3.i_2
import u3.s_2
import u3.v_2

/**
 * Links end to the parent's end and two further anchors to the parent, each with margin 4, and
 * applies a 1:1 ratio.
 */
internal object EndConstraint : (e_2) -> Unit {

	fun applyEndConstraints(constrainAs: e_2) {
		val end: f0_2 = constrainAs.c()
		val parentEnd: i_2.c_2 = constrainAs.d().c()
		val margin = 4f
		e0_2.a(end, parentEnd, j_2.g(margin), 0.0f, 4, null)
		v_2.a(constrainAs.f(), constrainAs.d().e(), j_2.g(margin), 0.0f, 4, null)
		v_2.a(constrainAs.a(), constrainAs.d().b(), j_2.g(margin), 0.0f, 4, null)
		val dimension = s_2.a
		constrainAs.g(dimension.a())
		constrainAs.h(
			dimension.d("1:1")
		)
	}

	override fun invoke(constrainAs: e_2) {
		applyEndConstraints(constrainAs)
	}
}
