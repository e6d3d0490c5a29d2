/*
 * Shows a web page picked by the integer "From" extra of the starting intent, first from the
 * remote base URL and then, if the WebView reports a load error, from the same page name under the
 * app's bundled assets. The page choice is stored in FromIndex, which the error callback reads
 * again to pick the matching local page.
 */
package com.example.yoworfiduhfdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.yoworfidreaderdemo.R;

public class Web extends Activity {
	private WebView wv;

	private final String WEB = "http://www.vendor.example/androidreader/";
	private final String LOCALPATH = "file:///android_asset/";

	private final String WEBCLASS1 = "uhfclass.html";
	private final String WEBAPI2 = "";
	private final String WEBNOTICE3 = "notice.html";
	private final String WEBREADER4 = "uhfreader.html";
	private final String WEBIC5 = "uhfcard.html";
	private final String WEBSITE6 = "http://www.vendor.example/";
	private final String WEBCONTACT7 = "contactus.html";
	private final String WEBINDEX = "index-uhf.htm";

	/**
	 * Stays 0 when the intent carries no "From" extra, and neither switch has a case 0, so nothing
	 * is loaded then.
	 */
	private int FromIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		wv = (WebView) findViewById(R.id.webv);

		// The client is installed before the first loadUrl so that an error from that load reaches
		// this callback.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// 网络页面加载失败时改为加载本地页面
				switch (FromIndex) {
				case 1:// 课程中心
					wv.loadUrl(LOCALPATH + WEBCLASS1);
					break;
				case 2: // API接口
					// Index 2 loads the bare asset folder, just as the remote case 2 loads the
					// bare site base.
					wv.loadUrl(LOCALPATH);
					break;
				case 3:// 自定义
					wv.loadUrl(LOCALPATH + WEBNOTICE3);
					break;
				case 4:// RFID读写器
					wv.loadUrl(LOCALPATH + WEBREADER4);
					break;
				case 5:// IC卡
					wv.loadUrl(LOCALPATH + WEBIC5);
					break;
				// There is no case 6, so a failed load of the site home page is not replaced with
				// a local page.
				case 7:// 联系我们
					wv.loadUrl(LOCALPATH + WEBCONTACT7);
					break;
				}
			}
		});
		Intent intent = this.getIntent();
		// Any index outside 1 to 7 leaves the WebView empty.
		if (intent != null) {
			FromIndex = intent.getIntExtra("From", 0);
		}
		switch (FromIndex) {
		case 1:// 课程中心
			wv.loadUrl(WEB + WEBCLASS1);
			break;
		case 2: // API接口
			wv.loadUrl(WEB);
			break;
		case 3:// 自定义
			wv.loadUrl(WEB + WEBNOTICE3);
			break;
		case 4:// RFID读写器
			wv.loadUrl(WEB + WEBREADER4);
			break;
		case 5:// IC卡
			wv.loadUrl(WEB + WEBIC5);
			break;
		case 6: // 软件下载
			wv.loadUrl(WEBSITE6);
			break;
		case 7:// 联系我们
			wv.loadUrl(WEB + WEBCONTACT7);
			break;
		}
	}
}
