package app.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Puts the item between topAnchor and bottomAnchor with no margins, and links two more anchors to
 * the parent.
 */
internal class BottomConstraint(
	private val topAnchor: ConstrainedLayoutReference, private val bottomAnchor: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
	fun applyBottomConstraints(constrainAs: ConstrainScope) {
		constrainAs.start.linkTo(topAnchor.end)
		constrainAs.end.linkTo(bottomAnchor.start)
		constrainAs.top.linkTo(constrainAs.parent.top)
		constrainAs.bottom.linkTo(constrainAs.parent.bottom)
	}

	override fun invoke(constrainAs: ConstrainScope) {
		applyBottomConstraints(constrainAs)
	}
}
