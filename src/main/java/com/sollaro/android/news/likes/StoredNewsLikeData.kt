package com.sollaro.android.news.likes

/**
 * Process-wide and in memory only, so it is empty again after the process restarts; the set
 * ignores duplicate ids and keeps insertion order.
 */
object StoredNewsLikeData {
    // Ids of news the user has liked
    val likedNewsSet = LinkedHashSet<String>()
}
