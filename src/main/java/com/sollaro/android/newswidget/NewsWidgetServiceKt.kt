/*
 * Names the extra key under which widget rows pass their news id.
 */
@file:JvmName("NewsWidgetServiceKt")

package com.sollaro.android.newswidget

const val WIDGET_NEWS_ID = "News ID"
