package app.ui

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

// Centers the divider horizontally, filling the height minus a small margin, 1dp wide.
internal object CenterConstraints : (ConstrainScope) -> Unit {

    /**
     * Implementing the function type lets this single instance be passed directly as a constrainAs
     * block.
     */
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top, margin = 4.dp)
            bottom.linkTo(parent.bottom, margin = 4.dp)
            height = Dimension.fillToConstraints
            width = Dimension.value(1.dp)
        }
    }
}
