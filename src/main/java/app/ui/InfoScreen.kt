/*
 * Builds an information screen: a colored app header above a scrolling list of seven tappable
 * sections. InfoScreen stacks AppHeader over InfoScreenBody, which passes the list from
 * createSections into SectionList. SectionList keeps one collapsed flag per section and draws each
 * header with InfoItemRow. What a tap does depends only on the header's position, so the order in
 * createSections must match the index cases in SectionList.
 */
package app.ui

import android.app.Activity
import android.util.Log
import android.view.Gravity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.outlined.Face
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lannolin.bestringtonesfreedownload.R

import app.ringtone.MediaHelper

import privacy.PrivacyHelper

@Composable
fun InfoScreen(activity: Activity) {
    Column(
        modifier = Modifier
    ) {
        AppHeader()
        // The weight makes the list take all the height left under the header, so only the list
        // scrolls.
        InfoScreenBody(activity, modifier = Modifier.weight(1f))
    }
}

@Composable
fun AppHeader() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primary)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.drawable.app_icon),
            contentDescription = "",
            modifier = Modifier.size(70.dp)
        )

        Text(
            text = stringResource(R.string.app_name),
            fontSize = 20.sp,
            color = MaterialTheme.colorScheme.onPrimary
        )

        Text(
            text = "v3.1",
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onPrimary
        )

    }
    // The 2dp spacer leaves a thin gap between the colored header and the first section row.
    Spacer(modifier = Modifier.height(2.dp))
}

@Composable
fun SectionTitle(title: String =  "test") {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
    ) {
        // Child rows of an expanded section are drawn through LinkText with 16dp padding, primary
        // color and start alignment.
        LinkText(modifier = Modifier.padding(16.dp), title,
            textColor = MaterialTheme.colorScheme.primary, textAlign = Gravity.START)
    }
}

@Composable
fun SectionList(activity: Activity, sections: List<CollapsableSection>, modifier: Modifier = Modifier) {

    // Holds one flag per section, all starting as collapsed. For seven sections this is seven true
    // values; tapping index 1 sets it to false and its single row appears. Because the state is
    // remembered with sections as the key, a list that compares unequal builds fresh flags and
    // collapses everything again.
    val collapsedState = remember(sections) { sections.map { true }.toMutableStateList() }
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current

    LazyColumn(modifier = modifier) {

        // Each section adds a header item and, when expanded, its child rows, so one LazyColumn
        // holds headers and rows together.
        sections.forEachIndexed { index, section ->
            item(key = "header_$index") {
                // Reading the flag from the snapshot state list here is what redraws the header
                // arrow and divider when the flag flips.
                val isSectionCollapsed = collapsedState[index]
                InfoItemRow(section, isSectionCollapsed) {
                    when {
                        // The first three sections expand and collapse; the others are actions
                        index in 0 until 3 -> {
                            collapsedState[index] = !collapsedState[index]
                        }
                        // Indices 3 to 6 depend on the order in createSections; moving a section
                        // there changes what its tap does, and any index past 6 does nothing.
                        index == 3 -> {
                            uriHandler.openUri("https://apps.example/privacy-policy/")
                        }
                        index == 4 -> {
                            // Any error passed back from the consent flow is only logged; the
                            // screen itself does not change.
                            PrivacyHelper.reLaunchConsent(activity) { error ->
                                error?.let { Log.d("JANE", it.message) }
                            }
                        }
                        index == 5 -> {
                            uriHandler.openUri("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")
                        }
                        index == 6 -> {
                            // The shared text is the share template filled with the app name and
                            // the package name.
                            MediaHelper.shareText( context.getString(R.string.share_template, context.getString(R.string.app_name), context.packageName), context)
                        }

                    }

                }

            }
            // Indices 3 to 6 never toggle, so their flags stay true and they never add child rows.
            if (!collapsedState[index]) {
                // Add the child rows if the section is not collapsed
                items(section.rows) { row ->
                    SectionTitle(row)
                }
            }
        }
    }
}


@Composable
fun InfoScreenBody(activity: Activity, modifier: Modifier = Modifier) {
    // createSections is called on every recomposition, so the list it returns acts as the remember
    // key in SectionList.
    SectionList(activity, createSections(), modifier)
}

@Composable
fun InfoItemRow(
    dataItem: CollapsableSection,
    sectionCollapsed: Boolean,
    onItemClick: () -> Unit
) {

    Row(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surface)
            .clickable { onItemClick() }
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Sections without an icon get a 44dp spacer, matching a default 24dp icon plus 10dp
        // padding on each side, so titles stay lined up.
        if (dataItem.icon != null) {
            Icon(
                imageVector = dataItem.icon,
                contentDescription = "",
                modifier = Modifier.padding(horizontal = 10.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        } else {
            Spacer(modifier = Modifier.width(44.dp))
        }

        Text(
            text = dataItem.title,
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 10.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp
        )

        // The trailing arrow encodes the section type: right for an action with no rows, up while
        // collapsed and down while expanded.
        Icon(
            imageVector = if (dataItem.rows.isEmpty()) {
                Icons.Default.KeyboardArrowRight
            } else if (sectionCollapsed) {
                Icons.Default.KeyboardArrowUp
            } else {
                Icons.Default.KeyboardArrowDown
            },
            contentDescription = "",
            modifier = Modifier.padding(horizontal = 10.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
    // The divider is drawn only under collapsed headers, so an expanded header runs straight into
    // its child rows.
    if (sectionCollapsed) {
        HorizontalDivider(thickness = 2.dp, color = Color.LightGray)
    }
}

/**
 * Marked composable because stringResource and ImageVector.vectorResource can only be read during
 * composition. The first three entries carry text rows and expand; the last four have empty row
 * lists and act as actions in SectionList.
 */
@Composable
fun createSections(): List<CollapsableSection> {
        return listOf(
            CollapsableSection(
                stringResource(R.string.alarm_sounds_title_guide),
                listOf(stringResource(R.string.alarm_sound_text_guide)),
                Icons.Outlined.Notifications
            ),
            CollapsableSection(
                stringResource(R.string.widget_title_guide),
                listOf(stringResource(R.string.widget_text_guide, stringResource(R.string.app_name))),
                Icons.Outlined.Settings
            ),
            CollapsableSection(
                stringResource(R.string.legal_notice),
                listOf(stringResource(R.string.legal_notice_1, stringResource(R.string.app_name)), stringResource(R.string.legal_notice_2)),
                Icons.Outlined.Info
            ),
            CollapsableSection(
                stringResource(R.string.privacy_policy),
                listOf(),
                icon = ImageVector.vectorResource(R.drawable.ic_policy)
            ),
            CollapsableSection(
                stringResource(R.string.privacy_options),
                listOf(),
                icon = ImageVector.vectorResource(R.drawable.ic_options)

            ),
            CollapsableSection(
                stringResource(R.string.moreapps),
                listOf(),
                Icons.Outlined.Face
            ),
            CollapsableSection(
                stringResource(R.string.share),
                listOf(),
                Icons.Outlined.Share
            )
        )
}
