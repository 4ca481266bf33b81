/*
 * Holds the rate dialog's composable bodies as singleton lambda instances, so every dialog reuses
 * the same objects. Callers invoke them directly with the current Composer and an Int argument.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the rate dialog and its preview.
internal object RateDialogComposables {
    /**
     * Drawn inside the POSITIVE button of RateDialogContent.
     */
    val thumbUpIcon: (Composer, Int) -> Any? =
        composableLambdaInstance(1619477313, false, ThumbUpIconContent.content)

    /**
     * Drawn inside the NEGATIVE button of RateDialogContent.
     */
    val thumbDownIcon: (Composer, Int) -> Any? =
        composableLambdaInstance(-1364716438, false, ThumbDownIconContent.content)

    /**
     * Takes a RowScope first because the wrapped content is a RowScope extension.
     */
    val notNowButton: (RowScope, Composer, Int) -> Any? =
        composableLambdaInstance(-1340514778, false, NotNowButtonContent.content)

    val previewDialog: (Composer, Int) -> Any? =
        composableLambdaInstance(-1728983909, false, RateDialogPreviewContent.content)
}
