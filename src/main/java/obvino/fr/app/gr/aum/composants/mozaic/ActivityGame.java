/*
 * Shows a web page chosen by the "type" intent extra: "GAMING" loads MozaicAPI.urlgame and
 * "PLAYLIST" loads MozaicAPI.urlPlaylist, with JavaScript enabled. The WebView stays hidden behind
 * an indeterminate progress bar until onPageFinished, when the two swap visibility.
 */
package obvino.fr.app.gr.aum.composants.mozaic;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.MozaicAPI;

public class ActivityGame extends Activity {
    private WebView webView;
    private ProgressBar loadweb;
    private ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Setting the view to the resource
        setContentView(R.layout.activity_game_layout);

        //Initialising the views
        webView = (WebView) findViewById(R.id.webviewgame);
        loadweb = (ProgressBar) findViewById(R.id.progressBarWeb);

        // Clearing the cache makes the page load fresh each time the activity opens.
        webView.clearCache(true);
        webView.setVisibility(View.INVISIBLE);
        //Setting the color of the progress loader
        loadweb.getIndeterminateDrawable().setColorFilter(Color.parseColor("#5851DB"), PorterDuff.Mode.MULTIPLY);
        loadweb.setVisibility(View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);

        // Without extras, or with any other type value, nothing is loaded and the progress bar
        // keeps spinning.
        if (getIntent().getExtras() != null) {
            String type = getIntent().getExtras().getString("type");
            if (type.equals("GAMING")) {
                webView.loadUrl(MozaicAPI.urlgame);
            } else if (type.equals("PLAYLIST")) {
                webView.loadUrl(MozaicAPI.urlPlaylist);
            }

            webView.setWebViewClient(new WebViewClient() {


                @Override
                public void onPageFinished(WebView view, String url) {
                    // Page loading finished
                    //Dismiss the progress status
                    loadweb.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }

                // Returning false lets the WebView follow every link itself, so navigation stays
                // inside this activity instead of opening a browser.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }


            });
        }

    }

}
