package app.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Data class, so equality and copy cover all four fields.
 */
data class CollapsableSection(val title: String, val rows: List<Any>, val icon: ImageVector?, val link: String?)
