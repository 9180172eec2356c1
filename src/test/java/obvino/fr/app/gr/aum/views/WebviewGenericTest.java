/*
 * Checks the in-app web pages opened from the More tab. Each test signs in a user, opens the tab
 * through FragmentMoreTest helpers, taps a row and inspects the WebviewGeneric fragment's WebView
 * through its Robolectric shadow. The URL loaded depends on the user: an influencer gets the
 * promotion help pages.
 */
package obvino.fr.app.gr.aum.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.parse.ParseObject;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.more.FragmentMoreTest;

@RunWith(RobolectricTestRunner.class)
public class WebviewGenericTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Taps a row by its text and reads webviewgame only after WebviewGeneric is shown, since the
     * view belongs to that fragment.
     */
    private static WebView page(Activity screen, String row) {
        FragmentMoreTest.tap(screen, row);
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof WebviewGeneric, 15000));
        return FragmentMoreTest.shown(screen).getView().findViewById(R.id.webviewgame);
    }

    @Test
    public void theFaqOpensInsideTheAppWithASpinnerUntilLoaded() throws Exception {
        Backend.newUser("web", Map.of("businessEmail", "web@example.com"));
        Activity screen = FragmentMoreTest.moreTab();
        WebView web = page(screen, "FAQ");
        // The shadow records the last URL asked for instead of fetching it.
        assertEquals("https://www.company.example/faq/", shadowOf(web).getLastLoadedUrl());
        View spinner = FragmentMoreTest.shown(screen).getView().findViewById(R.id.progressBarWeb);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Robolectric never finishes a page by itself, so the test calls the WebViewClient's
        // onPageFinished directly; that must hide the spinner.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.company.example/faq/");
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void influencersGetTheirOwnHelpPages() throws Exception {
        // The influencer's promotionUserConfiguration pointer needs a row to point at; an empty
        // one is enough here.
        String configuration = Backend.write("POST", "/classes/PromotionUserConfiguration", new JSONObject()).getString("objectId");
        Backend.newUser("web", Map.of("businessEmail", "web@example.com", "isInfluencer", true,
                "promotionUserConfiguration", ParseObject.createWithoutData("PromotionUserConfiguration", configuration)));
        Activity screen = FragmentMoreTest.moreTab();
        assertEquals("https://www.company.example/faq-promotion/", shadowOf(page(screen, "FAQ")).getLastLoadedUrl());
        // Back and one step return to the More list, so the second row can be tapped.
        screen.onBackPressed();
        AppRun.step();
        assertEquals("https://www.company.example/what-is-the-app-for-2/", shadowOf(page(screen, "What is this app for?")).getLastLoadedUrl());
    }
}
