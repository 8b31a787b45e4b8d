/*
 * Compile-time constants: an external folder name, ad on/off flags and a tag string.
 */
package com.d.jigsaw.app

const val EXTERNAL_FOLDER_NAME = "Puzzles"
const val IS_NO_ADS_BUILD = false
const val BANNER_OFF = false
const val INTERSTITIAL_OFF = false
const val REWARDED_OFF = false
const val NATIVE_OFF = true
const val TAGG = "BlaBla"
