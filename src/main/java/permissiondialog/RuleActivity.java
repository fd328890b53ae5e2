package permissiondialog;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page of the "url" extra, titled by the "privateRule" extra. */
public class RuleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setTitle(getIntent().getBooleanExtra("privateRule", false) ? "隐私政策" : "用户协议");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
