package app.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Puts the item between startAnchor and endAnchor with no margins, and links two more anchors to
 * the parent.
 */
internal class BetweenAnchorsConstraint(
	private val startAnchor: ConstrainedLayoutReference, private val endAnchor: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
	fun applyBetweenAnchors(constrainAs: ConstrainScope) {
		constrainAs.start.linkTo(startAnchor.end)
		constrainAs.end.linkTo(endAnchor.start)
		constrainAs.top.linkTo(constrainAs.parent.top)
		constrainAs.bottom.linkTo(constrainAs.parent.bottom)
	}

	override fun invoke(constrainAs: ConstrainScope) {
		applyBetweenAnchors(constrainAs)
	}
}
