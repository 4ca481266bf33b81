/*
 * Robolectric Compose tests that drive MainActivity's main screen over the real catalogue
 * database. They cover the list's first load and order, search by name and by category, the
 * list-mode menu's favourites view, the drawer's guide section, and a card's options screen. Each
 * test first waits for "Power Chords", because the list fills asynchronously. Nodes are found by
 * semantics (text plus click action, or a button role beside the "Menu" icon) rather than by view
 * ids. After each test the database is closed and its singleton cleared, so the next test's
 * application opens a new one.
 */
package com.lannolin.bestringtonesfreedownload

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ringtone.download.RingtonePlayerViewModel
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertHasClickAction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.lannolin.bestringtonesfreedownload.data.RingtonesDB
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The jobs of the main screen, run through MainActivity on the real catalogue database. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The app's name is also the name of its own category, which is shown on each of that
     * category's cards.
     */
    private val best get() = rule.activity.getString(R.string.app_name)

    @After fun forgetDatabase() {
        RingtonesDB.getDatabase(rule.activity)?.close()
        // Setting the static field "instance" to null (the receiver is null for a static field)
        // stops the next test from getting back this closed database.
        RingtonesDB::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Waits until nodes with this text are there (or, with present = false, gone). */
    private fun waitText(text: String, present: Boolean = true, substring: Boolean = false) = rule.waitUntil(20_000) {
        // Polls for up to 20 s. Comparing isNotEmpty() with present lets one helper wait both for
        // nodes to appear and for them to go. The substring flag is passed through to the text
        // match.
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() == present
    }

    /**
     * Walks the view tree recursively and collects the text of every TextView. Views that are
     * neither a TextView nor a ViewGroup add nothing. This is needed because those rows are not in
     * the Compose semantics tree.
     */
    private fun textViews(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { textViews(g.getChildAt(it)) } }.orEmpty()

    /**
     * Matches the card itself: a clickable node whose merged text includes the name, not the bare
     * text node inside it.
     */
    private fun card(name: String) = rule.onNode(hasText(name) and hasClickAction())

    /** The top bar's icon buttons right of the title: 0 = search, 1 = list mode. */
    private fun topBarButton(index: Int) = rule.onAllNodes(
        SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasAnySibling(hasContentDescription("Menu"))
    )[index]

    @Test fun launchShowsCatalogueFromDatabase() {
        waitText("Power Chords")
        card("Power Chords").assertIsDisplayed()
        // the app's own category is sorted first; each card shows its category
        rule.onNode(hasText("Power Chords") and hasText(best)).assertIsDisplayed()
        rule.onNode(hasText("Atari Remix") and hasText(best)).assertIsDisplayed()
        // the list's view model orders the category by catalogue position, the latest first
        val vm = rule.runOnIdle { ViewModelProvider(rule.activity.viewModel.appNavController!!.currentBackStackEntry!!)[RingtonePlayerViewModel::class.java] }
        // Example: the first 25 rows of the app's category have ids 50, 49, … 26. takeWhile stops
        // at the first row of another category. runOnIdle fetches the view model on the main
        // thread and returns it.
        assertEquals((50 downTo 26).toList(), vm.ringtones.value!!.takeWhile { it.categoryName == best }.map { it.id })
    }

    @Test fun searchNarrowsByNameAndByCategory() {
        waitText("Power Chords")
        // Opens search, which gives the text field that the next line fills.
        topBarButton(0).performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("atari")
        // With "atari" typed, the name filter removes "Power Chords" while "Atari Remix" stays.
        waitText("Power Chords", present = false)
        card("Atari Remix").assertIsDisplayed()

        // "Annoying" is part of a category's name, so that category's cards show. No clickable
        // node carries the app's category any more, which shows the filter also works on category.
        rule.onNode(hasSetTextAction()).performTextReplacement("Annoying")
        waitText("Annoying Ringtones")
        rule.onAllNodes(hasText("Annoying Ringtones") and hasClickAction())[0].assertIsDisplayed()
        assertEquals(0, rule.onAllNodes(hasText(best) and hasClickAction()).fetchSemanticsNodes().size)
    }

    @Test fun listModeMenuSwitchesToFavouritesAndBackLeavesIt() {
        waitText("Power Chords")
        // mark one favourite on its options screen, then return to the list
        card("Atari Remix").performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.set_as_favorite)).performClick()
        // Back is pressed on the main thread, from the options screen to the list.
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitText("Power Chords")

        topBarButton(1).performClick()
        // Picks the second clickable entry of the popup menu by position. The next lines expect
        // only the favourite to remain.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))[1].performClick()
        waitText("Power Chords", present = false)
        card("Atari Remix").assertIsDisplayed()

        // Back from the favourites view returns to the full list rather than leaving the activity.
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitText("Power Chords")
    }

    @Test fun drawerOpensInfoMenuAndGuideExpands() {
        waitText("Power Chords")
        val guide = rule.activity.getString(R.string.alarm_sounds_title_guide)
        rule.onNodeWithContentDescription("Menu").performClick()
        // The guide entry in the drawer must be displayed before it is clicked to expand its
        // section.
        rule.onNodeWithText(guide).assertIsDisplayed().performClick()
        // the section's rows are classic TextViews
        rule.waitUntil(5_000) { textViews(rule.activity.window.decorView).any { "clock app" in it } }
    }

    @Test fun cardOpensOptionsWithEightActions() {
        waitText("Power Chords")
        card("Power Chords").performClick()
        // Each of the eight labels must be on a clickable node of the options screen.
        listOf(
            R.string.set_as_ringtone, R.string.set_as_contact_ringtone, R.string.set_as_notification,
            R.string.set_as_alarm, R.string.set_timer, R.string.set_as_widget, R.string.set_as_favorite,
            R.string.edit_ringtone,
        ).forEach { rule.onNodeWithText(rule.activity.getString(it)).assertHasClickAction() }
        // the top bar shows the ringtone's name
        rule.onNode(hasText("Power Chords") and hasAnySibling(hasContentDescription("Menu"))).assertIsDisplayed()
    }
}
