package obvino.fr.app.gr.aum.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import obvino.fr.app.gr.aum.R;

/**
 * Shows the web page of the "url" argument, with a spinner until it has loaded. Links open inside
 * the page. It uses the web page layout of the mini-game screen.
 */
public class WebviewGeneric extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_game_layout, container, false);
        WebView webView = rootView.findViewById(R.id.webviewgame);
        ProgressBar loading = rootView.findViewById(R.id.progressBarWeb);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });

        // Without a URL (for example a link missing from the Config) the page stays blank.
        String url = getArguments() != null ? getArguments().getString("url") : null;
        if (url != null) {
            loading.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            loading.setVisibility(View.GONE);
        }
        return rootView;
    }
}
