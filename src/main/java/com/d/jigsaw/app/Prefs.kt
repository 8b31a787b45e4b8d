package com.d.jigsaw.app

import android.content.Context

/**
 * Which puzzle images are solved, by preview index; an image opens once the one before it is solved.
 */
class Prefs(context: Context) {

    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isImageSolved(index: Int): Boolean {
        return preferences.getBoolean(KEY_SOLVED + index, false)
    }

    fun setImageSolved(index: Int) {
        // apply writes to disk in the background, but the new value can be read at once.
        preferences.edit().putBoolean(KEY_SOLVED + index, true).apply()
    }

    fun isImageLocked(index: Int): Boolean {
        // Image 0 is always open, and so is any negative index.
        return index > 0 && !isImageSolved(index - 1)
    }

    companion object {
        private const val PREFS_NAME = "jigsaw"
        private const val KEY_SOLVED = "solved_"
    }
}
