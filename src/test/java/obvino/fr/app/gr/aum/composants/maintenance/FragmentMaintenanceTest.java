/*
 * Robolectric test that the manager hub's playlist card opens the maintenance page when the Config
 * preferences flag the playlist service. The test opens the More tab as an artist and moves to the
 * manager tab. It then sets maintenancePlaylistAndroid, taps the card, and checks the maintenance
 * fragment's picture and text.
 */
package obvino.fr.app.gr.aum.composants.maintenance;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.manager.newInterface.FragmentInterfaceManager2020;
import obvino.fr.app.gr.aum.composants.more.FragmentMoreTest;

@RunWith(RobolectricTestRunner.class)
public class FragmentMaintenanceTest {

    @After
    public void end() {
        AppRun.end();
    }

    @Test
    public void aServiceUnderMaintenanceShowsTheNoticeInsteadOfItsPage() throws Exception {
        Backend.newArtist("mnt", Map.of("businessEmail", "mnt@example.com"));
        Activity screen = FragmentMoreTest.moreTab();
        BottomNavigationView navigation = screen.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.menu_manager);
        // Waits for the manager fragment, whose view holds the playlist card.
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentInterfaceManager2020, 10000));

        // The Config row (copied into the app's "Config" settings at start and by the update timer)
        // now says the playlist service is under maintenance; the shared backend row is left as it is.
        screen.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putBoolean("maintenancePlaylistAndroid", true).commit();
        FragmentMoreTest.shown(screen).getView().findViewById(R.id.playlist_cv).performClick();
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentMaintenance, 15000));
        ImageView picture = FragmentMoreTest.shown(screen).getView().findViewById(R.id.imageMaintenance);
        // The picture may be set as the drawable or as the background; either one passes.
        assertTrue(picture.getDrawable() != null || picture.getBackground() != null);
        // The match is case-insensitive, so any text mentioning maintenance passes. The screen's
        // texts serve as the failure message.
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).stream().anyMatch(text -> text.toLowerCase().contains("maintenance")));
    }
}
