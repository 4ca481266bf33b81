package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ads.renderAd
import app.model.Ringtone
import app.ringtone.download.RingtonePlayerViewModel

/**
 * Lists ringtones from viewModel in a scrolling column with ad rows mixed in and an optional
 * header button. Omitted arguments take their defaults: Modifier for modifier, a filter that keeps
 * every ringtone, and no header.
 */
@Composable
fun RingtoneList(
    viewModel: RingtonePlayerViewModel,
    modifier: Modifier = Modifier,
    onRingtoneDetailsClick: (Ringtone) -> Unit,
    onRingtonePlayPauseClick: (Ringtone) -> Unit,
    // The default filter keeps every ringtone, so filtered then equals the full list.
    filter: (Ringtone) -> Boolean = { alwaysTrue(it) },
    header: (() -> Unit)? = null
) {
    val listState: LazyListState = rememberLazyListState()
    val ringtones = listValue(viewModel.ringtones.observeAsState())
    // A null ringtone list stays null here rather than becoming empty.
    val filtered = ringtones?.filter { filter(it) }

    // Box filling the available space
    Box(modifier.fillMaxSize()) {
        val cornerRadius = 16f
        val shape = RoundedCornerShape(bottomStart = cornerRadius.dp, bottomEnd = cornerRadius.dp)
        val surfaceModifier = Modifier.fillMaxSize().padding(bottom = 8.dp)
        val surfaceColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)

        // Ringtone list
        Surface(surfaceModifier, shape = shape, color = surfaceColor) {
            val columnModifier = modifier.background(Color.Transparent)
            val contentPadding = PaddingValues(horizontal = 8.dp, vertical = 12.dp)
            LazyColumn(columnModifier, state = listState, contentPadding = contentPadding) {
                listContent(filtered, onRingtonePlayPauseClick, onRingtoneDetailsClick, this)
            }
        }

        // The button at Alignment.BottomEnd appears only when a header is given. The default leaves it
        // out.
        if (header != null) {
            val fabModifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)
            val fabColor = MaterialTheme.colorScheme.secondary
            FloatingActionButton(
                onClick = header,
                modifier = fabModifier,
                shape = MaterialTheme.shapes.small.copy(all = CornerSize(50)),
                containerColor = fabColor,
                content = RingtoneComposables.iconContent
            )
        }
    }
}

private fun listContent(
    list: List<Ringtone>?,
    onRingtonePlayPauseClick: (Ringtone) -> Unit,
    onRingtoneDetailsClick: (Ringtone) -> Unit,
    lazyListScope: LazyListScope
) {
    // A null or empty list adds no rows. The footer is always added after them, so the column is
    // never empty.
    if (list != null && !list.isEmpty()) {
        lazyListScope.itemsIndexed(list) { index, ringtone ->
            // A native ad every 8 rows, starting at row 3
            if ((index - 3) % 8 == 0) {
                // The id embeds the index, for example "native_ad_index_11", so each ad slot gets
                // its own id.
                renderAd("native_ad_index_$index")
            }
            RingtoneCard(ringtone, onRingtonePlayPauseClick, onRingtoneDetailsClick)
        }
    }
    lazyListScope.item(content = RingtoneComposables.itemContent)
}

private fun alwaysTrue(ringtone: Ringtone): Boolean = true

private fun listValue(state: State<List<Ringtone>?>): List<Ringtone>? = state.value
