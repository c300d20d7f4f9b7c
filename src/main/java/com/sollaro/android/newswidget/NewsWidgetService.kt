package com.sollaro.android.newswidget

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * WidgetSevice is used for communicating with the data set on widgets.
 */
class NewsWidgetService: RemoteViewsService() {

    /**
     * The widget id extra is not read here, so every widget gets the same news feed.
     */
    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        return NewsWidgetsItemFactory(applicationContext)
    }
}
