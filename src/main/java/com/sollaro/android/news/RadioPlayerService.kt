/*
 * Plays an audio stream from a URL with one ExoPlayer that lives from onCreate to onDestroy. Bound
 * clients reach the service through RadioBinder and then call playStream or stopStream.
 */
package com.sollaro.android.news

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

class RadioPlayerService : Service() {
    private val binder = RadioBinder()
    /**
     * Set in onCreate, so playStream and stopStream must not run before the service is created.
     */
    private lateinit var player: ExoPlayer

    inner class RadioBinder : Binder() {
        fun getService(): RadioPlayerService = this@RadioPlayerService
    }

    override fun onBind(intent: Intent?): IBinder? = binder

    override fun onCreate() {
        super.onCreate()
        player = ExoPlayer.Builder(this).build()
    }

    fun playStream(url: String) {
        val mediaItem = MediaItem.fromUri(url)
        player.setMediaItem(mediaItem)
        player.prepare()
        player.play()
    }

    fun stopStream() {
        player.stop()
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }
}
