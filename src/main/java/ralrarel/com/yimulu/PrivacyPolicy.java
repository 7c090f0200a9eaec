/*
 * Shows a privacy policy page bundled with the app in a full-screen WebView, and closes this
 * screen when Back is pressed.
 */
package ralrarel.com.yimulu;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicy extends AppCompatActivity {

     WebView webviewPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        webviewPrivacy = findViewById(R.id.webviewPrivacy);
        webviewPrivacy.loadUrl("file:///android_asset/policy.html");
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
