/*
 * Shows a single web page, with the screen title and the URL read from the intent's "title" and
 * "url" string extras.
 */
package lk.slt.selfcare.view.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import android.webkit.WebViewClient

import lk.slt.selfcare.R

class ActivityWebViewer : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_viewer)
        title = intent.getStringExtra("title")
        val webView = findViewById<WebView>(R.id.webViewer_webView)
        // Keeps the page's own links and redirects inside this screen.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url"))
    }
}
