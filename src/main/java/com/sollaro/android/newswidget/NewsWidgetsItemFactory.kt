/*
 * Supplies the rows of the news widget list. onDataSetChanged fetches the current news into
 * newsList, and the count and rows are read from it. Each row shows the headline, date and time, a
 * rounded thumbnail loaded synchronously with Glide, and a fill-in intent carrying the news id.
 */
package com.sollaro.android.newswidget

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sollaro.android.R
import com.sollaro.android.datafetching.NewsDataFetcher
import com.sollaro.android.model.News
import com.sollaro.android.util.GlobalSettings
import com.sollaro.android.util.TTHandledException

class NewsWidgetsItemFactory(private val context: Context) : RemoteViewsService.RemoteViewsFactory {

    private var newsList: List<News> = emptyList()

    override fun onCreate() {
    }

    override fun onDestroy() {}

    override fun onDataSetChanged() {
        val languageCode = GlobalSettings.getCurrentLanguageCodeForMainNews(context)
        val newsDataFetcher = NewsDataFetcher(context)
        // Blocking work is allowed here, so the fetch runs synchronously and its response replaces
        // newsList.
        val newsData =
            newsDataFetcher.getNews(arrayOf("-1"), "no-cache", false, languageCode)
        newsList = newsData.responseVector
    }

    override fun getCount(): Int = newsList.size

    override fun getViewAt(position: Int): RemoteViews {
        val news = newsList[position]
        val dateTime = news.date + " " + news.shortTime
        val clImage =
            context.getString(R.string.tt_news_get_cdn_image_small)
                .replace("__ID_HOLDER__", news.imageID, false)

        val view = RemoteViews(context.packageName, R.layout.news_widget_item).apply {
            setTextViewText(R.id.news_widget_item_headline_view, news.headline)
            setTextViewText(R.id.news_widget_item_date_time_view, dateTime)

            try {
                val options = RequestOptions().transform(CenterCrop(), RoundedCorners(16))
                val futureTarget = Glide.with(context)
                    .asBitmap()
                    .load(clImage)
                    .apply(options)
                    .submit()
                // get() blocks until Glide finishes, so the bitmap is ready before the row is
                // returned.
                val newsImage: Bitmap = futureTarget.get()
                // An immutable copy is stored because clear() below lets Glide reuse the original
                // bitmap.
                setImageViewBitmap(R.id.news_widget_item_image_view, newsImage.copy(newsImage.config, false))
                Glide.with(context).clear(futureTarget)
            } catch (ex: Exception) {
                // A failed image load is reported, and the row is still returned without a bitmap.
                TTHandledException.action(javaClass.name + "NewsWidgetService.NewsWidgetItemFactory.getViewAt", ex)
            }
        }

        // FillIn Intent
        val extras = Bundle().apply {
            putString(WIDGET_NEWS_ID, news.id)
        }
        val fillIntent = Intent().apply {
            putExtras(extras)
        }
        view.setOnClickFillInIntent(R.id.news_widget_item, fillIntent)

        return view
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    /**
     * Ids are only positions, and hasStableIds returns false to match.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = false
}
