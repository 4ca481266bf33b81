/*
 * Host stand-in: a device's AppWidgetManager, whose partial update merges the given actions into the views
 * a widget already shows, so its click intent and other views stay. Robolectric's ShadowAppWidgetManager
 * has no partial update (the call reaches no widget host there). Tests that tap widgets use
 * @Config(shadows = [PartialAppWidgetManager::class]).
 */
package host

import android.appwidget.AppWidgetManager
import android.widget.RemoteViews
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager

@Implements(AppWidgetManager::class)
class PartialAppWidgetManager : ShadowAppWidgetManager() {
    @Implementation
    fun partiallyUpdateAppWidget(appWidgetIds: IntArray, views: RemoteViews) {
        appWidgetIds.forEach { partiallyUpdateAppWidget(it, views) }
    }

    @Implementation
    fun partiallyUpdateAppWidget(appWidgetId: Int, views: RemoteViews) {
        getViewFor(appWidgetId).let { views.reapply(it.context, it) }
    }
}
