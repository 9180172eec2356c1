/*
 * Shows the curated daily contact card. onCreateView inflates the layout, binds every view, paints
 * it in one accent color and sets the title texts. It then asks DailyContactAPI for the contact
 * matching the style stored on InitialActivity.appManaged under dailyContactStyle, handing it this
 * fragment. The public initDataContact, initDataManager and initUiForFreeUser fill the card and
 * wire the contact and discover buttons; they touch views bound in onCreateView, so they only work
 * after it has run. Button clicks end in testForOpenLink, which opens a web link or an email
 * chooser, or for free users in premiumMethod.displayIapPopup. onResume sets the shared toolbar
 * and bottom navigation through EventBus events.
 */
package obvino.fr.app.gr.aum.composants.manager.premiumServices;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DailyContactAPI;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.utils.Utils;

public class FragmentDailyContact extends Fragment {

    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config",Context.MODE_PRIVATE);

    private ViewGroup rootView;
    private TextView titleTxt;
    private TextView section_explanation;
    private TextView nameContact;
    private TextView nameManager;
    private TextView type;
    private MaterialCardView titleCard;
    private ImageView avatar;
    private MaterialButton contact;
    private MaterialButton discover;
    private LinearLayout learnMore_layout;

    private String title = null;
    private String section = null;
    private String instagramData = null;
    private Boolean displayInstagramField = false;
    private int color;
    private PremiumMethod premiumMethod;
    /**
     * Returned as-is by getArrayStage; nothing in this class adds entries, so it stays empty
     * unless a caller fills it through that getter.
     */
    private HashMap<String, ParseObject> arrayStage = new HashMap<>();
    /**
     * Used in every onCreateView, so each time the view is recreated a new daily contact request
     * is started.
     */
    DailyContactAPI dailyContactAPI = new DailyContactAPI();


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts the toolbar event with false and an empty state list, then marks menu_for_you as
        // the selected bottom tab.
        ArrayList <String> listState = new ArrayList<>();
        EventBus.getDefault().post(new EventBusToolbarTop(false, listState));
        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_for_you));
        // The flag is a static on ActivityIAP; clearing it right after posting makes the premium
        // snackbar show once rather than on every resume.
        if(ActivityIAP.displaySnackNeedPremium){
            EventBus.getDefault().post(new SnackbarToShowEvent(getString(R.string.defPopUpPremiumOnly)));
            ActivityIAP.displaySnackNeedPremium = false;
        }
    }

    public FragmentDailyContact() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Applied to the shared activity window each time this view is created, so the layout is
        // resized above the soft keyboard instead of being covered by it.
        InitialActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_daily_contact, container, false);
        // Created here rather than at field init, so testForOpenLink and the free-user listeners
        // depend on onCreateView having run first.
        premiumMethod = new PremiumMethod();
        titleTxt = rootView.findViewById(R.id.titleTxt);
        titleCard = rootView.findViewById(R.id.titleCard);
        section_explanation = rootView.findViewById(R.id.section_explanation);
        nameManager = rootView.findViewById(R.id.nameManager);
        nameContact = rootView.findViewById(R.id.nameContact);
        contact = rootView.findViewById(R.id.contact);
        type = rootView.findViewById(R.id.type);
        avatar = rootView.findViewById(R.id.avatar);
        discover = rootView.findViewById(R.id.discover);
        learnMore_layout = rootView.findViewById(R.id.learnMore_layout);


        color =   getResources().getColor(R.color.insta_violet_rose);
        title = getString(R.string.dailyContactTitle);
        section = getString(R.string.dailyContactDescription);

        // The stored style name is upper-cased before the map lookup, e.g. a stored "Rock" is
        // looked up under "ROCK". The request starts before the colors and texts below are set;
        // the contact fields themselves are filled separately through the public init methods.
        dailyContactAPI.getDailyContact(FragmentDailyContact.this,StyleMusicAPI.mapStyleGroup.get(InitialActivity.appManaged.getString("dailyContactStyle").toUpperCase()),false);

        // Set color
        initColor(color);

        //Title of section
        initTextSection(title, section);

        // Typo.
        titleTxt.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        section_explanation.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());

        ///onCLick
        learnMore_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventBusChangeFragment("HELPMANAGER","dailyContact"));
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    /**
     * Enabled and pressed both map to the same color, so the discover outline does not change when
     * pressed; contact is filled with the color while discover only gets its outline and text.
     */
    private void initColor(int color){
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[] {
                color,
                color
        };

        ColorStateList myList = new ColorStateList(states, colors);

        titleCard.setCardBackgroundColor(color);
        contact.setBackgroundColor(color);

        discover.setStrokeColor(myList);
        discover.setTextColor(color);
    }

    private void initTextSection(String title, String section){
        titleTxt.setText(title);
        section_explanation.setText(section);

        // Typo.
        titleTxt.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        section_explanation.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
    }

    /**
     * Fills name and type from the fetched object and binds both buttons; the listeners capture
     * data, so a later call replaces them with listeners that read the new object. A missing type
     * shows as "type : null", because string concatenation turns null into "null".
     */
    public void initDataContact(ParseObject data){
        nameContact.setText(data.getString("nameContact"));
        type.setText("type : "+data.getString("type"));

        discover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discover does nothing when linkDiscover is absent; otherwise the link is trimmed
                // before testForOpenLink classifies it.
                if(data.getString("linkDiscover") != null){
                    testForOpenLink(data.getString("linkDiscover").trim());
                }
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a non-empty explainText the user first reads it in a dialog, and only Next
                // goes on to linkContact; Cancel just closes the dialog. Without it the link opens
                // at once. Both paths pass null when linkContact is missing, which testForOpenLink
                // ignores.
                if(data.getString("explainText") != null && !data.getString("explainText").equals("")){
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
                    alertDialogBuilder.setTitle("How to contact");
                    alertDialogBuilder.setMessage(data.getString("explainText"));
                    alertDialogBuilder.setPositiveButton("Next",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    testForOpenLink(data.getString("linkContact") != null ? data.getString("linkContact").trim() : null);
                                }
                            });

                    alertDialogBuilder.setNegativeButton("Cancel", null);
                    alertDialogBuilder.show();
                }
                else{
                    testForOpenLink(data.getString("linkContact") != null ? data.getString("linkContact").trim() : null);
                }
            }
        });
    }

    /**
     * Shows "Recommended by " plus nameManager and loads the URL of the imageManager file into the
     * avatar through Picasso with CircleTransform applied.
     */
    public void initDataManager(ParseObject data){
        String nameM = "Recommended by "+data.getString("nameManager");
        nameManager.setText(nameM);

        ParseFile fileObject = data.getParseFile("imageManager");
        String urlPhoto = fileObject.getUrl();
        Picasso.get()
                .load(urlPhoto)
                .transform(new CircleTransform())
                .into(avatar);
    }

    public HashMap<String, ParseObject> getArrayStage() {
        return arrayStage;
    }

    /**
     * Null or empty input does nothing. A string accepted by premiumMethod.checkUrl goes to
     * Utils.openLink. Otherwise, a string accepted by Utils.isEmailValid opens a send-mail chooser
     * addressed to it, with empty subject and body. Anything else is dropped silently. Because the
     * URL test runs first, an address string reaches the email branch only if checkUrl rejects it.
     */
    private void testForOpenLink(String link){
        if(link != null && !link.equals("")){
            if(premiumMethod.checkUrl(link)){
                Utils.openLink(rootView.getContext(),link);
            }
            else if(Utils.isEmailValid(link)){
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { link});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                InitialActivity.sActivity.startActivity(Intent.createChooser(emailIntent, "Send mail"));
            }
        }
    }

    /**
     * Free-user version of the card: it sets a placeholder name and type, and both buttons call
     * premiumMethod.displayIapPopup(false) instead of opening any link. It reads no ParseObject,
     * so it can run without fetched data.
     */
    public void initUiForFreeUser() {
        nameContact.setText("Premium Only");
        type.setText("type: curator");
        discover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                premiumMethod.displayIapPopup(false);
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                premiumMethod.displayIapPopup(false);
            }
        });
    }

}
