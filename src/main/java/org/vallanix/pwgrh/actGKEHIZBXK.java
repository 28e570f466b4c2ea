package org.vallanix.pwgrh;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** More apps: the page at url_moreapps, which lists the other apps. */
public class actGKEHIZBXK extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(getString(R.string.url_moreapps));
	}
}
