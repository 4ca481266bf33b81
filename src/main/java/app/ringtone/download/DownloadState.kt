package app.ringtone.download

/** Download state of a ringtone, keyed by its download id in RingtoneDownloadViewModel. */
enum class DownloadState { IDLE, LOADING }
