package app.permission

/** The actions the options screen hands to MainActivity.handleUserAction. */
enum class UserAction {
    RINGTONE, CONTACT_RINGTONE, NOTIFICATION, ALARM, TIMER, WIDGET, EDIT_RINGTONE, NONE, FAVORITE
}
