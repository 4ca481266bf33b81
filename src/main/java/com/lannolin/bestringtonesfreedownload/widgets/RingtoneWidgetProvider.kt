/*
 * Widget provider whose onUpdate only calls the base class. Click handling is bound by
 * ConfigureWidgetActivity.
 */
package com.lannolin.bestringtonesfreedownload.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

class RingtoneWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

}
