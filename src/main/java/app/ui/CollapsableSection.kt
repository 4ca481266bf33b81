package app.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Represents a section in a collapsible list with an icon, title, and associated rows.
 * Data class, so equality and copy cover all four fields.
 *
 * @property icon Icon shown before the title, or null to leave an empty space instead.
 * @property title The title of the section.
 * @property rows The list of rows (items) within the section.
 */
data class CollapsableSection(val title: String, val rows: List<String>, val icon: ImageVector?, val link: String? = null)
