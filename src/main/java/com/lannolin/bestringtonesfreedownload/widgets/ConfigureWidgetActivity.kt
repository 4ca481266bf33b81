/*
 * Lets the user pick a ringtone for a home-screen widget and then sets up that widget to play it.
 * onCreate shows the ringtone list, reads the widget id from the launching intent and reports a
 * cancelled result up front. When a ringtone is clicked, onRingtoneClick saves its resolved URI,
 * switches the result to OK and binds a broadcast to MediaPlayerReceiver onto the widget's layout.
 * It then closes the activity.
 */
package com.lannolin.bestringtonesfreedownload.widgets

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import app.model.Ringtone
import app.permission.ViewModelLifecycleEffect
import app.ringtone.AppPrefs
import app.ringtone.download.RingtonePlayerViewModel
import app.ui.RingtoneList
import app.theme.AppTheme
import com.lannolin.bestringtonesfreedownload.MediaPlayerReceiver
import com.lannolin.bestringtonesfreedownload.R
import com.lannolin.bestringtonesfreedownload.data.hasAnyLocation
import com.lannolin.bestringtonesfreedownload.data.resolveExistingUri

class ConfigureWidgetActivity : AppCompatActivity() {

    /**
     * Stays invalid until onCreate reads the id from the launching intent. onRingtoneClick uses it
     * for the result, the broadcast extra, the pending-intent request code and the widget update.
     */
    private var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Null until onCreate builds it, so both setResult calls depend on onCreate having run first.
     */
    private var resultIntent: Intent? = null
    private val viewModel: RingtonePlayerViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            AppTheme {
                val context = LocalContext.current
                // This compose-scoped instance, built with the current context, is the one the
                // list and its play button use.
                val viewModel: RingtonePlayerViewModel = viewModel { RingtonePlayerViewModel(context) }
                ViewModelLifecycleEffect(viewModel, context)
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    RingtoneList(
                        viewModel = viewModel,
                        onRingtoneDetailsClick = this::onRingtoneClick,
                        onRingtonePlayPauseClick = viewModel::play,
                        // Only ringtones that resolve to an existing file can be picked
                        filter = { it.hasAnyLocation() && it.resolveExistingUri(this) != null }
                    )
                }
            }
        }

        // Get the appWidgetId from the intent
        appWidgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // Prepare the resultIntent
        resultIntent = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }

        // Cancelled is the default result, so backing out without a pick tells the host not to add
        // the widget. onRingtoneClick only changes it to OK once a URI resolves.
        setResult(Activity.RESULT_CANCELED, resultIntent)
    }

    private fun onRingtoneClick(ringtone: Ringtone) {
        viewModel.setActive(true)
        val existingRingtoneUri = ringtone.resolveExistingUri(this)

        if (existingRingtoneUri != null) {
            AppPrefs.saveWidgetRingtone(existingRingtoneUri, this)
            // Reached only when the ringtone maps to an existing file. The widget is still updated
            // and the activity closed on either branch.
            setResult(Activity.RESULT_OK, resultIntent)
        }

        // Update the widget
        // Get the appWidgetManager
        val widgetManager = AppWidgetManager.getInstance(applicationContext)
        // Create an intent that plays the ringtone when the widget is clicked
        val playClickIntent = Intent(this, MediaPlayerReceiver::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra("extraRingtoneUri", "$existingRingtoneUri")
            action = "actionPlay"
        }

        // Using appWidgetId as the request code gives each widget instance its own pending intent.
        // FLAG_CANCEL_CURRENT drops an earlier one for the same widget, so a re-configured widget
        // gets the new URI extra instead of the old one.
        val playBackPendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            appWidgetId,
            playClickIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Set the pending intent onto the widget layout
        val remoteViews =
            RemoteViews(packageName, R.layout.layout_widget).apply {
                // The whole widget root is clickable, so a tap anywhere on it sends the play
                // broadcast.
                setOnClickPendingIntent(R.id.widgetLayout, playBackPendingIntent)
            }

        widgetManager?.updateAppWidget(appWidgetId, remoteViews)

        // Finish the activity after the widget is updated
        finish()
    }
}
