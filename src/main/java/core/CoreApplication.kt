package core

import android.app.Application

/** The application base class BaseApplication extends. */
open class CoreApplication : Application()
