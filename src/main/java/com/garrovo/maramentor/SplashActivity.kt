/*
 * Waits 1500 milliseconds on a Handler, then starts WebViewActivity and closes itself; onDestroy
 * drops the pending callback.
 */
package com.garrovo.maramentor

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

class SplashActivity: AppCompatActivity() {

    val SPLASH_DURATION : Long = 1500

    val handler = Handler()

    /****************************************************************
     * Creating of splash layer, shown for SPLASH_DURATION milliseconds
     * before WebViewActivity is started.
     *****************************************************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler.postDelayed({
            ///Kickoff WebViewActivity when timer finished.
            val intent =  Intent(applicationContext, WebViewActivity::class.java)
            startActivity(intent)
            // Finishing removes the splash from the back stack, so Back from WebViewActivity does
            // not return here.
            finish()
        },SPLASH_DURATION)

    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token clears every pending callback, so a splash destroyed before the delay ends
        // never launches WebViewActivity.
        handler.removeCallbacksAndMessages(null)
    }
}
