package app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances for the more-apps card and its preview.
internal object MoreAppsComposables {
    /**
     * Takes the receiving ColumnScope first, then the composer and an Int, matching the receiver
     * of MoreAppsCardContent.content.
     */
    val moreAppsCard: (ColumnScope, Composer, Int) -> Any? =
        composableLambdaInstance(-1948821136, false, MoreAppsCardContent.content)

    val previewLambda: (Composer, Int) -> Any? =
        composableLambdaInstance(1938083141, false, MoreAppsPreviewContent.content)
}
