package com.garrovo.maramentor

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_main.*

class WebViewActivity : AppCompatActivity() {

    val TAG = WebViewActivity::class.java.simpleName ///To fetch the class name

    // Reported when the host name cannot be resolved.
    val ERROR_NO_INTERNET = WebViewClient.ERROR_HOST_LOOKUP ///ConnectionError

    val HOME_URL = "https://app.example/" ///Main url to be launch in webView

    val ERROR_URL = "file:///android_asset/error-page.html" ///Error Url

    val NO_INTERNET_URL = "file:///android_asset/internet_error.html" ///Internet Error Url

    var currentUrl: String = ""

    var beforeErrorUrl: String = ""

    var exitCount = 0 /// Activity Finish Count

    var IS_ERROR: Int = 0 /// ErrorCode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupWebView()
        webView.loadUrl(HOME_URL)

    }

    //call out webClient and chromeClient, activate javaScript and add enableToDataBase. For webView Settings
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(){
        webView.webViewClient = WebClient()
        webView.webChromeClient = ChromeClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.displayZoomControls = false
        webView.settings.allowFileAccess = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.allowContentAccess = true

        //Enabling of cookies
        CookieManager.getInstance().apply {
            // CookieManager is process-wide, so this applies to every WebView in the app.
            setAcceptCookie(true)
        }
    }

    //custom handler inner Class
    inner class ChromeClient : WebChromeClient(){
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Progress runs from 0 to 100, matching the bar's default maximum.
            progressBar.progress = newProgress
        }
    }

    //custom handler inner class
    inner class WebClient : WebViewClient(){

        ///SSL handler for webView
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
            sslHandleDialog(handler!!)
            Log.e(TAG, error.toString())
        }

        ///Called out since Api23 or above
        @RequiresApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // This overload reports failures of any resource, not only the main page; older
            // devices use the one below.
            super.onReceivedError(view, request, error)
            if(request?.isForMainFrame == false) return

            // This loads ERROR_URL; the loadUrl below then replaces it with the page that matches
            // the error code.
            showErrorView() ///Remember the failing url and load the error page
            IS_ERROR = error?.errorCode!!
            if(error.errorCode == ERROR_NO_INTERNET){
                webView.loadUrl(NO_INTERNET_URL)
            }else{
                webView.loadUrl(ERROR_URL)
            }
            Log.e(TAG, error.toString())
        }

        ///Called out before sinceApi23
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)

            IS_ERROR = errorCode

            if(errorCode == ERROR_NO_INTERNET){
                webView.loadUrl(NO_INTERNET_URL)
            }else{
                webView.loadUrl(ERROR_URL)
            }
        }

        /**
         * Fires for every load; IS_ERROR is cleared unless an error page starts.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            ///Setup CurrentUrl and progressBar status
            currentUrl = url!!
            progressBar.visibility = View.VISIBLE

            ///Reset IS_ERROR
            if(url != ERROR_URL && url != NO_INTERNET_URL) IS_ERROR = 0
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Remember the current url of webView and load the error page.
     */
    private fun showErrorView(){
        // Captured before the error page loads, while webView.url still points at the failing
        // page.
        beforeErrorUrl = webView.url
        webView.loadUrl(ERROR_URL)
    }

    /**
     * If an error occurred, leave the activity. Otherwise, if canGoBack was true,
     * go back to the previous page and clear history of webView.
     * Else exit the activity when the back button was pressed 2 times.
     */
    override fun onBackPressed() {
        // Any nonzero code means the last load failed, so back leaves the screen instead of
        // returning to the failing page.
        if(IS_ERROR != 0){
            super.onBackPressed()
            finish()
        }else{
            if(webView.canGoBack()){
                webView.goBack()
                // The history is dropped right after stepping back, so earlier pages can no longer
                // be reached by back.
                webView.clearHistory()
            }else if(exitCount == 1){
                finish()
            }else{
                Toast.makeText(applicationContext, "Press Back Button Again To Exit", Toast.LENGTH_SHORT).show()
                exitCount++
            }
        }
    }

    /**
     * SSL Handler, Popup AlertDialog window for User. When SslError was occured.
     * Setup the title, message and positive and negative button.
     *
     * Positive button ---> handler.cancel, stop loading the resource with the SSL error
     * Negative button ---> Show errorView to handle the error.
     */
    private fun sslHandleDialog(handler: SslErrorHandler){
        // Both buttons cancel the request, so a page with a certificate error is never shown.
        val alertDialog = AlertDialog.Builder(this)
                .setTitle(R.string.ssl_alert_title)
                .setMessage(R.string.ssl_alert_message)
                .setPositiveButton(R.string.ssl_alert_pos_btn,  {dialogInterface: DialogInterface, i: Int ->
                    handler.cancel()
                    dialogInterface.dismiss()

                })
                .setNegativeButton(R.string.ssl_alert_neg_btn, {dialogInterface: DialogInterface, i: Int ->
                    handler.cancel()
                    showErrorView()
                    dialogInterface.dismiss()
                })
                .setCancelable(false)
                .create()

        // With setCancelable(false), back and outside taps are ignored, so the handler is always
        // answered through a button.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

}
