/*
 * Drives the manager's music toolbox through its screens under Robolectric. Each test creates a
 * premium artist stage with ManagerHub.artist and opens the toolbox. It picks an option from the
 * dropdown, fills the form, validates it, and then checks both the messages on screen and the rows
 * the backend stored. openToolbox, type and uploadCover all act on the fragment that
 * ManagerHub.top returns, so they only work once the toolbox is open. requests reads back only the
 * rows whose fromStage points at the given stage.
 */
package obvino.fr.app.gr.aum.composants.manager.premiumServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;

import io.intercom.android.sdk.Intercom;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.manager.ManagerHub;
import obvino.fr.app.gr.aum.composants.manager.newInterface.FragmentInterfaceManager2020;

@RunWith(RobolectricTestRunner.class)
public class MusicToolboxMethodTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so each test ends with
     * AppRun.end.
     */
    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Taps the toolbox card and asserts that FragmentServiceGeneral opened. It then selects an
     * option by text and runs one AppRun.step so the chosen form can appear. It returns the
     * activity it was given, so a caller can chain calls or reopen the toolbox on the same screen,
     * as the pre-save test does.
     */
    private static Activity openToolbox(Activity screen, String option) {
        ManagerHub.tap(screen, R.id.musicToolbox_cv);
        assertTrue(ManagerHub.opens(screen, FragmentServiceGeneral.class));
        MaterialAutoCompleteTextView tools = ManagerHub.top(screen).requireView().findViewById(R.id.musicToolBoxInput);
        // The false argument sets the text without filtering the dropdown list.
        tools.setText(option, false);
        // setText does not invoke the item click listener, so the listener is called by hand with
        // null views and position 0.
        tools.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppRun.step();
        return screen;
    }

    /**
     * The id must name a TextView inside the top fragment's view; any other id fails on the cast
     * or the lookup.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) ManagerHub.top(screen).requireView().findViewById(id)).setText(text);
    }

    /** Uploads a cover of this size: the picker answers with a PNG file. */
    private static void uploadCover(Activity screen, int width, int height) throws Exception {
        // A real PNG of the requested size is written to disk, so the screen measures true pixel
        // sizes. For example, 600 by 400 fails the square check in the second test, while 600 by
        // 600 passes it.
        File cover = File.createTempFile("cover", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", cover);
        ManagerHub.tap(screen, R.id.upload_cover);
        // The upload button must start an activity for result whose intent is a chooser. The test
        // answers that intent as a picker would, with RESULT_OK and the file URI.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        // The upload counts as finished once the progress indicator is no longer shown;
        // AppRun.until waits for this with a limit of 10000.
        AppRun.until(() -> !ManagerHub.top(screen).requireView().findViewById(R.id.progressIndicator).isShown(), 10000);
    }

    /**
     * Builds the Parse pointer constraint {"fromStage": {"__type": "Pointer", "className": "Apps",
     * "objectId": <stage id>}}, so only the requests made by this stage come back; a stage is a
     * row of class Apps.
     */
    private static JSONArray requests(String className, ParseObject stage) throws Exception {
        JSONObject where = new JSONObject().put("fromStage", new JSONObject().put("__type", "Pointer").put("className", "Apps").put("objectId", stage.getObjectId()));
        return Backend.find(className, where.toString());
    }

    @Test
    public void asksForARewardLinkWithItsCover() throws Exception {
        ParseObject stage = ManagerHub.artist("reward", ManagerHub.SHOP_PREMIUM);
        Activity screen = openToolbox(ManagerHub.start(), "Reward Link");
        uploadCover(screen, 600, 600);
        type(screen, R.id.titleEdit, "Summer EP");
        type(screen, R.id.urlUpcEdit, "https://example.com/summer-ep-reward");
        ((SwitchMaterial) screen.findViewById(R.id.switch_qrCode)).setChecked(true);
        // Validating must show the confirmation text and the option's name, and it must return to
        // FragmentInterfaceManager2020.
        ManagerHub.tap(screen, R.id.bt_validate);

        assertTrue(ManagerHub.shows(screen, "Your request has been sent. We will get back to you by email."));
        assertTrue(AppRun.texts(screen).contains("Reward Link"));
        assertTrue(ManagerHub.opens(screen, FragmentInterfaceManager2020.class));
        // Only the first returned row is read. It holds the title, urlReward, nameStage built as
        // "Stage " plus the owner's username, the qrCode flag, and linkCover stored as a Parse
        // File.
        JSONObject request = requests("ApplyToRewardLink", stage).getJSONObject(0);
        assertEquals("Summer EP", request.getString("title"));
        assertEquals("https://example.com/summer-ep-reward", request.getString("urlReward"));
        assertEquals("Stage " + stage.getParseObject("owner").getString("username"), request.getString("nameStage"));
        assertTrue(request.getBoolean("qrCode"));
        assertEquals("File", request.getJSONObject("linkCover").getString("__type"));
        // The stage row also gets lastApplyToReward; the next test sets this field by hand to
        // trigger the refusal.
        assertTrue(ManagerHub.row("Apps", stage.getObjectId()).has("lastApplyToReward"));
    }

    @Test
    public void rewardLinkNeedsASquareCoverAUrlAndADayBetweenRequests() throws Exception {
        ParseObject stage = ManagerHub.artist("rewardcheck", ManagerHub.SHOP_PREMIUM);
        // Sets lastApplyToReward to 2 * 3600 * 1000 = 7,200,000 ms before now. The earlier checks
        // can then pass, and the request is refused only at the last step.
        stage.put("lastApplyToReward", new Date(System.currentTimeMillis() - 2L * 3600 * 1000));
        stage.save();
        Activity screen = openToolbox(ManagerHub.start(), "Reward Link");
        type(screen, R.id.titleEdit, "Winter EP");
        type(screen, R.id.urlUpcEdit, "summer-ep");
        // Validating before any cover is uploaded shows the cover error first.
        ManagerHub.tap(screen, R.id.bt_validate);
        assertTrue(ManagerHub.shows(screen, "Please provide a valid cover file"));

        // 600 by 400 is rejected as not square. After a 600 by 600 upload, the value "summer-ep"
        // has no scheme, so urlUpcLayout shows the URL error.
        uploadCover(screen, 600, 400);
        assertTrue(ManagerHub.shows(screen, "Of equal width and height (square)."));
        uploadCover(screen, 600, 600);
        ManagerHub.tap(screen, R.id.bt_validate);
        assertEquals("This field must be an URL", String.valueOf(((TextInputLayout) screen.findViewById(R.id.urlUpcLayout)).getError()));

        type(screen, R.id.urlUpcEdit, "https://example.com/winter-ep-reward");
        ManagerHub.tap(screen, R.id.bt_validate);
        // With a valid cover and a valid URL, the recent lastApplyToReward still blocks the
        // request, and no ApplyToRewardLink row exists for this stage.
        assertTrue(ManagerHub.shows(screen, "You already asked for a reward this month."));
        assertEquals(0, requests("ApplyToRewardLink", stage).length());
    }

    @Test
    public void asksForAPreSaveLinkThenASmartMusicLink() throws Exception {
        ParseObject stage = ManagerHub.artist("presave", ManagerHub.SHOP_PREMIUM);
        Activity screen = openToolbox(ManagerHub.start(), "Pre-save Link");
        uploadCover(screen, 1000, 1000);
        type(screen, R.id.titleEdit, "Autumn Single");
        // For a pre-save, the same urlUpcEdit field takes a UPC code, which is stored as upcCode.
        type(screen, R.id.urlUpcEdit, "00602445790012");
        ManagerHub.tap(screen, R.id.calendar_input);
        // The date picker is a DialogFragment in the top fragment's child manager under the tag
        // "tag". The test waits up to 15000 for its dialog and then confirms the default
        // selection.
        DialogFragment calendar = (DialogFragment) ManagerHub.top(screen).getChildFragmentManager().findFragmentByTag("tag");
        AppRun.until(() -> calendar.getDialog() != null && calendar.getDialog().isShowing(), 15000);
        calendar.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        AppRun.step();
        ManagerHub.tap(screen, R.id.bt_validate);
        assertTrue(ManagerHub.shows(screen, "Pre-Save Link"));
        JSONObject preSave = requests("ApplyToPreSaveLink", stage).getJSONObject(0);
        assertEquals("00602445790012", preSave.getString("upcCode"));
        // The expected date is now plus 7 * 24 * 3600 * 1000 = 604,800,000 ms, formatted as
        // yyyy-MM-dd. It must be a prefix of the stored ISO string, so the confirmed default is
        // expected to be one week ahead.
        String week = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        assertTrue(preSave.getJSONObject("releaseDate").getString("iso").startsWith(week));

        // Back on the manager, a dialog is showing. Its positive button is pressed before the
        // toolbox is reopened on the same activity.
        assertTrue(ManagerHub.opens(screen, FragmentInterfaceManager2020.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openToolbox(screen, "Smart Music Link");
        // The track picked by name must be stored as the request's link.
        ManagerHub.pickTrack(screen, "Luna");
        ManagerHub.tap(screen, R.id.bt_validate);
        assertTrue(ManagerHub.shows(screen, "We will get back to you by email."));
        assertTrue(AppRun.texts(screen).contains("Smart Music Link"));
        String link = "https://open.spotify.com/track/e3nNyjOq9wMxEhh2FDEEtf";
        assertEquals(link, requests("ApplyToSML", stage).getJSONObject(0).getString("link"));
        // The result of until is asserted: within 10000, the UrlSML field of the stage's AppConfig
        // row must equal the link.
        assertTrue(AppRun.until(() -> link.equals(ManagerHub.row("AppConfig", stage.getParseObject("appConfig").getObjectId()).optString("UrlSML")), 10000));
        // Using a smart music link must set the IsSmlUsed user attribute to true on the Intercom
        // client.
        assertEquals(true, Intercom.client().getUserAttributes().get("IsSmlUsed"));
    }
}
