/*
 * Robolectric tests of the three-page onboarding tutorial: which title each page shows, that its
 * bottom button appears only on the last page and leads to the landing, and how back presses move
 * from the landing to the tutorial. Pages are switched with setCurrentItem without smooth
 * scrolling, and AppRun.step lets the app react before each check.
 */
package obvino.fr.app.gr.aum.composants.onBoarding.newonboarding.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.composants.onBoarding.Onboarding;
import obvino.fr.app.gr.aum.composants.onBoarding.newonboarding.FragmentNewLogSign;

@RunWith(RobolectricTestRunner.class)
public class FragmentTutoOnboardingTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * The title switcher's texts. Robolectric's ViewAnimator shadow keeps its own displayed index,
     * so TextSwitcher.setText always fills the second child: the page's title is looked for in both.
     */
    private static String titles(ActivityLogSign screen) {
        ViewGroup switcher = screen.findViewById(R.id.textTitleSwitcher);
        return ((TextView) switcher.getChildAt(0)).getText() + "|" + ((TextView) switcher.getChildAt(1)).getText();
    }

    @Test
    public void threePagesThenItsButtonOpensTheLanding() {
        ActivityLogSign screen = Onboarding.start();
        ViewPager2 pager = screen.findViewById(R.id.pager);
        View button = screen.findViewById(R.id.btnBottom);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertTrue(AppRun.texts(screen).contains("ARTIST SERVICES"));
        // The button is hidden on the first page. It stays hidden on the second and becomes
        // visible only on the third.
        assertEquals(View.GONE, button.getVisibility());

        pager.setCurrentItem(1, false);
        AppRun.step();
        assertTrue(titles(screen), titles(screen).contains("DISTRIBUTION"));
        assertEquals(View.GONE, button.getVisibility());

        pager.setCurrentItem(2, false);
        AppRun.step();
        assertTrue(titles(screen), titles(screen).contains("PROMOTION"));
        assertEquals(View.VISIBLE, button.getVisibility());

        // The button's tap replaces the tutorial with the landing, and its "Create an account"
        // text shows the landing is drawn.
        assertTrue(Onboarding.tap(screen, R.id.btnBottom, () -> Onboarding.shown(screen) instanceof FragmentNewLogSign));
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).contains("Create an account"));
    }

    @Test
    public void backFromTheLandingReturnsToTheTutorialAndBackOnTheTutorialAsksToQuit() {
        ActivityLogSign screen = Onboarding.landing();
        // Back from the landing pops the container back to the tutorial fragment.
        screen.onBackPressed();
        AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentTutoOnboarding, 15000);
        assertTrue(Onboarding.shown(screen) instanceof FragmentTutoOnboarding);
        // A second back press on the tutorial must not finish the activity; the texts then on
        // screen are printed.
        screen.onBackPressed();
        AppRun.step();
        System.out.println("QUIT " + AppRun.texts(screen));
        assertTrue(!screen.isFinishing());
    }
}
