/*
 * Creates the Prefs once at startup, before any activity reads JigsawApp.prefs.
 */
package com.d.jigsaw.app

import android.app.Application

class JigsawApp : Application() {

    override fun onCreate() {
        super.onCreate()
        prefs = Prefs(this)
    }

    companion object {
        lateinit var prefs: Prefs
    }
}
