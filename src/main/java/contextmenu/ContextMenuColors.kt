/*
 * Value class for the five colors of a context menu, covering background, normal and disabled
 * text, and icons. Two instances are equal only when all five colors match. hashCode combines the
 * colors in declaration order with the multiplier 31, so it stays consistent with equals.
 */
package contextmenu

import androidx.compose.ui.graphics.Color

class ContextMenuColors(
  val backgroundColor: Color,
  val textColor: Color,
  val iconColor: Color,
  val disabledTextColor: Color,
  val disabledIconColor: Color,
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other !is ContextMenuColors) return false

    if (backgroundColor != other.backgroundColor) return false
    if (textColor != other.textColor) return false
    if (iconColor != other.iconColor) return false
    if (disabledTextColor != other.disabledTextColor) return false
    if (disabledIconColor != other.disabledIconColor) return false

    return true
  }

  override fun hashCode(): Int {
    // Field order matters: swapping textColor and iconColor usually changes the hash even though
    // the same colors are present.
    var result = backgroundColor.hashCode()
    result = 31 * result + textColor.hashCode()
    result = 31 * result + iconColor.hashCode()
    result = 31 * result + disabledTextColor.hashCode()
    result = 31 * result + disabledIconColor.hashCode()
    return result
  }

  override fun toString(): String {
    return "ContextMenuColors(" +
      "backgroundColor=$backgroundColor, " +
      "textColor=$textColor, " +
      "iconColor=$iconColor, " +
      "disabledTextColor=$disabledTextColor, " +
      "disabledIconColor=$disabledIconColor" +
      ")"
  }
}
