package app.ringtone.download

/** What the main list shows; the order is the order of the list-mode menu's icons. */
enum class ListMode { ALL_RINGTONES, FAVORITES }
