package app.permission

/** Playback state of a ringtone row; parcelled by name (Ringtone.writeToParcel). */
enum class PlaybackState { STOPPED, PLAYING, LOADING }
