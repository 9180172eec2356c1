/*
 * Shows the daily tip card in the same fragment_daily_contact layout that the daily contact screen
 * uses. onCreateView binds the views, applies the accent color and texts, then starts
 * DailyTipsAPI.getDailyTips with this fragment. The public initDataContact fills the tip title and
 * type and makes discover open an Intercom article, and initDataManager shows who recommended it
 * with their avatar; both rely on views bound in onCreateView. onResume sets the toolbar,
 * highlights the manager tab and shows the need-premium snackbar once if its flag is set.
 */
package obvino.fr.app.gr.aum.composants.manager.premiumServices;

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
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DailyTipsAPI;
import obvino.fr.app.gr.aum.common.CircleTransform;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;

public class FragmentDailyTips extends Fragment {

    private ViewGroup rootView;
    private TextView titleTxt;
    private TextView section_explanation;
    private TextView nameManager;
    private TextView titleTip;
    private TextView type;
    private MaterialCardView titleCard;
    private ImageView avatar;
    private MaterialButton discover;
    private LinearLayout learnMore_layout;

    private String title = null;
    private String section = null;
    private int color;
    private HashMap<String, ParseObject> arrayStage = new HashMap<>();
    DailyTipsAPI dailyTipsAPI = new DailyTipsAPI();
    private PremiumMethod premiumMethod;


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
        ArrayList <String> listState = new ArrayList<>();
        EventBus.getDefault().post(new EventBusToolbarTop(false, listState));
        // Highlights menu_manager; the need-premium flag is cleared right after posting, so the
        // snackbar appears once.
        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_manager));
        if(ActivityIAP.displaySnackNeedPremium){
            EventBus.getDefault().post(new SnackbarToShowEvent(getString(R.string.defPopUpPremiumOnly)));
            ActivityIAP.displaySnackNeedPremium = false;
        }
    }

    public FragmentDailyTips() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        InitialActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // Inflates the contact layout rather than a tips-specific one, so titleTip must exist in
        // fragment_daily_contact, or findViewById returns null and initDataContact fails on it.
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_daily_contact, container, false);
        premiumMethod = new PremiumMethod();
        titleTxt = rootView.findViewById(R.id.titleTxt);
        titleCard = rootView.findViewById(R.id.titleCard);
        section_explanation = rootView.findViewById(R.id.section_explanation);
        titleTip = rootView.findViewById(R.id.titleTip);
        nameManager = rootView.findViewById(R.id.nameManager);
        type = rootView.findViewById(R.id.type);
        avatar = rootView.findViewById(R.id.avatar);
        discover = rootView.findViewById(R.id.discover);
        learnMore_layout = rootView.findViewById(R.id.learnMore_layout);


        color =   getResources().getColor(R.color.insta_violet_rose);
        title = getString(R.string.dailyTipsTitle);
        section = getString(R.string.dailyTipsDescription);

        // Starts the tip request with false; the card is filled later through initDataContact and
        // initDataManager, which need the views bound above.
        dailyTipsAPI.getDailyTips(FragmentDailyTips.this,false);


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
                // Opens the same "dailyContact" help entry as the daily contact screen.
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
     * This screen has no filled contact button, so only the card and the discover outline and text
     * take the color; enabled and pressed share it, so pressing does not change the outline.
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
     * Fills tipTitle and type; a missing type shows as "type : null". Discover opens the Intercom
     * article named by idIntercom only when premiumMethod.checkPremium(false) returns true and the
     * id is present; otherwise this listener does nothing more.
     */
    public void initDataContact(ParseObject data){
        titleTip.setText(data.getString("tipTitle"));
        type.setText("type : "+data.getString("type"));

        discover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(premiumMethod.checkPremium(false) && data.getString("idIntercom") != null){
                    Intercom.client().displayArticle(data.getString("idIntercom"));
                }
            }
        });

    }

    /**
     * Same as the contact screen: "Recommended by " plus nameManager, and the URL of the
     * imageManager file loaded into the avatar through Picasso with CircleTransform.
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

    /**
     * Returns the map itself rather than a copy; nothing in this class adds entries to it.
     */
    public HashMap<String, ParseObject> getArrayStage() {
        return arrayStage;
    }

}
