/*
 * Shows a web view with one link to a login-result URI under this app's custom scheme. When the
 * web view navigates to any URL with that scheme, it hands the URL to the system as a view intent
 * and closes. The scheme is built from the app id, so an id of 42 gives pco42.
 */
package io.seltavex.android.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvirel.android.util.MEKActivityHelper;

import io.seltavex.android.sdk.content.SeltavexSdkInter;

@Deprecated
public class WebLoginActivity extends Activity {
    private String getScheme() {
        return "pco" + SeltavexSdkInter.getPcoAppId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(MEKActivityHelper.getIdentifier(this, "layout", "pco_activity_login"));

        String authUri = getScheme() + "://sdk.example/login?result=success&auth=1234&name=YourName";
        String text = "<p><a href=\"" + authUri + "\">" + authUri + "</a></p>";

        WebView webview = (WebView) findViewById(MEKActivityHelper.getIdentifier(this, "id", "webview"));
        webview.setWebViewClient(new MyWebViewClient());

        webview.loadData(text, "text/html", "utf-8");
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            // Matching URLs are consumed here; returning false lets the web view load any other
            // URL itself.
            if (uri.getScheme().equals(getScheme())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                WebLoginActivity.this.startActivity(intent);
                WebLoginActivity.this.finish();
                return true;
            }

            return false;
        }
    }
}
