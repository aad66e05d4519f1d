/*
 * Opens a web page inside the app under a heading. The "title" and "url" come from the launching
 * Intent's extras. BaseActivity's order matters here: loadListen installs the WebViewClient and
 * turns on JavaScript before loadNetInfo loads the url.
 */
package com.dordemex.application;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the page of the "url" extra under the "title" extra.
 */
public class ActivityWebView extends BaseActivity {
	private ImageView btn_back;
	private TextView txt_title;
	private WebView webview;

	@Override
	public int setLayout() {
		return R.layout.activity_webview;
	}

	@Override
	public void loadView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		webview = (WebView) findViewById(R.id.webview);
		String title = getIntent().getStringExtra("title");
		// Without a "title" extra the heading keeps the text from the layout.
		if (title != null) {
			txt_title.setText(title);
		}
	}

	@Override
	public void loadListen() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Links open in this page, not in a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void loadNetInfo() {
		// Runs after loadListen, so the page loads with the client and JavaScript setting already
		// in place.
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
