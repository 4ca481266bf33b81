package download

import androidx.navigation.NavHostController

/** The app's navigation controller, as SharedRingtoneViewModel holds it (GAPS §4). */
typealias DownloadJob = NavHostController
