package obvino.fr.app.gr.aum.composants.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.parse.ParseUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class FragmentDiscoveryTest {

    @After
    public void end() {
        AppRun.end();
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /** A stage of the given style (made by the master key, as another artist's) with one discovery; the counter follows. */
    static JSONObject shareDiscovery(String style, String title, boolean highlighted) throws Exception {
        JSONObject stage = Backend.write("POST", "/classes/Apps", new JSONObject().put("NameForTimeline", "Stage " + title)
                .put("MusicStyles", new JSONArray().put(style)).put("bio", new JSONObject().put("__type", "Pointer")
                        .put("className", "Bio").put("objectId", Backend.write("POST", "/classes/Bio", new JSONObject()).getString("objectId"))));
        JSONObject row = new JSONObject().put("trackTitle", title).put("artistName", "Artist " + title)
                .put("idSpotifyTrack", "e3nNyjOq9wMxEhh2FDEEtf").put("musicStyles", new JSONArray().put(style))
                .put("urlPreview", "https://audio.example/t9/" + title + ".mp3")
                .put("fromStage", new JSONObject().put("__type", "Pointer").put("className", "Apps").put("objectId", stage.getString("objectId")));
        String className = highlighted ? "DiscoveryHighlighted" : "Discovery";
        row.put("objectId", Backend.write("POST", "/classes/" + className, row).getString("objectId"));
        Backend.write("PUT", "/classes/DiscoveryConfiguration/discconf01", new JSONObject().put(highlighted ? "totalDiscoveryHighlighted" : "totalDiscovery",
                new JSONObject().put("__op", "Increment").put("amount", 1)));
        return row.put("stageId", stage.getString("objectId"));
    }

    /**
     * Previews of 30 s, ready 1.5 s after prepareAsync: the launch sees the screen settle (it waits for its texts to
     * stay unchanged) before the first one plays.
     */
    static void previewsPlayable() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 1500));
    }

    static FragmentDiscovery discovery(Activity screen) {
        for (Fragment f : ((InitialActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentDiscovery && f.isResumed()) {
                return (FragmentDiscovery) f;
            }
        }
        return null;
    }

    static Activity openDiscovery(String style) throws Exception {
        previewsPlayable();
        Backend.newUser("listener", Collections.singletonMap("musicStyle", Arrays.asList(style)));
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit().putBoolean("first_boot_discovery", false).commit();
        return AppRun.launch(launcher());
    }

    @Test
    public void swipesTracksAndPlaysTheirPreviews() throws Exception {
        String style = "T9" + UUID.randomUUID().toString().substring(0, 6);
        shareDiscovery(style, "Alpha", false);
        shareDiscovery(style, "Beta", false);
        shareDiscovery(style, "Gamma", true);
        Activity screen = openDiscovery(style);
        FragmentDiscovery fragment = discovery(screen);
        DiscoveryMediaPlayerHelper helper = fragment.getDiscoveryMediaPlayerHelper();
        assertTrue(AppRun.until(() -> fragment.getListDiscoveryData().size() == 3 && helper.getIsPlayingMediaPlayer(false), 15000));
        TextView title = screen.findViewById(R.id.titleTrack);
        TextView time = screen.findViewById(R.id.timeTrackStart);
        ViewPager2 pager = screen.findViewById(R.id.pager);
        assertEquals(fragment.getListDiscoveryData().get(0).getString("trackTitle"), title.getText().toString());
        assertEquals(fragment.getListDiscoveryData().get(0).getString("urlPreview"), helper.getDiscoveryMediaPlayer().getDataSource());
        assertEquals("0:30", ((TextView) screen.findViewById(R.id.timeTrackEnd)).getText().toString());
        assertTrue(AppRun.until(() -> fragment.getProgressbar().getProgress() >= 2, 10000));
        assertEquals("0:0" + fragment.getProgressbar().getProgress(), time.getText().toString());
        // a tap on the card pauses, another plays again
        screen.findViewById(R.id.cardView).performClick();
        assertFalse(helper.getIsPlayingMediaPlayer(false));
        screen.findViewById(R.id.cardView).performClick();
        assertTrue(helper.getIsPlayingMediaPlayer(false));
        // a swipe: the page the user settles on plays
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        assertTrue(AppRun.until(() -> pager.getCurrentItem() == 1 && helper.getIsPlayingMediaPlayer(false)
                && fragment.getListDiscoveryData().get(1).getString("urlPreview").equals(helper.getDiscoveryMediaPlayer().getDataSource()), 10000));
        assertEquals(fragment.getListDiscoveryData().get(1).getString("trackTitle"), title.getText().toString());
        // the user seeks near the end: the track ends and the next page plays
        shadowOf(fragment.getProgressbar()).getOnSeekBarChangeListener().onProgressChanged(fragment.getProgressbar(), 28, true);
        AppRun.step();
        assertTrue(helper.getDiscoveryMediaPlayer().getCurrentPosition() >= 28000);
        assertTrue(AppRun.until(() -> pager.getCurrentItem() == 2 && helper.getIsPlayingMediaPlayer(false)
                && fragment.getListDiscoveryData().get(2).getString("urlPreview").equals(helper.getDiscoveryMediaPlayer().getDataSource()), 15000));
        assertEquals(fragment.getListDiscoveryData().get(2).getString("trackTitle"), title.getText().toString());
    }
}
