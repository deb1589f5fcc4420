package com.bralevel.custom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.melvafen.Asthmahelfer.R;

/**
 * Shows the page given in the "url" extra, a web address or a file:///android_res/raw/ page.
 * The "showHeader" extra shows or hides the header with its back button.
 */
public class CustomWebView extends Activity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_web_view);

		String url = getIntent().getStringExtra("url");
		// The menu turns the header off explicitly where it wants none; the diagram's info link
		// passes nothing and gets the header.
		boolean showHeader = getIntent().getBooleanExtra("showHeader", true);
		AppDebugLog.println("url & showHeader in CustomWebView : " + url + " : " + showHeader);

		View header = findViewById(R.id.web_header);
		header.setVisibility(showHeader ? View.VISIBLE : View.GONE);
		findViewById(R.id.web_btnBack).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.web_webView);
		// Links open in this view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		if (url != null)
			webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_btnBack:
			finish();
			break;
		default:
			break;
		}
	}
}
