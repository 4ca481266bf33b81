/*
 * Draws a pill-shaped time control: a minus button at the start, the time text between and a plus
 * button at the end, all placed by ConstraintLayout. Clicks reach callers through remembered
 * wrappers, so a null startAction leaves the minus button doing nothing when clicked.
 */
package app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import androidx.constraintlayout.compose.ConstraintLayout

@Composable
fun CircleIconButton(
	icon: ImageVector,
	onClick: () -> Unit,
	modifier: Modifier = Modifier
) {
	val theme = MaterialTheme.colorScheme
	// Same border, drawn with a gradient of the theme colour
	val border: BorderStroke = ButtonDefaults.outlinedButtonBorder.copy(
		brush = Brush.linearGradient(
			listOf(theme.primary, theme.primary)
		)
	)
	// A transparent container and zero content padding leave only the primary-tinted icon inside
	// the circular outline, so padding never squeezes the icon in a small button.
	OutlinedButton(
		onClick = onClick,
		modifier = modifier,
		shape = CircleShape,
		colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.Transparent),
		border = border,
		contentPadding = PaddingValues(0.dp)
	) {
		Icon(icon, "", tint = theme.primary)
	}
}

@Composable
fun TimeConstraintLayout(
	modifier: Modifier = Modifier,
	time: String? = "00:00:00",
	startAction: (() -> Unit)? = null,
	endAction: (() -> Unit)? = null
) {
	// The control takes 60% of the available height, and RoundedCornerShape(50) means 50 percent
	// corners, so the 1 dp primary border forms a pill with half-circle ends.
	val layoutModifier: Modifier = modifier
		.background(Color.Transparent)
		.fillMaxHeight(0.6f)
		.border(BorderStroke(1.dp, MaterialTheme.colorScheme.primary), RoundedCornerShape(50))
	ConstraintLayout(layoutModifier) {
		val (startRef, textRef, endRef) = createRefs()
		// startAction is the remember key: only when it changes, or
		// on the first run, is a new wrapper stored, so the click lambda stays stable.
		val startClick = remember(startAction) { NullableAction(startAction) }
		// StartConstraint's 1:1 ratio ties the button's width to the height it fills, keeping it
		// square.
		CircleIconButton(Icons.Filled.Remove, startClick, Modifier.constrainAs(startRef, StartConstraint))
		// A null time, even when passed explicitly, falls back to "00:00:00".
		val text = time ?: "00:00:00"
		// Keyed on both refs, so the constraint object is rebuilt only if a ref changes.
		val textConstraint = remember(startRef, endRef) { BetweenAnchorsConstraint(startRef, endRef) }
		Text(
			text,
			Modifier
				.padding(horizontal = 4.dp)
				.constrainAs(textRef, textConstraint),
			color = MaterialTheme.colorScheme.primary,
			fontSize = getTextSize(),
			fontWeight = FontWeight.Black,
			textAlign = TextAlign.Center
		)
		// As with startClick, endAction is the key, so the end button keeps the same click object
		// until the callback changes.
		val endClick = remember(endAction) { NullableEndAction(endAction) }
		CircleIconButton(Icons.Filled.Add, endClick, Modifier.constrainAs(endRef, EndConstraint))
	}
}
