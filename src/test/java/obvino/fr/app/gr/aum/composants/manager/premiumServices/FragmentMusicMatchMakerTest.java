/*
 * Robolectric tests of FragmentMusicMatchMaker, which shows the matches listed in the stage's
 * MMStageId array. In these tests, the first id names another artist stage, the second an
 * influencer user and the third a curator user. The rows are created straight on the backend. Each
 * test checks the getData_MMM request recorded by ApiCategory.getPostedRequests, the cards shown
 * and where a tap leads. Premium stages see and open their matches. A list that no longer fits is
 * cleared and requested again. Free stages get Premium Only cards that lead to the purchase
 * screen.
 */
package obvino.fr.app.gr.aum.composants.manager.premiumServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amplifyframework.api.ApiCategory;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.manager.ManagerHub;
import obvino.fr.app.gr.aum.composants.promotion.FragmentPromotion;
import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;

@RunWith(RobolectricTestRunner.class)
public class FragmentMusicMatchMakerTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Encodes a new 64 by 64 RGB image as PNG and uploads it, so stage and profile rows can point
     * to a saved file with a URL.
     */
    private static ParseFile picture(String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        ParseFile file = new ParseFile(name + ".png", png.toByteArray());
        file.save();
        return file;
    }

    /** Another artist's stage, with its picture and bio. */
    private static ParseObject otherStage(String name) throws Exception {
        // Saved in Apps, the class the other tests read stages from. The new Bio object is saved
        // together with the stage in this one save.
        ParseObject stage = new ParseObject("Apps");
        stage.put("NameForTimeline", name);
        stage.put("Image", picture("stage"));
        stage.put("MusicStyles", Collections.singletonList("POP"));
        stage.put("bio", new ParseObject("Bio"));
        stage.save();
        return stage;
    }

    /** An influencer or curator profile (a user with a public name and a picture). */
    private static String promoter(String kind, String publicName) throws Exception {
        ParseFile file = picture(kind);
        // Created through the REST users endpoint so the test's logged in artist stays the current
        // user. nanoTime keeps the username unique while publicName stays readable. The picture is
        // attached as Parse File JSON with the uploaded file's name and URL.
        return Backend.write("POST", "/users", new JSONObject().put("username", publicName + System.nanoTime()).put("password", "secret")
                .put(kind, true).put("publicName", publicName)
                .put("imgUser", new JSONObject().put("__type", "File").put("name", file.getName()).put("url", file.getUrl())))
                .getString("objectId");
    }

    /**
     * The order of ids matters: the cards layout1, layout2 and layout3 follow the first, second
     * and third entries.
     */
    private static void matches(ParseObject stage, String... ids) throws Exception {
        stage.put("MMStageId", Arrays.asList(ids));
        stage.save();
    }

    @Test
    public void showsThreeMatchesAndOpensThem() throws Exception {
        ParseObject stage = ManagerHub.artist("match", ManagerHub.SHOP_PREMIUM);
        ParseObject other = otherStage("Velvet Harbour");
        matches(stage, other.getObjectId(), promoter("isInfluencer", "Mila Reviews"), promoter("isCurator", "Indie Shelf"));
        Activity screen = ManagerHub.start();
        // On start, the hub posts a request for fresh matches whose body is exactly the stage id
        // plus requestType getData_MMM.
        assertTrue(ApiCategory.getPostedRequests().stream().anyMatch(r -> new String(r.body, StandardCharsets.UTF_8)
                .equals("{\"stageObjectId\":\"" + stage.getObjectId() + "\",\"requestType\":\"getData_MMM\"}")));

        ManagerHub.tap(screen, R.id.music_match_cv);
        assertTrue(ManagerHub.opens(screen, FragmentMusicMatchMaker.class));
        assertTrue(ManagerHub.shows(screen, "Velvet Harbour"));
        assertTrue(AppRun.texts(screen).containsAll(Arrays.asList("Artist", "Mila Reviews", "Influencer", "Indie Shelf", "Curator")));

        // layout1 holds the other artist. Its stage page receives the matched ParseObject as the
        // stageObject parcelable.
        ManagerHub.tap(screen, R.id.layout1);
        assertTrue(ManagerHub.opens(screen, FragmentArtistStage.class));
        assertEquals(other.getObjectId(), ((ParseObject) ManagerHub.top(screen).requireArguments().getParcelable("stageObject")).getObjectId());
        screen.onBackPressed();
        assertTrue(ManagerHub.opens(screen, FragmentMusicMatchMaker.class));
        // layout3 holds the curator, which opens the promotion page with that profile as
        // singleInfluencerProfile.
        ManagerHub.tap(screen, R.id.layout3);
        assertTrue(ManagerHub.opens(screen, FragmentPromotion.class));
        assertEquals("Indie Shelf", ((ParseObject) ManagerHub.top(screen).requireArguments().getParcelable("singleInfluencerProfile")).getString("publicName"));
    }

    @Test
    public void matchesThatNoLongerFitAreAskedForAgain() throws Exception {
        ParseObject stage = ManagerHub.artist("rematch", ManagerHub.SHOP_PREMIUM);
        // The third entry is a stage id where a curator user is expected, so the list does not
        // fit. The page must drop MMStageId and ask for matches again.
        matches(stage, otherStage("Old Match").getObjectId(), promoter("isInfluencer", "Gone Reviews"), otherStage("Not A User").getObjectId());
        Activity screen = ManagerHub.start();
        // Counted before the tap, so the first request the page posts sits at index posted.
        int posted = ApiCategory.getPostedRequests().size();
        ManagerHub.tap(screen, R.id.music_match_cv);
        assertTrue(ManagerHub.opens(screen, FragmentMusicMatchMaker.class));

        assertTrue(AppRun.until(() -> !ManagerHub.row("Apps", stage.getObjectId()).has("MMStageId"), 10000));
        assertTrue(AppRun.until(() -> ApiCategory.getPostedRequests().size() > posted, 10000));
        assertTrue(new String(ApiCategory.getPostedRequests().get(posted).body, StandardCharsets.UTF_8).contains("getData_MMM"));
        // Names from the list that was dropped must not show.
        assertFalse(AppRun.texts(screen).contains("Gone Reviews"));
    }

    @Test
    public void freeStageSeesPremiumOnlyMatches() throws Exception {
        // Without SHOP_PREMIUM the stage is free.
        ParseObject stage = ManagerHub.artist("freematch");
        matches(stage, otherStage("Hidden Match").getObjectId(), promoter("isInfluencer", "Hidden Reviews"), promoter("isCurator", "Hidden Shelf"));
        Activity screen = ManagerHub.start();
        ManagerHub.tap(screen, R.id.music_match_cv);
        assertTrue(ManagerHub.opens(screen, FragmentMusicMatchMaker.class));
        // All three matches show as Premium Only, and their names stay hidden.
        assertEquals(3, AppRun.texts(screen).stream().filter("Premium Only"::equals).count());
        assertFalse(AppRun.texts(screen).contains("Hidden Match"));

        // layout2 holds the influencer slot. For a free stage it opens ActivityIAP with type
        // listPremiumMonthly.
        ManagerHub.tap(screen, R.id.layout2);
        Activity offer = AppRun.follow(screen);
        assertEquals(ActivityIAP.class, offer.getClass());
        assertEquals("listPremiumMonthly", offer.getIntent().getStringExtra("type"));
    }
}
