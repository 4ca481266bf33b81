/*
 * Draws a zoom bar with a minus icon, a 1dp vertical divider and a plus icon, and calls onZoomOut
 * or onZoomIn when the matching icon is tapped. CenterConstraints centers the divider, and each
 * icon is linked between a bar edge and the divider, so the two icons sit on either side of the
 * center line. The black background comes before alpha, so it stays opaque while the border and
 * icons draw at half opacity.
 */
package app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

@Composable
fun ZoomControls(
    modifier: Modifier = Modifier,
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
) {
    // iconPadding is the horizontal gap on both sides of each icon, and buttonPadding is the
    // vertical inset from the bar's top and bottom.
    val iconPadding = 12.dp
    val buttonPadding = 4.dp
    ConstraintLayout(
        modifier = modifier
            .background(Color.Black)
            .alpha(0.5f)
            .border(BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface), RoundedCornerShape(50)),
    ) {
        val (iconZoomOut, divider, iconZoomIn) = createRefs()
        val zoomOutModifier = Modifier
            .clickable { onZoomOut() }
            .constrainAs(iconZoomOut) {
                start.linkTo(parent.start, iconPadding)
                // Linking the end to the divider's start keeps this icon on the left of the center
                // line.
                end.linkTo(divider.start, iconPadding)
                top.linkTo(parent.top, buttonPadding)
                bottom.linkTo(parent.bottom, buttonPadding)
                height = Dimension.fillToConstraints
                // Height fills the space between the insets, and the 1:1 ratio makes the width
                // match it: a 48dp-tall bar gives 40dp square icons.
                width = Dimension.ratio("1:1")
            }
        Icon(
            imageVector = Icons.Default.Remove,
            contentDescription = "",
            modifier = zoomOutModifier,
            tint = MaterialTheme.colorScheme.onSurface,
        )
        VerticalDivider(
            modifier = Modifier.constrainAs(divider, CenterConstraints),
            color = MaterialTheme.colorScheme.onSurface,
        )
        val iconZoomInModifier = Modifier
            .clickable { onZoomIn() }
            .constrainAs(iconZoomIn) {
                end.linkTo(parent.end, iconPadding)
                // This mirrors the zoom-out links, so the plus icon sits iconPadding right of the
                // divider and iconPadding left of the bar's end.
                start.linkTo(divider.end, iconPadding)
                top.linkTo(parent.top, buttonPadding)
                bottom.linkTo(parent.bottom, buttonPadding)
                height = Dimension.fillToConstraints
                width = Dimension.ratio("1:1")
            }
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "",
            modifier = iconZoomInModifier,
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}
