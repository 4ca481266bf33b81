/*
 * Robolectric tests for the options screen's actions: setting the phone ringtone, notification,
 * alarm and contact ringtone, toggling a favourite, the rate dialog, and the toasts for no network
 * and failed downloads. Each test changes the "Power Chords" row in the database, launches
 * MainActivity and opens that row's options screen. Results are read from RingtoneManager's
 * defaults, the MediaStore and contacts providers registered on the content resolver, the latest
 * toast, and the row itself through a LiveData of the dao. Downloads fetch fixed bytes from a
 * local HTTP server started with each test instance and stopped in tearDown.
 */
package com.lannolin.bestringtonesfreedownload

import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.ContactsContract.Contacts
import android.provider.MediaStore
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.model.Ringtone
import app.permission.UserAction
import app.ringtone.AppPrefs
import com.lannolin.bestringtonesfreedownload.TestMedia.until
import com.lannolin.bestringtonesfreedownload.data.RingtonesDB
import host.ContactsProvider
import host.HttpDownloadManager
import host.MediaStoreAudioProvider
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.FileNotFoundException
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** The options screen's actions, run through MainActivity on the catalogue database and the host stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HttpDownloadManager::class])
class OptionsActionsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<BaseApplication>()
    private val name = "Power Chords"
    private lateinit var activity: MainActivity
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Not real audio: these bytes are only compared byte for byte with what ends up in the
     * MediaStore.
     */
    private val tone = "ID3 tone bytes".toByteArray()
    private val server = TestMedia.serve("/tone.mp3") { tone }
    /**
     * The dao is taken from the application's database when the test instance is built, before any
     * activity starts.
     */
    private val dao = RingtonesDB.getDatabase(app)!!.getRingtoneDao()
    /**
     * The empty forever-observer keeps the LiveData active without a lifecycle owner, so
     * rows.value follows the table.
     */
    private val rows = dao.getAll().apply { observeForever { } }

    @Before fun setUp() {
        // Registers the audio provider under the "media" authority, so inserts and reads on
        // MediaStore audio uris reach it.
        Robolectric.setupContentProvider(MediaStoreAudioProvider::class.java, "media")
        // as on a device, an unset (empty) location cannot be opened
        shadowOf(app.contentResolver).registerInputStreamSupplier(Uri.EMPTY) { throw FileNotFoundException("No content provider") }
        // AppPrefs keeps the preferences of the first test's application
        (AppPrefs::class.java.getDeclaredMethod("preferences").apply { isAccessible = true }.invoke(AppPrefs) as SharedPreferences)
            .edit().clear().commit()
    }

    @After fun tearDown() {
        // This is null when a test ends before openOptions has launched the activity.
        scenario?.close()
        server.stop(0)
        // not closed: a live query still on its way would fail in the next test (see TestMedia.cleanUp)
        TestMedia.forgetDatabase()
    }

    /**
     * Moves the main looper's clock forward by ms milliseconds and runs the tasks that fall due in
     * that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Throws while rows has not loaded yet or the row is missing, so callers wait first.
     */
    private fun row() = rows.value!!.first { it.fileName == name }

    /** Changes the catalogue row before the app starts, then opens its options screen. */
    private fun openOptions(change: (Ringtone) -> Ringtone) {
        // The row must be loaded before change() can be applied to it.
        until { rows.value?.firstOrNull { it.fileName == name } }
        // Room rejects database work on the main thread, so the update runs on its own thread. The
        // join makes sure the change is stored before the app launches and reads it.
        Thread { dao.updateAll(arrayOf(change(row()))) }.apply { start(); join() }
        // The activity is kept for getString and shadow calls later in the test.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        until { rule.onAllNodes(hasText(name) and hasClickAction()).fetchSemanticsNodes().firstOrNull() }
        rule.onNode(hasText(name) and hasClickAction()).performClick()
    }

    /**
     * The label is a string resource id. Requiring a click action picks the action's node rather
     * than a plain text node.
     */
    private fun action(label: Int) = rule.onNode(hasText(activity.getString(label)) and hasClickAction()).performClick()

    /**
     * Only the latest toast is compared; earlier toasts are not checked.
     */
    private fun toast(text: Int) = assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast())

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /** An audio file already in the MediaStore. */
    private fun stored() = app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, "own.mp3"); put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
    })!!.also { uri -> app.contentResolver.openOutputStream(uri)!!.use { it.write(tone) } }.toString()

    /**
     * Reads one column of the first row. The result of moveToFirst is ignored, so an empty cursor
     * fails at getString.
     */
    private fun column(uri: Uri, column: String) =
        app.contentResolver.query(uri, arrayOf(column), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }

    /**
     * Sets this app's WRITE_SETTINGS app-op mode. ERRORED makes the settings unwritable, so the
     * action opens the manage screen, and ALLOWED is the user's grant.
     */
    private fun writeSettings(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, mode)

    /**
     * Downloads the catalogue ringtone from the local server while the database is busy for a second, so that the
     * download completes before its id is written into the row; grants WRITE_SETTINGS on its screen; the default's uri.
     */
    private fun downloadAndSet(label: Int, code: Int, type: Int, folder: String): Uri {
        openOptions { it.copy(locationOriginal = url("/tone.mp3")) }
        writeSettings(AppOpsManager.MODE_ERRORED)
        val busy = CountDownLatch(1)
        // The transaction holds the database for a second on another thread. The latch ensures it
        // has started before the action is clicked.
        Thread { RingtonesDB.getDatabase(app)!!.runInTransaction { busy.countDown(); Thread.sleep(1000) } }.start()
        busy.await()
        action(label)
        // The settings screen is started for a result, possibly after other asynchronous work, so
        // the test waits for it.
        val screen = until { shadowOf(activity).nextStartedActivityForResult }
        // The request code is the caller's value, for example 7 for the phone ringtone and 6 for
        // the notification.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS to code, screen.intent.action to screen.requestCode)
        writeSettings(AppOpsManager.MODE_ALLOWED)
        // The result is a cancel, yet completion is expected, since the app-op was allowed just
        // before.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null)
        toast(R.string.complete)
        val uri = RingtoneManager.getActualDefaultRingtoneUri(app, type)
        // Example: for the phone ringtone, the file sits under "Ringtones/<package>/".
        assertEquals("$folder/${app.packageName}/", column(uri, MediaStore.MediaColumns.RELATIVE_PATH))
        assertArrayEquals(tone, app.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
        return uri
    }

    @Test fun phoneRingtoneIsDownloadedIntoMediaStoreAndSet() {
        val uri = downloadAndSet(R.string.set_as_ringtone, 7, RingtoneManager.TYPE_RINGTONE, "Ringtones")
        // The row's uri is written only after the busy transaction ends, so it is awaited rather
        // than asserted.
        until { row().takeIf { it.locationFileSystemRingtone == uri.toString() } }
    }

    @Test fun notificationIsDownloadedIntoMediaStoreAndSet() {
        val uri = downloadAndSet(R.string.set_as_notification, 6, RingtoneManager.TYPE_NOTIFICATION, "Notifications")
        until { row().takeIf { it.locationFileSystemNotification == uri.toString() } }
    }

    @Test fun twoDownloadsAtOnceKeepTheirOwnNames() {
        openOptions { it.copy(locationOriginal = url("/tone.mp3")) }
        // The second row gets the same url, so its file name can only come from the row, not from
        // the download path.
        val other = rows.value!!.first { it.fileName == "Atari Remix" }.copy(locationOriginal = url("/tone.mp3"))
        // the second starts before the first has completed
        scenario!!.onActivity {
            // Both calls run in one main-thread block, so the second download starts before the
            // first completes.
            it.handleDownloadRequest(null, UserAction.NOTIFICATION, row())
            it.handleDownloadRequest(null, UserAction.NOTIFICATION, other)
        }
        // Waits until the provider holds exactly two rows; the list of names is null until then.
        val names = until {
            app.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!
                .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }.takeIf { it.size == 2 }
        }
        // Both files come from "/tone.mp3", yet each keeps its row's name, for example "Power
        // Chords.mp3".
        assertEquals(setOf("$name.mp3", "Atari Remix.mp3"), names.toSet())
    }

    @Test fun alarmUsesTheStoredAlarmCopy() {
        val copy = stored()
        // The alarm copy is already in the MediaStore, so no download is expected.
        openOptions { it.copy(locationFileSystemAlarm = copy) }
        action(R.string.set_as_alarm)
        // The default alarm must be exactly the stored uri, not a new copy.
        assertEquals(copy, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM).toString())
        toast(R.string.sound_added_to_alarm_list)
    }

    private fun grantRequested(code: Int) {
        // Holds the permissions and request code of the activity's latest permission request.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(code, asked.requestCode)
        // Grants the permissions in the shadow application first, so later permission checks in
        // the app pass.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // the system permission screen's answer, as the framework delivers it
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.requestedPermissions.size)))
    }

    @Test fun contactRingtoneIsCopiedAndWrittenAfterPick() {
        // The contacts provider is registered under "com.android.contacts" before the contact
        // "Ann" is inserted into it.
        Robolectric.setupContentProvider(ContactsProvider::class.java, "com.android.contacts")
        val contact = app.contentResolver.insert(Contacts.CONTENT_URI, ContentValues().apply { put(Contacts.DISPLAY_NAME, "Ann") })!!
        val copy = stored()
        openOptions { it.copy(locationFileSystem = copy) }
        action(R.string.set_as_contact_ringtone)
        // the local file is copied into Ringtones first, then READ_CONTACTS is asked
        until { shadowOf(activity).lastRequestedPermission }
        // The first request uses code 4; after a contact is picked, the next request uses code 8.
        grantRequested(4)
        var pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK to 1001, pick.intent.action to pick.requestCode)
        // Cancelling the pick must leave the contact without a custom ringtone.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertNull(column(contact, Contacts.CUSTOM_RINGTONE))

        // On the second try the pick screen is read at once, with no permission step before it,
        // since READ_CONTACTS was granted on the first try.
        action(R.string.set_as_contact_ringtone)
        pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(contact))
        grantRequested(8)
        // The contact's custom ringtone must be the same media-store copy the view model records
        // as the row's ringtone copy.
        val ringtoneCopy = activity.viewModel.selectedRingtone.value!!.locationFileSystemRingtone
        assertEquals(ringtoneCopy, column(contact, Contacts.CUSTOM_RINGTONE))
        assertEquals("Ringtones/${app.packageName}/", column(Uri.parse(ringtoneCopy), MediaStore.MediaColumns.RELATIVE_PATH))
        toast(R.string.complete)
    }

    @Test fun favouriteTogglesOnAndOff() {
        openOptions { it }
        action(R.string.set_as_favorite)
        // Waits until both the stored row and the view model's selected ringtone show the
        // favourite. The second click must clear both.
        until { row().takeIf { it.isFavorite && activity.viewModel.selectedRingtone.value!!.isFavorite } }
        action(R.string.set_as_favorite)
        until { row().takeIf { !it.isFavorite && !activity.viewModel.selectedRingtone.value!!.isFavorite } }
    }

    /** Sets the alarm from a stored copy and waits for the rate dialog that follows the success toast. */
    private fun alarmThenRateDialog() {
        val copy = stored()
        openOptions { it.copy(locationFileSystemAlarm = copy) }
        action(R.string.set_as_alarm)
        // Moves the main looper's clock 2.1 s past the success toast so that delayed main-thread
        // work runs.
        idle(2100)
        until { rule.onAllNodes(hasContentDescription("thumb_up")).fetchSemanticsNodes().firstOrNull() }
    }

    /**
     * takeIf yields true only once no thumb_up node is left, and null before that, so the wait
     * continues while the dialog shows.
     */
    private fun dialogGone() = until { rule.onAllNodes(hasContentDescription("thumb_up")).fetchSemanticsNodes().isEmpty().takeIf { it } }

    @Test fun rateAnswerOpensStorePage() {
        alarmThenRateDialog()
        rule.onNode(hasContentDescription("thumb_up") and hasClickAction()).performClick()
        dialogGone()
        // Thumb up marks the app as rated and opens the store page for this package.
        assertTrue(AppPrefs.isAppRated())
        val store = shadowOf(activity).nextStartedActivity
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", store.dataString)
    }

    @Test fun noAnswerMarksRatedWithoutStore() {
        alarmThenRateDialog()
        rule.onNode(hasContentDescription("thumb_down") and hasClickAction()).performClick()
        dialogGone()
        assertTrue(AppPrefs.isAppRated())
        // Thumb down also marks the app as rated, but starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test fun notNowMarksNothingAndDialogShowsOnce() {
        alarmThenRateDialog()
        // below the fold of Robolectric's small default screen, so clicked through its semantics action
        rule.onNode(hasText(activity.getString(R.string.not_now)) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        dialogGone()
        assertFalse(AppPrefs.isAppRated())
        action(R.string.set_as_alarm)
        idle(2100)
        // After "not now", a second successful alarm and the same 2.1 s wait bring no dialog.
        assertTrue(rule.onAllNodes(hasContentDescription("thumb_up")).fetchSemanticsNodes().isEmpty())
    }

    @Test fun noNetworkAndFailedDownloadShowToasts() {
        openOptions { it.copy(locationOriginal = url("/missing.mp3")) }
        // The current network is kept so it can be restored for the second attempt.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // With no active network, the toast is checked right away, so the app must report it
        // without waiting for anything.
        cm.setActiveNetworkInfo(null)
        action(R.string.set_as_ringtone)
        toast(R.string.checkinternet)
        cm.setActiveNetworkInfo(network)
        action(R.string.set_as_ringtone)
        // The server was not set up for "/missing.mp3", so this download fails. The error toast
        // comes asynchronously and is awaited.
        until { ShadowToast.getTextOfLatestToast().takeIf { it == activity.getString(R.string.error_msg) } }
    }
}
