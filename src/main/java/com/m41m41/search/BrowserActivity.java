/*
 * Shows a web page in a WebView: a picture's source page, opened from ImageBrowserActivity's menu
 * or its description, or a "url" row of the hot-search list. The page comes as the Intent's data
 * and the "keyword" extra becomes the title.
 */
package com.m41m41.search;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class BrowserActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(GoogleImageSearchParser.INTENT_STR_KEYWORD));
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(getIntent().getDataString());
	}
}
