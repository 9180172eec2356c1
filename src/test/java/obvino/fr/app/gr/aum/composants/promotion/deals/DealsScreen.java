/*
 * Shared steps for the deal tests: it reaches FragmentPromotionDeals either from the Profile tab
 * (influencer or curator) or from More (artist), reads the deal lists held by each tab fragment of
 * the ViewPager2, and finds a deal's bound card by its position in that list. confirm() and rate()
 * drive the dialogs opened by card buttons, posted() checks the requests recorded by ApiCategory,
 * and deal() and configuration() read the saved rows from the backend. Every method works on
 * PromotionData.current(), so a deals screen must already be on top, and card() relies on
 * dealIds() giving the same order as the tab's adapter.
 */
package obvino.fr.app.gr.aum.composants.promotion.deals;

import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.current;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.row;

import android.app.Dialog;
import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.amplifyframework.api.ApiCategory;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.parse.ParseObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.promotion.PromotionData;
import obvino.fr.app.gr.aum.composants.promotion.deals.adapter.DealsViewPagerAdapter;

/** The steps of the deal tests: the ways to the deals screen, its tabs and cards, and what they saved. */
public final class DealsScreen {

    private DealsScreen() {
    }

    /** The influencer (logged in) opens the Profile tab, then My deals. */
    public static FragmentPromotionDeals openDealsFromProfile() {
        PromotionData.start();
        ((BottomNavigationView) PromotionData.screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_profil);
        // The Profile fragment's view is built after the tab switch, so its button is polled for
        // before the click.
        AppRun.until(() -> current() != null && current().getView() != null && current().getView().findViewById(R.id.btn_deals) != null, 10000);
        current().getView().findViewById(R.id.btn_deals).performClick();
        // Tabs 0 and 3 are the first and last of the four tabs; waiting for both means every tab
        // fragment exists. The 1.5 s wait after it lets their deal lists load.
        AppRun.until(() -> current() instanceof FragmentPromotionDeals && tab(0) != null && tab(3) != null, 10000);
        AppRun.until(() -> false, 1500);
        return (FragmentPromotionDeals) current();
    }

    public static FragmentTabDeals tab(int position) {
        ViewPager2 pager = current().getView().findViewById(R.id.pager);
        // Returns null while the pager has no adapter yet, so until() conditions can poll it
        // before the screen is built.
        return pager.getAdapter() == null ? null : ((DealsViewPagerAdapter) pager.getAdapter()).getMapFragments().get(position);
    }

    public static List<String> dealIds(int tab) {
        List<String> ids = new ArrayList<>();
        // Ids come in the tab's list order, which is the adapter order card() uses for positions.
        for (ParseObject deal : tab(tab).getArrayListDeals()) {
            ids.add(deal.getObjectId());
        }
        return ids;
    }

    /** The card of a deal in a tab, shown and bound. */
    public static View card(int tab, String dealId) {
        ((ViewPager2) current().getView().findViewById(R.id.pager)).setCurrentItem(tab, false);
        // Switching pages without animation still needs one step before the tab's RecyclerView
        // lays out the page.
        AppRun.step();
        RecyclerView list = tab(tab).rv_deals;
        // The deal must be in this tab's list; its index is the adapter position whose view holder
        // is awaited, as the RecyclerView binds cards only once they are laid out.
        int position = dealIds(tab).indexOf(dealId);
        AppRun.until(() -> list.findViewHolderForAdapterPosition(position) != null, 15000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void confirm(String button) {
        // The step before lets the confirmation dialog appear, and the step after runs the tapped
        // button's handler.
        AppRun.step();
        PromotionData.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        AppRun.step();
    }

    public static boolean posted(String requestType, String dealId) {
        // A request matches when its body contains both the request type and the deal id as
        // substrings, in any order.
        for (ApiCategory.PostedRequest request : ApiCategory.getPostedRequests()) {
            String body = new String(request.body, StandardCharsets.UTF_8);
            if (body.contains(requestType) && body.contains(dealId)) {
                return true;
            }
        }
        return false;
    }

    public static JSONObject deal(String id) {
        // Wraps the checked exception so the call can sit inside an until() lambda.
        try {
            return row("PromotionDeals", id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject configuration(String id) {
        try {
            return row("PromotionUserConfiguration", id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The artist opens More, then the promotion deals. */
    public static FragmentPromotionDeals openDealsFromMore() {
        PromotionData.start();
        ((BottomNavigationView) PromotionData.screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_more);
        // The More fragment's promotion entry is polled for, as the view exists only after the tab
        // switch.
        AppRun.until(() -> current() != null && current().getView() != null && current().getView().findViewById(R.id.promotionLayout1) != null, 10000);
        current().getView().findViewById(R.id.promotionLayout1).performClick();
        AppRun.until(() -> current() instanceof FragmentPromotionDeals && tab(0) != null && tab(3) != null, 10000);
        AppRun.until(() -> false, 1500);
        return (FragmentPromotionDeals) current();
    }

    public static void rate(View button, float stars) {
        // The click opens the rating dialog, so a step is needed before getLatestDialog returns
        // it; button1 is the dialog's positive button, which submits the stars.
        button.performClick();
        AppRun.step();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.simpleRatingBar)).setRating(stars);
        dialog.findViewById(android.R.id.button1).performClick();
        AppRun.step();
    }

    public static List<String> tabNames() {
        // Labels are collected in tab order, which the artist test compares with SENT, ACCEPTED,
        // DONE, DECLINED.
        TabLayout tabs = current().getView().findViewById(R.id.tablayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        return names;
    }
}
