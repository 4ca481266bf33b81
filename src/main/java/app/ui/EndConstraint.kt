/*
 * Pins a child to its ConstraintLayout parent's end edge as a square: end, top and bottom each sit
 * 4 dp inside the parent, the height stretches between the top and bottom links, and the 1:1 ratio
 * makes the width equal that height.
 */
package app.ui

import androidx.compose.ui.unit.dp

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.VerticalAnchorable

internal object EndConstraint : (ConstrainScope) -> Unit {

	fun applyEndConstraints(constrainAs: ConstrainScope) {
		val end: VerticalAnchorable = constrainAs.end
		val parentEnd: ConstraintLayoutBaseScope.VerticalAnchor = constrainAs.parent.end
		val margin = 4f
		end.linkTo(parentEnd, margin.dp)
		constrainAs.top.linkTo(constrainAs.parent.top, margin.dp)
		constrainAs.bottom.linkTo(constrainAs.parent.bottom, margin.dp)
		val dimension = Dimension
		constrainAs.height = dimension.fillToConstraints
		constrainAs.width = dimension.ratio("1:1")
	}

	/**
	 * Lets the object itself be passed directly as a constrainAs block.
	 */
	override fun invoke(constrainAs: ConstrainScope) {
		applyEndConstraints(constrainAs)
	}
}
