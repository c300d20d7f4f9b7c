/*
 * Holds one news item's liked state and like count, both mutable.
 */
package com.sollaro.android.news.likes

class NewsLikeData(
    var isLiked: Boolean,
    var likeCount: Int
)
