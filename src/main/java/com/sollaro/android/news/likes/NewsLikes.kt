/*
 * Keeps track of which news items the signed-in user has liked, and talks to the server for like
 * counts and for like and unlike actions. A local set of "newsId-userId" keys in
 * StoredNewsLikeData is loaded from preferences and written back to them as one underscore-joined
 * string, but only when a current user exists. Each of the three network functions builds a URL
 * from string resources and runs in the fragment's view lifecycle scope. Each one fetches an XML
 * response on the IO dispatcher, parses one element's attributes into NewsLikeData, and hands the
 * result to the consumer on the main thread. A failed request is logged through TTHandledException
 * and produces no callback, while a failed parse produces a fallback value.
 */
package com.sollaro.android.news.likes

import android.content.Context
import android.util.Xml
import androidx.lifecycle.lifecycleScope
import com.sollaro.android.R
import com.sollaro.android.datafetching.HttpsDataServer
import com.sollaro.android.news.INewsDetailsConsumer
import com.sollaro.android.news.NewsDetailsFragment
import com.sollaro.android.util.GlobalSettings
import com.sollaro.android.util.TTHandledException
import com.sollaro.android.util.TTPreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser

/**
 * Preferences key under which the whole like set is stored as a single string.
 */
const val LIKED_NEWS_KEY: String = "liked_news"

/**
 * Merges the stored keys into the in-memory set without clearing it first, so keys already present
 * are not duplicated. Does nothing when no user is signed in.
 */
fun loadLikedNewsSetFromStorage(context: Context) {
    if (!GlobalSettings.currentUserExist()){
        return
    }

    val liked = TTPreferenceManager.getPreferences(context).getString(LIKED_NEWS_KEY, "")

    if (!liked.isBlank()){
        // The saved string ends in "_", so splitting "12-3_15-3_" gives "12-3", "15-3" and an
        // empty piece, which the blank filter drops.
        StoredNewsLikeData.likedNewsSet.addAll(liked.split("_").filter { it.isNotBlank() })
    }

    // Caps the set at 500 by keeping the last 500 entries in the set's iteration order; with 520
    // entries the first 20 are dropped. The kept entries are copied by drop before clear runs,
    // because clearing first would lose them.
    if (StoredNewsLikeData.likedNewsSet.size > 500) {
        val toAdd = StoredNewsLikeData.likedNewsSet.drop(StoredNewsLikeData.likedNewsSet.size - 500)
        StoredNewsLikeData.likedNewsSet.clear()
        StoredNewsLikeData.likedNewsSet.addAll(toAdd)
    }
}

/**
 * Rewrites the entire set on every change. It is skipped when no user exists, yet the callers
 * still change the in-memory set.
 */
private fun writeLikedNewsSetToStorage(context: Context){
    if (!GlobalSettings.currentUserExist()){
        return
    }

    val preferences = TTPreferenceManager.getPreferences(context)
    // Joins the keys with a trailing separator each, so {"12-3","15-3"} becomes "12-3_15-3_".
    val liked = StoredNewsLikeData.likedNewsSet.fold("") { acc, newsKey -> "$acc$newsKey" + "_" }
    preferences.putString(LIKED_NEWS_KEY, liked)
    preferences.commit()
}

/**
 * The key is newsId, a dash and userId, the same form getNewsLikesCount builds, so the later
 * lookup finds it.
 */
fun addNewsLikeToStorage(newsId: String, userId: String, context: Context){
    StoredNewsLikeData.likedNewsSet.add("$newsId-$userId")
    writeLikedNewsSetToStorage(context)
}

fun removeNewsLikeFromStorage(newsId: String, userId: String, context: Context){
    StoredNewsLikeData.likedNewsSet.remove("$newsId-$userId")
    writeLikedNewsSetToStorage(context)
}

/**
 * Obtaining viewLifecycleOwner throws when the fragment has no view; the outer catch logs that and
 * nothing is launched. The launched work is tied to the view's lifecycle.
 */
fun getNewsLikesCount(newsDetailsFragment: NewsDetailsFragment, newsDetailsConsumer: INewsDetailsConsumer, newsId: String){
    try {
        val fragmentLifecycleOwner = newsDetailsFragment.viewLifecycleOwner
        fragmentLifecycleOwner.lifecycleScope.launch {

            // Network and parsing run off the main thread; a null result means the error was
            // already logged and the consumer gets no callback.
            val newsLikeData = withContext(Dispatchers.IO) {

                val stream =
                    try {
                        val url = newsDetailsFragment.resources.getString(R.string.tt_leading_server_url) +
                                newsDetailsFragment.resources.getString(R.string.tt_news_like_count).replace("__NEWS_IDS_HOLDER__", newsId)
                        HttpsDataServer(newsDetailsFragment.context)
                            .connectAndGetInputStream(url, "no-cache", "News likes").content
                    }catch (e: Exception){
                        TTHandledException.action("getNewsLikes", e)
                        return@withContext null
                    }

                try {
                    stream.use {
                        val parser = Xml.newPullParser()
                        parser.setInput(it, null)
                        // Moves to the root element; parseResult then steps to its first child to
                        // read the attributes.
                        parser.nextTag()

                        parseResult(parser)
                    }
                } catch (ex: Exception) {
                    TTHandledException.action("getNewsLikes", ex)
                    null
                }
            }

            if (newsLikeData != null) {
                withContext(Dispatchers.Main) {

                    when {
                        // When the server says liked, its data is passed through unchanged.
                        newsLikeData.isLiked -> newsDetailsConsumer.newsLikesCountFetched(newsLikeData)
                        !newsLikeData.isLiked -> {
                            // A count of zero or below is always reported as not liked with count
                            // 0.
                            when {
                                // When the server says not liked but gives a positive count, the
                                // local set decides "liked" for the signed-in user. For example,
                                // liked=false, count=3 and a stored "42-7" for user 7 on news 42
                                // reach the consumer as liked=true, count=3.
                                newsLikeData.likeCount > 0 -> {
                                    if (GlobalSettings.currentUserExist()) {
                                        val like =
                                            newsId + "-" + GlobalSettings.getCurrentUser().id
                                        val liked =
                                            StoredNewsLikeData.likedNewsSet.contains(like)

                                        newsDetailsConsumer.newsLikesCountFetched(
                                            NewsLikeData(
                                                liked,
                                                newsLikeData.likeCount
                                            )
                                        )
                                    } else {
                                        // With no signed-in user there is nothing to check
                                        // locally, so the server's data is used as is.
                                        newsDetailsConsumer.newsLikesCountFetched(newsLikeData)
                                    }
                                }
                                else -> newsDetailsConsumer.newsLikesCountFetched(
                                    NewsLikeData(
                                        false,
                                        0
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }catch (e: Exception){
        TTHandledException.action("getNewsLikes", e)
    }
}

/**
 * Sends a like for the news item and reports the count the server returns; the local like set is
 * left unchanged here.
 */
fun newsLikeAction(newsDetailsFragment: NewsDetailsFragment, newsDetailsConsumer: INewsDetailsConsumer, newsId: String){
    try {
        val fragmentLifecycleOwner = newsDetailsFragment.viewLifecycleOwner
        fragmentLifecycleOwner.lifecycleScope.launch {

            val newsLikeData = withContext(Dispatchers.IO) {

                val stream =
                    try {
                        val url = newsDetailsFragment.resources.getString(R.string.tt_leading_server_url) +
                                newsDetailsFragment.resources.getString(R.string.tt_news_like_action).replace("__NEWS_ID_HOLDER__", newsId)
                        HttpsDataServer(newsDetailsFragment.context)
                            .connectAndGetInputStream(url, "no-cache", "News like").content
                    }catch (e: Exception){
                        TTHandledException.action("newsLikeAction", e)
                        return@withContext null
                    }

                try {
                    stream.use {
                        val parser = Xml.newPullParser()
                        parser.setInput(it, null)
                        parser.nextTag()

                        // Parse failures become count -1 instead of null, so the consumer still
                        // receives a callback.
                        parseNewsLikeActionResult(parser)
                    }
                } catch (ex: Exception) {
                    TTHandledException.action("newsLikeAction", ex)
                    null
                }
            }

            if (newsLikeData != null) {
                withContext(Dispatchers.Main) {

                    newsDetailsConsumer.newsLikesCountFetched(newsLikeData)
                }
            }
        }
    }catch (e: Exception){
        TTHandledException.action("newsLikeAction", e)
    }

}

/**
 * Works like newsLikeAction but uses the remove URL template and a parser that always reports
 * liked=false.
 */
fun removeNewsLikeAction(newsDetailsFragment: NewsDetailsFragment, newsDetailsConsumer: INewsDetailsConsumer, newsId: String){
    try {
        val fragmentLifecycleOwner = newsDetailsFragment.viewLifecycleOwner
        fragmentLifecycleOwner.lifecycleScope.launch {

            val newsLikeData = withContext(Dispatchers.IO) {

                val stream =
                    try {
                        val url = newsDetailsFragment.resources.getString(R.string.tt_leading_server_url) +
                                newsDetailsFragment.resources.getString(R.string.tt_remove_news_like_action).replace("__NEWS_ID_HOLDER__", newsId)
                        HttpsDataServer(newsDetailsFragment.context)
                            .connectAndGetInputStream(url, "no-cache", "Remove news like").content
                    }catch (e: Exception){
                        TTHandledException.action("removeNewsLikeAction", e)
                        return@withContext null
                    }

                try {
                    stream.use {
                        val parser = Xml.newPullParser()
                        parser.setInput(it, null)
                        parser.nextTag()

                        parseNewsRemoveLikeActionResult(parser)
                    }
                } catch (ex: Exception) {
                    TTHandledException.action("removeNewsLikeAction", ex)
                    null
                }
            }

            if (newsLikeData != null) {
                withContext(Dispatchers.Main) {

                    newsDetailsConsumer.newsLikesCountFetched(newsLikeData)
                }
            }
        }
    }catch (e: Exception){
        TTHandledException.action("removeNewsLikeAction", e)
    }
}

/**
 * Reads the "liked" and "count" attributes of the next element.
 */
private fun parseResult(parser: XmlPullParser): NewsLikeData {
    // Any failure, including a missing attribute, yields not liked with count 0, so the caller's
    // catch rarely sees parse errors.
    try {
        parser.nextTag()

        // An absent attribute, or any value other than "true" ignoring case, reads as false.
        val liked = parser.getAttributeValue(null, "liked").toBoolean()
        val count = parser.getAttributeValue(null, "count").toInt()

        return NewsLikeData(liked, count)
    } catch (e: Exception) {
        return NewsLikeData(false, 0)
    }
}

/**
 * Reads the "count" attribute of the next element.
 */
private fun parseNewsLikeActionResult(parser: XmlPullParser): NewsLikeData {
    try {
        parser.nextTag()

        val count = parser.getAttributeValue(null, "count").toInt()

        return NewsLikeData(true, count)
    } catch (e: Exception) {
        // -1 marks an unreadable count while keeping liked=true; the consumer receives it
        // unchanged.
        return NewsLikeData(true, -1)
    }
}

/**
 * Reads the "count" attribute of the next element.
 */
private fun parseNewsRemoveLikeActionResult(parser: XmlPullParser): NewsLikeData {
    try {
        parser.nextTag()

        val count = parser.getAttributeValue(null, "count").toInt()

        return NewsLikeData(false, count)
    } catch (e: Exception) {
        // The same -1 marker as the like parser, here with liked=false.
        return NewsLikeData(false, -1)
    }
}
