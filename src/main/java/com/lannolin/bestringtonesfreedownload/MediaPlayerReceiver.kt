/*
 * Plays the ringtones that are tapped on home-screen widgets and keeps each widget's play/stop
 * icon in step with playback. onReceive copies the widget id and ringtone URI from the intent
 * extras into fields. The "actionPlay" action then goes through togglePlayback, while
 * "actionPlayTimer" stops anything that is playing and starts the given URI. One
 * MediaPlayerController in the companion object is shared by every receiver instance, and the URI
 * that is playing is saved in AppPrefs so a later broadcast can tell a repeat tap from a tap on
 * another ringtone.
 */
package com.lannolin.bestringtonesfreedownload

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource

import com.lannolin.bestringtonesfreedownload.widgets.RingtoneWidgetProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.ringtone.AppPrefs

import app.permission.MediaPlayerController

class MediaPlayerReceiver : BroadcastReceiver() {
    /**
     * Widget for setPlayImage and setStopImage. It stays 0 when the intent has no extras and
     * becomes INVALID_APPWIDGET_ID when the extras lack the id.
     */
    private var widgetId = 0
    private var ringtoneUri: String? = null

    companion object {
        /**
         * Kept in the companion object so every receiver instance reaches the same controller and
         * whatever it is playing.
         */
        private var player: MediaPlayerController = MediaPlayerController()
    }

    /**
     * Set first thing in onReceive; attachListener and every icon update read it, so none of them
     * may run before onReceive.
     */
    lateinit var context:Context

    private fun attachListener() {

        // A new listener is built for each playback, so its callbacks use the context and widgetId
        // of the receiver that started that playback.
        val listener = object : Player.Listener {
            // Override only the methods you need
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> {  // Handle idle state
                        Log.d("appdebug - MediaPlayerReceiver", "onPlaybackStateChanged: ExoPlayer.STATE_IDLE      -")
                    }
                    Player.STATE_BUFFERING -> {
                        Log.d("appdebug - MediaPlayerReceiver", "ExoPlayer.STATE_BUFFERING -")
                    }
                    Player.STATE_READY -> {
                        Log.d("appdebug - MediaPlayerReceiver", "ExoPlayer.STATE_READY     -")
                    }
                    // When the ringtone finishes, this widget shows the play icon again and the
                    // player is stopped and released.
                    Player.STATE_ENDED -> {  // Handle completed state
                       setPlayImage()
                        stopPlayer()
                        pausePlayback()
                        Log.d("appdebug - MediaPlayerReceiver", "ExoPlayer.STATE_ENDED     -")
                    }
                    else -> {
                        Log.d("appdebug - MediaPlayerReceiver", "UNKNOWN_STATE             -")
                    }
                }
            }

            // Only HTTP data-source failures go to Crashlytics: a response-code error as a new
            // Exception with its code and message, and other HTTP errors as their own cause when
            // it is non-null. Every error resets the icon to play.
            override fun onPlayerError(error: PlaybackException) {
                // Check if it's due to no network
                val cause = error.cause
                if (cause is HttpDataSource.HttpDataSourceException) {
                    // Log the error with additional context
                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        val responseCode = cause.responseCode
                        val message = cause.message

                        // Log HttpDataSource errors (e.g., 403, 404) to Crashlytics
                        FirebaseCrashlytics.getInstance().recordException(
                            Exception("Response code: $responseCode  message: $message")
                        )
                    } else {
                        // Log other HttpDataSource errors
                        cause.cause?.let {
                            FirebaseCrashlytics.getInstance().recordException(it)
                        }
                    }
                }
                setPlayImage()
            }


        }
        player.initPlayer(context, listener);
    }


    private fun playRingtoneUri(uri: Uri) {
        // Any earlier player is released before attachListener initialises a new one with a fresh
        // listener.
        player.releasePlayer(false)
        attachListener()

        Log.d("appdebug - MediaPlayerReceiver", "playLocalTrack()")

        // Stop if already playing
        if (player.isPlaying()) {
            player.stopPlayer()
        }

        // Prepare new track
        player.playMedia(uri)
    }

    /**
     * Chooses by player state and the saved URI. If the saved URI equals this tap's URI, it stops.
     * If another ringtone is playing, it switches. If nothing is playing, it starts this URI.
     * Example: widget A plays X and widget B is tapped with Y, so every icon turns to play, B
     * turns to stop, Y starts and Y is saved.
     */
    private fun togglePlayback() {
        // A local copy lets the null checks below smart-cast the mutable property to String.
        val ringtoneUri = ringtoneUri

        if (player.isPlaying()) {
            val prefs = AppPrefs
            val currentUri = prefs.getPlayingWidgetRingtone()
            // A null saved URI never matches, so the tap is handled as a different ringtone.
            if (currentUri != null && currentUri == ringtoneUri) {
                // This is the tapped ringtone  ▶ switch icon to play and stop.
                setPlayImage()
                stopPlayer()
                pausePlayback()
                return
            } else {
                // This is another ringtone  ▶ switch icon to stop
                setAllWidgetsPlayImage()
                // Every widget is reset first, so the widget that was playing loses its stop icon
                // before this one gets it.
                if (ringtoneUri != null) {
                    setStopImage()
                    // Play this ringtone
                    playRingtoneUri(Uri.parse(ringtoneUri))
                    prefs.setPlayingWidgetRingtone(ringtoneUri)
                } else return
            }
        } else if (ringtoneUri != null) {
            // Nothing is playing ▶ start this ringtone
            setStopImage()
            playRingtoneUri(Uri.parse(ringtoneUri))
            // Save current playing ringtone
            val prefs = AppPrefs
            prefs.setPlayingWidgetRingtone(ringtoneUri)
        }else return
    }

    /**
     * Stops only if the player is playing, but always releases it, so the next playRingtoneUri
     * starts from a fresh player.
     */
    private fun pausePlayback() {
        if (player.isPlaying()) {
            player.stopPlayer()
        }
        player.releasePlayer(false)
    }


    /**
     * Updates every RingtoneWidgetProvider instance through its ComponentName, while setPlayImage
     * touches only widgetId. Each update is partial, so a widget keeps its click intent.
     */
    private fun setAllWidgetsPlayImage() {
        Log.d("appdebug - MediaPlayerReceiver", "Set all widgets to play image")
        val views = RemoteViews(context.packageName, R.layout.layout_widget)
        views.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_play)

        val widgetComponent = ComponentName(context, RingtoneWidgetProvider::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        views.apply {
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(widgetComponent), this)
        }
    }



    /**
     * The partial update changes only the button image on widgetId and leaves the widget's other
     * views as they are.
     */
    private fun setPlayImage() {
        Log.d("appdebug - MediaPlayerReceiver", "Set play image for widget ID $widgetId")
        val views = RemoteViews(context.packageName, R.layout.layout_widget)
        views.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_play)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views)
    }

    /**
     * Mirror of setPlayImage with the stop icon; it is shown on the tapped widget when its
     * ringtone starts.
     */
    private fun setStopImage() {
        Log.d("appdebug - MediaPlayerReceiver", "Set stop image for widget ID $widgetId")
        val views = RemoteViews(context.packageName, R.layout.layout_widget)
        views.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_stop)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views)
    }

    private fun stopPlayer() {
        player.stopPlayer()
    }


    override fun onReceive(context: Context, intent: Intent?) {
        Log.d("appdebug - MediaPlayerReceiver", "onReceive")
        this.context = context

        // When extras are present, both fields are overwritten. A missing URI extra yields an
        // empty string rather than null, so it passes the null checks in togglePlayback.
        intent?.extras?.apply {
            widgetId = getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ringtoneUri = getString("extraRingtoneUri", "")
            Log.d("appdebug - MediaPlayerReceiver", "onReceive: widgetID $widgetId, ringtone uri $ringtoneUri")
        }

        Log.d("appdebug - MediaPlayerReceiver", "widget ID is: $widgetId")

        if (intent?.action == "actionPlay") {
            togglePlayback()
            // Returning here keeps the timer branch below from being checked for a play tap.
            return
        }

        // The timer path reads the URI again from the intent and changes no widget icon or
        // AppPrefs entry.
        if (intent?.action == "actionPlayTimer") {
            if (player.isPlaying()) {
                stopPlayer()
                pausePlayback()
            }
            // If the extra is missing, nothing plays.
            intent.getStringExtra("extraRingtoneUri")?.let { Uri.parse(it) }?.let {
               playRingtoneUri(it)
            }

        }
    }

}
