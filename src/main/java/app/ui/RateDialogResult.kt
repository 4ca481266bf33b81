package app.ui

/**
 * What the user chose in the rate dialog: rate the app, give feedback, or be asked later.
 */
enum class RateDialogResult {
    POSITIVE,
    NEGATIVE,
    NOT_NOW
}
