/*
 * Robolectric tests of the discovery screen: swiping tracks and playing their previews, the
 * options sheet (favourite, share, hide, open or delete the stage), adding a track to a Spotify
 * playlist, sharing a track from a Spotify catalogue file, asking for a collaboration, the
 * first-visit tutorial and a user without a public name. Static helpers seed rows through Backend,
 * create listeners and artists, start the app through its launcher intent and find views by their
 * text; the public ones are also available to other test classes. Each test builds a random music
 * style ("T9" plus six characters) and gives it both to the user and to every row it seeds, so
 * rows seeded by other tests never share that style. Tests launch the app through launchPlaying()
 * or AppRun.launch, then poll with AppRun.until until the screen or the backend shows the expected
 * result.
 */
package obvino.fr.app.gr.aum.composants.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class FragmentDiscoveryTest {

    @After
    public void end() {
        // Called after each test, whether it passed or failed.
        AppRun.end();
        // Removes the catalogue path that sharesASpotifyTrackAsANewDiscovery sets, so the property
        // does not stay set for later tests in the same JVM.
        System.clearProperty("spotify.catalogue");
    }

    /**
     * Builds the same MAIN/LAUNCHER intent a home-screen tap sends, aimed at SplashActivity, so
     * each launch goes through the splash screen.
     */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /** A stage of the given style (made by the master key, as another artist's) with one discovery; the counter follows. */
    public static JSONObject shareDiscovery(String style, String title, boolean highlighted) throws Exception {
        // The stage is created with a new, empty Bio row, and the stage points to it through a
        // Parse Pointer.
        JSONObject stage = Backend.write("POST", "/classes/Apps", new JSONObject().put("NameForTimeline", "Stage " + title)
                .put("MusicStyles", new JSONArray().put(style)).put("bio", new JSONObject().put("__type", "Pointer")
                        .put("className", "Bio").put("objectId", Backend.write("POST", "/classes/Bio", new JSONObject()).getString("objectId"))));
        // The discovery row points back to the stage through fromStage and carries the given
        // style, so a listener with that style can be served it; its preview URL ends in the
        // title, e.g. …/t9/Foxtrot.mp3.
        JSONObject row = new JSONObject().put("trackTitle", title).put("artistName", "Artist " + title)
                .put("idSpotifyTrack", "e3nNyjOq9wMxEhh2FDEEtf").put("musicStyles", new JSONArray().put(style))
                .put("urlPreview", "https://audio.example/t9/" + title + ".mp3")
                .put("fromStage", new JSONObject().put("__type", "Pointer").put("className", "Apps").put("objectId", stage.getString("objectId")));
        String className = highlighted ? "DiscoveryHighlighted" : "Discovery";
        // The write runs before put, because it is put's argument, so the posted body has no
        // objectId; the id the backend returns is then added to the row that is returned.
        row.put("objectId", Backend.write("POST", "/classes/" + className, row).getString("objectId"));
        // Parse's Increment op adds 1 to the matching counter of the shared configuration row
        // (totalDiscoveryHighlighted or totalDiscovery), so each seeded row raises the count by
        // one.
        Backend.write("PUT", "/classes/DiscoveryConfiguration/discconf01", new JSONObject().put(highlighted ? "totalDiscoveryHighlighted" : "totalDiscovery",
                new JSONObject().put("__op", "Increment").put("amount", 1)));
        // The returned row also carries stageId, which tests use to check the stage's counters and
        // the stage's share link.
        return row.put("stageId", stage.getString("objectId"));
    }

    /**
     * Previews of 30 s, ready 1.5 s after prepareAsync: the launch sees the screen settle (it waits for its texts to
     * stay unchanged) before the first one plays.
     */
    static void previewsPlayable() {
        // Every media source gets a duration of 30000 ms and becomes prepared 1500 ms after
        // prepareAsync; the 30 s duration is why the end label reads "0:30".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 1500));
    }

    static FragmentDiscovery discovery(Activity screen) {
        // Only a resumed FragmentDiscovery counts, so while another tab is in front this gives
        // null; tests compare the returned instance to tell a new discovery fragment from one
        // brought back.
        for (Fragment f : ((InitialActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentDiscovery && f.isResumed()) {
                return (FragmentDiscovery) f;
            }
        }
        return null;
    }

    static Activity openDiscovery(String style) throws Exception {
        // The listener's musicStyle is a one-element list holding the test's style.
        Backend.newUser("listener", Collections.singletonMap("musicStyle", Arrays.asList(style)));
        return launchPlaying();
    }

    /** The app started by its launcher for the user logged in, past the discovery tutorial. */
    public static Activity launchPlaying() {
        previewsPlayable();
        // commit() writes the flag synchronously, before the launch, so the discovery tutorial is
        // skipped; the tutorial test leaves the flag unset instead.
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit().putBoolean("first_boot_discovery", false).commit();
        return AppRun.launch(launcher());
    }

    /** A new artist (logged in) whose stage, of the given style, has a picture, statistics and the given bio. */
    public static ParseObject newArtist(String style, String bio) throws Exception {
        // Backend.newArtist makes this artist the logged-in user, so a test that calls it twice
        // ends logged in as the second artist.
        ParseObject stage = Backend.newArtist("artist", Collections.singletonMap("musicStyle", Arrays.asList(style)));
        stage.put("MusicStyles", Arrays.asList(style));
        stage.put("Image", new ParseFile("stage.png", png()));
        stage.put("stats", new ParseObject("Stats"));
        if (bio != null) {
            // Without a bio argument, the stage keeps its bio as created.
            stage.getParseObject("bio").put("Content", bio);
        }
        // One save stores the style, picture, statistics and bio changes together.
        stage.save();
        return stage;
    }

    public static byte[] png() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Encodes an 8×8 RGB image, which is all black since it is never drawn on, as PNG bytes,
        // enough to make a valid picture file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Taps the first shown view (screen, then dialogs) whose text is the given one. */
    public static void tap(Activity screen, String text) {
        // The activity's own window is searched first; dialogs are searched only if nothing
        // matched there.
        View view = AppRun.find(screen.getWindow().getDecorView(), text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Once a view is found, the remaining dialogs are skipped; hidden dialogs are never
            // searched.
            if (view == null && dialog.isShowing()) {
                view = AppRun.find(dialog.getWindow().getDecorView(), text);
            }
        }
        if (view == null) {
            // The failure lists every text on screen, to show what was there instead.
            throw new AssertionError("no " + text + " in " + AppRun.texts(screen));
        }
        view.performClick();
        AppRun.step();
    }

    public static boolean shows(Activity screen, String text) {
        return AppRun.texts(screen).contains(text);
    }

    public static JSONObject row(String className, String objectId) throws Exception {
        // Queries by objectId equality; optJSONObject(0) gives null when no row matches, which the
        // deletion test relies on.
        return Backend.find(className, new JSONObject().put("objectId", objectId).toString()).optJSONObject(0);
    }

    @Test
    public void swipesTracksAndPlaysTheirPreviews() throws Exception {
        String style = "T9" + UUID.randomUUID().toString().substring(0, 6);
        shareDiscovery(style, "Alpha", false);
        shareDiscovery(style, "Beta", false);
        // Gamma goes in the DiscoveryHighlighted class, giving the feed one sponsored track among
        // three.
        shareDiscovery(style, "Gamma", true);
        Activity screen = openDiscovery(style);
        FragmentDiscovery fragment = discovery(screen);
        DiscoveryMediaPlayerHelper helper = fragment.getDiscoveryMediaPlayerHelper();
        // The list holds all three seeded rows, and the first preview has started.
        assertTrue(AppRun.until(() -> fragment.getListDiscoveryData().size() == 3 && helper.getIsPlayingMediaPlayer(false), 15000));
        TextView title = screen.findViewById(R.id.titleTrack);
        TextView time = screen.findViewById(R.id.timeTrackStart);
        ViewPager2 pager = screen.findViewById(R.id.pager);
        assertEquals(fragment.getListDiscoveryData().get(0).getString("trackTitle"), title.getText().toString());
        assertEquals(fragment.getListDiscoveryData().get(0).getString("urlPreview"), helper.getDiscoveryMediaPlayer().getDataSource());
        // 30000 ms, as set in previewsPlayable(), shown as minutes:seconds.
        assertEquals("0:30", ((TextView) screen.findViewById(R.id.timeTrackEnd)).getText().toString());
        // the sponsored (highlighted) track wears its badge, the others keep its place empty
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            boolean sponsored = fragment.getListDiscoveryData().get(i).getClassName().equals("DiscoveryHighlighted");
            // A non-sponsored page keeps the badge INVISIBLE, not GONE, so the badge's space stays
            // in the layout.
            assertEquals(sponsored ? View.VISIBLE : View.INVISIBLE, screen.findViewById(R.id.highlight_layout).getVisibility());
        }
        pager.setCurrentItem(0, false);
        assertTrue(AppRun.until(() -> helper.getIsPlayingMediaPlayer(false)
                && fragment.getListDiscoveryData().get(0).getString("urlPreview").equals(helper.getDiscoveryMediaPlayer().getDataSource()), 10000));
        // The progress bar counts whole seconds of playback.
        assertTrue(AppRun.until(() -> fragment.getProgressbar().getProgress() >= 2, 10000));
        // The label is built as "0:0" plus the progress, so 2 s reads "0:02"; this only matches
        // while progress stays under 10 s.
        assertEquals("0:0" + fragment.getProgressbar().getProgress(), time.getText().toString());
        // a tap on the card pauses, another plays again
        screen.findViewById(R.id.cardView).performClick();
        // The pause takes effect within the click itself, with no looper step needed.
        assertFalse(helper.getIsPlayingMediaPlayer(false));
        screen.findViewById(R.id.cardView).performClick();
        assertTrue(helper.getIsPlayingMediaPlayer(false));
        // a swipe: the page the user settles on plays
        pager.beginFakeDrag();
        // Dragging left by 80% of the pager's width settles on the next page, page 1.
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        assertTrue(AppRun.until(() -> pager.getCurrentItem() == 1 && helper.getIsPlayingMediaPlayer(false)
                && fragment.getListDiscoveryData().get(1).getString("urlPreview").equals(helper.getDiscoveryMediaPlayer().getDataSource()), 10000));
        assertEquals(fragment.getListDiscoveryData().get(1).getString("trackTitle"), title.getText().toString());
        // the user seeks near the end: the track ends and the next page plays
        shadowOf(fragment.getProgressbar()).getOnSeekBarChangeListener().onProgressChanged(fragment.getProgressbar(), 28, true);
        AppRun.step();
        // The seek lands at 28 × 1000 = 28000 ms, so only 2 s of the 30 s preview remain.
        assertTrue(helper.getDiscoveryMediaPlayer().getCurrentPosition() >= 28000);
        // The preview's end moves the pager on to page 2 and starts its track.
        assertTrue(AppRun.until(() -> pager.getCurrentItem() == 2 && helper.getIsPlayingMediaPlayer(false)
                && fragment.getListDiscoveryData().get(2).getString("urlPreview").equals(helper.getDiscoveryMediaPlayer().getDataSource()), 15000));
        assertEquals(fragment.getListDiscoveryData().get(2).getString("trackTitle"), title.getText().toString());
    }

    /** Back from a second Discovery tab to the first: a tap on its card pauses its track. */
    @Test
    public void aTapOnTheCardPausesTheDiscoveryGoneBackTo() throws Exception {
        String style = "T9" + UUID.randomUUID().toString().substring(0, 6);
        shareDiscovery(style, "Delta", false);
        Activity screen = openDiscovery(style);
        FragmentDiscovery first = discovery(screen);
        assertTrue(AppRun.until(() -> first.getDiscoveryMediaPlayerHelper().getIsPlayingMediaPlayer(false), 15000));
        BottomNavigationView tabs = screen.findViewById(R.id.bottom_navigation);
        // Switching to the For You tab leaves no resumed discovery fragment, so discovery() gives
        // null.
        tabs.setSelectedItemId(R.id.menu_for_you);
        assertTrue(AppRun.until(() -> discovery(screen) == null, 10000));
        tabs.setSelectedItemId(R.id.menu_discovery);
        // Picking Discovery again creates a second FragmentDiscovery instance rather than resuming
        // the first.
        assertTrue(AppRun.until(() -> discovery(screen) != null && discovery(screen) != first, 10000));
        screen.onBackPressed();
        AppRun.until(() -> discovery(screen) == null, 10000);
        // Two backs are needed: the first leaves the second discovery, the second brings back the
        // first one, which must play again.
        screen.onBackPressed();
        assertTrue(AppRun.until(() -> discovery(screen) == first && first.getDiscoveryMediaPlayerHelper().getIsPlayingMediaPlayer(false), 15000));
        screen.findViewById(R.id.cardView).performClick();
        // The fragment brought back must still answer taps on its card by pausing its own player.
        assertFalse(first.getDiscoveryMediaPlayerHelper().getIsPlayingMediaPlayer(false));
    }

    /** The options sheet of the current track. */
    public static View sheet(Activity screen) {
        // Waits for both the fragment and its view, for up to 15 s; if neither appears in that
        // time, the lines below fail on a null fragment.
        AppRun.until(() -> ((InitialActivity) screen).getSupportFragmentManager().findFragmentByTag("discovery_modal") != null
                && ((InitialActivity) screen).getSupportFragmentManager().findFragmentByTag("discovery_modal").getView() != null, 15000);
        return ((InitialActivity) screen).getSupportFragmentManager().findFragmentByTag("discovery_modal").getView();
    }

    @Test
    public void addsTheCurrentTrackToMySpotifyPlaylistOncePerUser() throws Exception {
        String style = "T9" + UUID.randomUUID().toString().substring(0, 6);
        JSONObject shared = shareDiscovery(style, "Delta", false);
        Activity screen = openDiscovery(style);
        FragmentDiscovery fragment = discovery(screen);
        assertTrue(AppRun.until(() -> fragment.getListDiscoveryData().size() == 1, 15000));
        // The user has no Spotify token yet, so the tap starts the Spotify login for a result.
        tap(screen, "Add to playlist");
        // no Spotify token yet: the Spotify login opens; its answer carries one
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        // The app tells the login's result apart by request code 1337.
        assertEquals(1337, login.requestCode);
        // The login's answer carries a token, valid for 3600 s, after which the pending add goes
        // through.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "token-" + style).putExtra("expires_in", 3600));
        assertTrue(AppRun.until(() -> shows(screen, "Track added to your playlist Stage discoveries"), 10000));
        assertTrue(AppRun.until(() -> {
            try {
                return row("Discovery", shared.getString("objectId")).optInt("cptPlaylistIn") == 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // One history row records this user adding this discovery, which is what limits the count
        // to one add per user.
        assertEquals(1, Backend.find("DiscoveryPlaylistInHistory", new JSONObject().put("discoveryObjectId", shared.getString("objectId"))
                .put("userObjectId", ParseUser.getCurrentUser().getObjectId()).toString()).length());
        // The stage keeps its own count of playlist adds, separate from the discovery's count.
        assertEquals(1, row("Apps", shared.getString("stageId")).optInt("cptPlaylistInDiscovery"));
        // with a valid token the track goes straight in, and the same user counts once
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // the start-up's own requests
        }
        tap(screen, "Add to playlist");
        // With a valid token, no second login is started.
        assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
        // A condition that is never true makes this a fixed 3 s wait, giving any late write time
        // to land before the count is read.
        AppRun.until(() -> false, 3000);
        // The second add by the same user leaves the count at 1.
        assertEquals(1, row("Discovery", shared.getString("objectId")).optInt("cptPlaylistIn"));
    }

    @Test
    public void sharesASpotifyTrackAsANewDiscovery() throws Exception {
        String style = "T9" + UUID.randomUUID().toString().substring(0, 6);
        File picture = File.createTempFile("cover", ".png");
        Files.write(picture.toPath(), png());
        File catalogue = File.createTempFile("catalogue", ".json");
        // A catalogue with one track whose album image is the temporary PNG; its name, first
        // artist and preview_url are what the saved row is checked against below.
        Files.write(catalogue.toPath(), ("{\"artists\": [], \"tracks\": [{\"id\": \"e3nNyjOq9wMxEhh2FDEEtf\", \"name\": \"Midnight Carousel\","
                + " \"artists\": [{\"id\": \"u8jzPde0IgxLd6GncfBAep\", \"name\": \"Luna Park Orchestra\"}], \"album\": {\"id\": \"a1\","
                + " \"name\": \"Fairground Nights\", \"images\": [{\"url\": \"" + picture.toURI() + "\"}]},"
                + " \"preview_url\": \"https://audio.example/t9/midnight.mp3\", \"external_urls\": {\"spotify\": \"https://open.spotify.com/track/e3nNyjOq9wMxEhh2FDEEtf\"}}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The catalogue path is set before launch and cleared in end().
        System.setProperty("spotify.catalogue", catalogue.getPath());
        // The logged-in user is an artist with a stage, who can share a discovery.
        ParseObject stage = newArtist(style, null);
        Activity screen = launchPlaying();
        screen.findViewById(R.id.fab_discovery).performClick();
        TextView search = screen.findViewById(R.id.editShareNameTrack);
        // a search that finds nothing says so
        search.setText("zzzz");
        // A search that matches nothing shows the no-results view.
        assertTrue(AppRun.until(() -> screen.findViewById(R.id.noResults).getVisibility() == View.VISIBLE, 15000));
        search.setText("Midnight");
        RecyclerView results = screen.findViewById(R.id.rv_discoveryAdd);
        assertTrue(AppRun.until(() -> results.getAdapter().getItemCount() == 1 && results.getChildCount() == 1, 15000));
        // Sharing stays disabled until a result is chosen.
        assertFalse(screen.findViewById(R.id.valide_share).isEnabled());
        // its preview plays in the list
        results.getChildAt(0).findViewById(R.id.buttonPlayPreview).performClick();
        DiscoveryMediaPlayerHelper helper = discovery(screen).getDiscoveryMediaPlayerHelper();
        // The list preview uses the helper's separate preview player, asked about with true, not
        // the discovery player.
        assertTrue(AppRun.until(() -> helper.getIsPlayingMediaPlayer(true), 15000));
        assertEquals("https://audio.example/t9/midnight.mp3", helper.getPreviewMediaPlayer().getDataSource());
        results.getChildAt(0).findViewById(R.id.bloc_track_spotify).performClick();
        assertTrue(screen.findViewById(R.id.valide_share).isEnabled());
        screen.findViewById(R.id.valide_share).performClick();
        // The saved discovery is found through its fromStage pointer to this artist's stage.
        String where = new JSONObject().put("fromStage", new JSONObject().put("__type", "Pointer").put("className", "Apps")
                .put("objectId", stage.getObjectId())).toString();
        assertTrue(AppRun.until(() -> {
            try {
                return Backend.find("Discovery", where).length() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 15000));
        JSONObject saved = Backend.find("Discovery", where).getJSONObject(0);
        assertEquals("Midnight Carousel", saved.getString("trackTitle"));
        assertEquals("Luna Park Orchestra", saved.getString("artistName"));
        assertEquals("https://audio.example/t9/midnight.mp3", saved.getString("urlPreview"));
        // The saved style comes from the stage, as the catalogue track has none.
        assertEquals(style, saved.getJSONArray("musicStyles").getString(0));
        // The row also gets an img field, as the album image was given in the catalogue.
        assertTrue(saved.has("img"));
        // the discovery screen opens again with the new track first
        assertTrue(AppRun.until(() -> discovery(screen) != null && discovery(screen).getListDiscoveryData().size() > 0
                && "Midnight Carousel".equals(((TextView) screen.findViewById(R.id.titleTrack)).getText().toString()), 15000));
    }

    @Test
    public void optionsSheetFavouritesHidesSharesAndOpensTheStage() throws Exception {
        String style = "T9" + UUID.randomUUID().toString().substring(0, 6);
        JSONObject shared = shareDiscovery(style, "Echo", false);
        // Sets the discovery's urlShare, which the share action below is expected to send as its
        // text.
        Backend.write("PUT", "/classes/Discovery/" + shared.getString("objectId"), new JSONObject().put("urlShare", "https://open.spotify.com/track/echo"));
        Activity screen = openDiscovery(style);
        FragmentDiscovery fragment = discovery(screen);
        assertTrue(AppRun.until(() -> fragment.getListDiscoveryData().size() == 1, 15000));
        String userId = ParseUser.getCurrentUser().getObjectId();
        screen.findViewById(R.id.settings_discovery).performClick();
        sheet(screen).findViewById(R.id.favorite).performClick();
        assertTrue(AppRun.until(() -> {
            try {
                // The favourite is stored on the user (favoritesApps) and counted on the stage
                // (MostFollowed goes to 1).
                return row("_User", userId).optJSONArray("favoritesApps") != null && row("Apps", shared.getString("stageId")).optInt("MostFollowed") == 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        assertTrue(AppRun.until(() -> shows(screen, "Stage added to your favorites"), 15000));
        // the sheet now offers to remove it, which does
        screen.findViewById(R.id.settings_discovery).performClick();
        assertEquals("Remove from my favorites", ((TextView) sheet(screen).findViewById(R.id.favorite)).getText().toString());
        sheet(screen).findViewById(R.id.favorite).performClick();
        assertTrue(AppRun.until(() -> {
            try {
                // Removing empties the user's array and brings the stage counter back to 0.
                return row("_User", userId).getJSONArray("favoritesApps").length() == 0 && row("Apps", shared.getString("stageId")).optInt("MostFollowed") == 0;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // share the discovery, share the stage
        screen.findViewById(R.id.settings_discovery).performClick();
        sheet(screen).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share opens a chooser that wraps the real share intent under EXTRA_INTENT; its text
        // is the discovery's urlShare.
        assertEquals("https://open.spotify.com/track/echo", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        sheet(screen).findViewById(R.id.shareStage).performClick();
        chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Sharing the stage sends a link ending in "artist-" plus the stage id.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("artist-" + shared.getString("stageId")));
        // hide the stage: it goes in my ignore list
        sheet(screen).findViewById(R.id.noSee).performClick();
        assertTrue(AppRun.until(() -> {
            try {
                // Hiding puts the stage id first in the user's ignoreList.
                return row("_User", userId).optJSONArray("ignoreList") != null && shared.getString("stageId").equals(row("_User", userId).getJSONArray("ignoreList").getString(0));
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // go to the stage
        screen.findViewById(R.id.settings_discovery).performClick();
        sheet(screen).findViewById(R.id.goToStage).performClick();
        assertTrue(AppRun.until(() -> ((InitialActivity) screen).getSupportFragmentManager().findFragmentByTag("STAGEARTISTTAG") instanceof FragmentArtistStage
                && shows(screen, "Stage Echo"), 10000));
    }

    @Test
    public void optionsSheetDeletesMyOwnDiscovery() throws Exception {
        String style = "T9" + UUID.randomUUID().toString().substring(0, 6);
        // The logged-in artist owns the stage, so the discovery seeded below is their own.
        ParseObject stage = newArtist(style, null);
        JSONObject mine = new JSONObject().put("trackTitle", "Mine").put("artistName", "Me").put("musicStyles", new JSONArray().put(style))
                .put("urlPreview", "https://audio.example/t9/mine.mp3")
                .put("fromStage", new JSONObject().put("__type", "Pointer").put("className", "Apps").put("objectId", stage.getObjectId()));
        String id = Backend.write("POST", "/classes/Discovery", mine).getString("objectId");
        Backend.write("PUT", "/classes/DiscoveryConfiguration/discconf01", new JSONObject().put("totalDiscovery", new JSONObject().put("__op", "Increment").put("amount", 1)));
        // The counter is read after the increment, so the later check only passes if the delete
        // lowers it.
        int before = row("DiscoveryConfiguration", "discconf01").getInt("totalDiscovery");
        Activity screen = launchPlaying();
        FragmentDiscovery fragment = discovery(screen);
        assertTrue(AppRun.until(() -> fragment.getListDiscoveryData().size() == 1, 15000));
        screen.findViewById(R.id.settings_discovery).performClick();
        View sheet = sheet(screen);
        // Favouriting one's own stage is not offered: the row is GONE.
        assertEquals(View.GONE, sheet.findViewById(R.id.favorite).getVisibility());
        sheet.findViewById(R.id.delete).performClick();
        assertTrue(AppRun.until(() -> {
            try {
                // The row is gone once the objectId query returns nothing.
                return row("Discovery", id) == null;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        assertTrue(AppRun.until(() -> {
            try {
                return row("DiscoveryConfiguration", "discconf01").getInt("totalDiscovery") < before;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    @Test
    public void requestsACollabzWithTheStageOfTheTrack() throws Exception {
        String style = "T9" + UUID.randomUUID().toString().substring(0, 6);
        // This artist owns the track; the second artist, made next, is the one logged in who asks
        // for the collaboration.
        ParseObject other = newArtist(style, null);
        JSONObject theirs = new JSONObject().put("trackTitle", "Theirs").put("artistName", "Them").put("musicStyles", new JSONArray().put(style))
                .put("urlPreview", "https://audio.example/t9/theirs.mp3")
                .put("fromStage", new JSONObject().put("__type", "Pointer").put("className", "Apps").put("objectId", other.getObjectId()));
        Backend.write("POST", "/classes/Discovery", theirs);
        Backend.write("PUT", "/classes/DiscoveryConfiguration/discconf01", new JSONObject().put("totalDiscovery", new JSONObject().put("__op", "Increment").put("amount", 1)));
        ParseObject mine = newArtist(style, null);
        Activity screen = launchPlaying();
        FragmentDiscovery fragment = discovery(screen);
        assertTrue(AppRun.until(() -> fragment.getListDiscoveryData().size() == 1, 15000));
        tap(screen, "Collaborate");
        assertTrue(AppRun.until(() -> shows(screen, "Collaboration"), 10000));
        tap(screen, "Confirm");
        // The request is found by its fromStage pointer to the asking artist's stage.
        String where = new JSONObject().put("fromStage", new JSONObject().put("__type", "Pointer").put("className", "Apps").put("objectId", mine.getObjectId())).toString();
        assertTrue(AppRun.until(() -> {
            try {
                return Backend.find("Collabz", where).length() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // The request points to the stage of the track that was playing.
        assertEquals(other.getObjectId(), Backend.find("Collabz", where).getJSONObject(0).getJSONObject("toStage").getString("objectId"));
        assertTrue(AppRun.until(() -> shows(screen, "Your request has been sent"), 15000));
        // asked again: already done
        tap(screen, "Collaborate");
        // A second request for the same stage shows the already-asked message, and no new Collabz
        // row is added.
        assertTrue(AppRun.until(() -> shows(screen, screen.getString(R.string.defPopUpCollabzAlreadyAsk)), 10000));
        assertEquals(1, Backend.find("Collabz", where).length());
    }

    private static View prompt(View view) {
        // Matches the tutorial prompt's view by its class name, as a nested PromptView class.
        if (view.getClass().getName().endsWith("MaterialTapTargetPrompt$PromptView")) {
            return view;
        }
        // Searches depth-first in child order and returns the first prompt found, or null when
        // none is on screen.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = prompt(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstVisitTutorialHoldsPlaybackUntilItsPromptsAreDismissed() throws Exception {
        String style = "T9" + UUID.randomUUID().toString().substring(0, 6);
        shareDiscovery(style, "Foxtrot", false);
        // Here first_boot_discovery is not set before launch, so the discovery tutorial runs.
        previewsPlayable();
        Backend.newUser("listener", Collections.singletonMap("musicStyle", Arrays.asList(style)));
        Activity screen = AppRun.launch(launcher());
        FragmentDiscovery fragment = discovery(screen);
        assertTrue(AppRun.until(() -> fragment.getListDiscoveryData().size() == 1 && prompt(screen.getWindow().getDecorView()) != null, 15000));
        // A fixed 4 s wait, far beyond the 1.5 s a preview needs to become ready, shows that
        // playback is being held back.
        AppRun.until(() -> false, 4000);
        assertFalse(fragment.getDiscoveryMediaPlayerHelper().getIsPlayingMediaPlayer(false));
        // The flag is already stored as false while the tutorial is still showing.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).getBoolean("first_boot_discovery", true));
        // each tap outside a prompt dismisses it; the last one lets the first track play
        for (int i = 0; i < 5 && prompt(screen.getWindow().getDecorView()) != null; i++) {
            // An ACTION_DOWN at (1, 1), in the window's corner, is enough to dismiss the prompt.
            prompt(screen.getWindow().getDecorView()).onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            AppRun.until(() -> false, 1000);
        }
        // Once the last prompt is gone, the first track's preview plays: Foxtrot's URL as built in
        // shareDiscovery.
        assertTrue(AppRun.until(() -> fragment.getDiscoveryMediaPlayerHelper().getIsPlayingMediaPlayer(false)
                && "https://audio.example/t9/Foxtrot.mp3".equals(fragment.getDiscoveryMediaPlayerHelper().getDiscoveryMediaPlayer().getDataSource()), 10000));
    }

    @Test
    public void aUserWithoutAPublicNameIsAskedForOneBeforeSavingATrack() throws Exception {
        String style = "T9" + UUID.randomUUID().toString().substring(0, 6);
        shareDiscovery(style, "Golf", false);
        // The user signs up directly with only a username, email, password and style, not through
        // Backend.newUser.
        ParseUser user = new ParseUser();
        String name = "named" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        user.setUsername(name);
        user.setEmail(name);
        user.setPassword("secret");
        user.put("musicStyle", Arrays.asList(style));
        user.signUp();
        Activity screen = launchPlaying();
        FragmentDiscovery fragment = discovery(screen);
        assertTrue(AppRun.until(() -> fragment.getListDiscoveryData().size() == 1, 15000));
        // Drains the activities started during start-up, so the null check below only sees what
        // the tap starts.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // the start-up's own requests
        }
        tap(screen, "Add to playlist");
        // Instead of adding the track, the app shows a screen whose text starts with "Welcome on
        // ".
        assertTrue(AppRun.until(() -> AppRun.texts(screen).stream().anyMatch(t -> t.startsWith("Welcome on ")), 15000));
        // The Spotify login is not started for this user.
        assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
    }
}
