/*
 * Pins a child to its ConstraintLayout parent's start edge as a square: start, top and bottom each
 * sit 4 dp inside the parent, the height stretches between the top and bottom links, and the 1:1
 * ratio makes the width equal that height.
 */
package app.ui

import androidx.compose.ui.unit.dp

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.VerticalAnchorable

internal object StartConstraint : (ConstrainScope) -> Unit {
	fun applyStartConstraints(constrainAs: ConstrainScope) {
		val start: VerticalAnchorable = constrainAs.start
		val parentStart: ConstraintLayoutBaseScope.VerticalAnchor = constrainAs.parent.start
		val margin = 4f
		start.linkTo(parentStart, margin.dp)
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
		applyStartConstraints(constrainAs)
	}
}
