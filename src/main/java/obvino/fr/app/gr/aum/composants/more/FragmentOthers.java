/*
 * Builds the "more" settings screen: it inflates a layout of titled rows, styles and labels them,
 * and wires each row to an action. Social-link rows open URLs that are fetched per view creation
 * from a Parse "Apps" record into instance fields, so they stay null until that background query
 * succeeds. Legal rows post an EventBusChangeFragment carrying a URL read from the "Config"
 * SharedPreferences, leaving the navigation to whichever subscriber handles it. The support row
 * shows a dialog and then pre-fills a mail through Utils.sendMail. onResume posts events that set
 * the bottom navigation and toolbar state for this screen.
 */
package obvino.fr.app.gr.aum.composants.more;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusHideBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.utils.Utils;

public class FragmentOthers extends Fragment {

    private ViewGroup rootView;
    private TextView title_section,socialNetworkTitle,supportTitle,onFBTitle,onTwitterTitle,onInstagramTitle,onWebTitle,legalTitle,termOfUseTitle,privacyTitle,appInfoTitle;
    private TextView versionTitle,copyrightTitle,copyrightValue,versionValue, onYoutubeTitle;
    private RelativeLayout onFBLayout,onTwitterLayout,onIntagramLayout,onWebLayout,termOfUseLayout,privacyLayout,versionLayout,supportLayout;
    private RelativeLayout copyrightLayout,onYoutubeLayout;
    /**
     * Filled only by getObviNoUrl's callback; each stays null if the query fails or has not
     * returned yet, and the click handlers pass the current value to Utils.openLink as it is.
     */
    private String fbUrl =null , youtubeUrl=null, instagramUrl=null ,twitterUrl=null,webUrl=null;
    /**
     * Read at construction time through the static application context, so it does not depend on
     * the fragment being attached; onClickSupport uses this field, while the listeners in
     * onCreateView use their own local copy of the same preferences file.
     */
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);

    /**
     * Every view lookup below must run after inflation, and initText must follow the lookups
     * because it writes into those fields; its getString calls work because the fragment is
     * attached while creating its view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_others, container, false);

        title_section = (TextView) rootView.findViewById(R.id.title_section);
        socialNetworkTitle = (TextView) rootView.findViewById(R.id.socialNetworkTitle);
        supportTitle = (TextView) rootView.findViewById(R.id.supportTitle);
        onFBTitle = (TextView) rootView.findViewById(R.id.onFBTitle);
        onTwitterTitle = (TextView) rootView.findViewById(R.id.onTwitterTitle);
        onInstagramTitle = (TextView) rootView.findViewById(R.id.onInstagramTitle);
        onWebTitle = (TextView) rootView.findViewById(R.id.onWebTitle);
        legalTitle = (TextView) rootView.findViewById(R.id.legalTitle);
        termOfUseTitle = (TextView) rootView.findViewById(R.id.termOfUseTitle);
        privacyTitle = (TextView) rootView.findViewById(R.id.privacyTitle);
        appInfoTitle = (TextView) rootView.findViewById(R.id.appInfoTitle);
        versionTitle = (TextView) rootView.findViewById(R.id.versionTitle);
        copyrightTitle= (TextView) rootView.findViewById(R.id.copyrightTitle);
        copyrightValue = (TextView) rootView.findViewById(R.id.copyrightValue);
        versionValue= (TextView) rootView.findViewById(R.id.versionValue);
        onYoutubeTitle = (TextView) rootView.findViewById(R.id.onYoutubeTitle);

        onFBLayout = (RelativeLayout) rootView.findViewById(R.id.onFBLayout);
        onTwitterLayout = (RelativeLayout) rootView.findViewById(R.id.onTwitterLayout);
        onIntagramLayout= (RelativeLayout) rootView.findViewById(R.id.onIntagramLayout);
        onWebLayout = (RelativeLayout) rootView.findViewById(R.id.onWebLayout);
        termOfUseLayout = (RelativeLayout) rootView.findViewById(R.id.termOfUseLayout);
        privacyLayout= (RelativeLayout) rootView.findViewById(R.id.privacyLayout);
        versionLayout =  (RelativeLayout) rootView.findViewById(R.id.versionLayout);
        copyrightLayout= (RelativeLayout) rootView.findViewById(R.id.copyrightLayout);
        onYoutubeLayout = (RelativeLayout) rootView.findViewById(R.id.onYoutubeLayout);
        supportLayout= (RelativeLayout) rootView.findViewById(R.id.supportLayout);

        // Started before the listeners exist and the rows are clickable at once, so a tap that
        // lands before the callback runs opens with a null URL.
        getObviNoUrl();

        // The font files are read from the assets again each time the view is recreated; only the
        // section headers get semi-bold and the screen title bold.
        Typeface _regular = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
        Typeface _SemiBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
        Typeface _Bold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        socialNetworkTitle.setTypeface(_SemiBold);
        legalTitle.setTypeface(_SemiBold);
        appInfoTitle.setTypeface(_SemiBold);
        onFBTitle.setTypeface(_regular);
        onTwitterTitle.setTypeface(_regular);
        onInstagramTitle.setTypeface(_regular);
        onWebTitle.setTypeface(_regular);
        termOfUseTitle.setTypeface(_regular);
        privacyTitle.setTypeface(_regular);
        versionTitle.setTypeface(_regular);
        versionValue.setTypeface(_regular);
        copyrightTitle.setTypeface(_regular);
        copyrightValue.setTypeface(_regular);
        title_section.setTypeface(_Bold);

        initText();


        versionValue.setText("AUM 6.6.11");

        // The legal rows post a fragment-change event instead of opening a browser; the preference
        // is read at click time, so a value stored after the view is built is still picked up, and
        // a missing key sends null.
        termOfUseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventBusChangeFragment("WEBVIEWGENERIC",mSettings.getString("defUrlTermsAndConditions",null),false));
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventBusChangeFragment("WEBVIEWGENERIC",mSettings.getString("defUrlLegalNotice",null),false));
            }
        });
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventBusChangeFragment("WEBVIEWGENERIC",mSettings.getString("defUrlLegalNotice",null),false));
            }
        });

        // The field is read when the row is tapped rather than captured here, which is what lets
        // the later query result take effect without rebuilding the listeners.
        onFBLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openLink(rootView.getContext(),fbUrl);

            }
        });

        onIntagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openLink(rootView.getContext(),instagramUrl);
            }
        });

        onTwitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openLink(rootView.getContext(),twitterUrl);
            }
        });

        onYoutubeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openLink(rootView.getContext(),youtubeUrl);
            }
        });

        onWebLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openLink(rootView.getContext(),webUrl);
            }
        });

        supportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSupport();
            }
        });


        return rootView;
    }

    /**
     * Runs each time the screen becomes visible again, so the bottom bar is shown, the "more" tab
     * icon is selected, and the top toolbar is reset with an empty title list and a false flag,
     * replacing whatever the previous screen set.
     */
    @Override
    public void onResume(){
        super.onResume();
        EventBus.getDefault().post(new EventBusHideBottomNav(false));
        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_more));
        ArrayList<String> titleToolbar = new ArrayList<String>();
        EventBus.getDefault().post(new EventBusToolbarTop(false, titleToolbar));
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

    }

    /**
     * Fetches one fixed record from the "Apps" class by object id; include("appConfig") makes the
     * linked config object arrive populated in the same request, so its strings can be read
     * without a second fetch.
     */
    private void getObviNoUrl(){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Apps");
        query.include("appConfig");
        query.getInBackground("nQ2eMrwrza", new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                // On any error nothing is assigned, so the URL fields keep their previous values,
                // which are null on first load.
                if (e == null) {
                    // Reads five string keys from the linked config; a key absent from that record
                    // yields null for its link.
                    ParseObject json = object.getParseObject("appConfig");
                    youtubeUrl= json.getString("Youtube");
                    fbUrl = json.getString("Facebook");
                    twitterUrl = json.getString("Twitter");
                    instagramUrl = json.getString("Instagram");
                    webUrl = json.getString("Website");

                }
            }
        });
    }

    /**
     * Labels come from string resources so they follow the device locale; the version value is set
     * separately in onCreateView.
     */
    private void initText(){
        title_section.setText(getString(R.string.defSettingsHeaderOther));
        socialNetworkTitle.setText(getString(R.string.defSocialNetworksTitleBloc));
        onFBTitle.setText(getString(R.string.defLikeFacebook));
        onTwitterTitle.setText(getString(R.string.defLikeTwitter));
        onInstagramTitle.setText(getString(R.string.defLikeInstagram));
        onYoutubeTitle.setText(getString(R.string.defSubscribeChannel));
        onWebTitle.setText(getString(R.string.defVisitWebsite));
        legalTitle.setText(getString(R.string.defLegalTitleBloc));
        termOfUseTitle.setText(getString(R.string.defTermsOfUse));
        privacyTitle.setText(getString(R.string.defPrivacyPolicy));
        appInfoTitle.setText(getString(R.string.defAppInfosTitleBloc));
        versionTitle.setText(getString(R.string.defYourVersion));
        copyrightTitle.setText(getString(R.string.defCopyright));
    }
    /**
     * The user in the mail body is the stored "Uuid" (empty string if never saved), replaced by
     * the Parse username when a user is logged in; for example, with no session and a Uuid of
     * "abc", the body line reads "User : abc".
     */
    private void onClickSupport(){
        String uuid = mSettings.getString("Uuid",  "");
        String usernameApp = uuid;
        if (ParseUser.getCurrentUser()!=null){
            usernameApp = ParseUser.getCurrentUser().getUsername();
        }
        final String finalUsername = usernameApp;
        // The dialog is built on the static InitialActivity.sActivity rather than on this
        // fragment's own context.
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(InitialActivity.sActivity);
        alertDialog.setTitle("Support");
        alertDialog.setMessage(getString(R.string.defSupportTextView));
        // Only the positive button leads to the mail: it dismisses first, then hands the subject,
        // the pre-filled body and a recipient read from the "defEmailRecipentsSupportVC"
        // preference (null if absent) to Utils.sendMail.
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                Utils.sendMail(InitialActivity.sActivity, "Support App ", "App engine : AUM 6.6.11 \nBuild version : 2212261400\nUser : "+ finalUsername+"\n\nYour message :\n\n\n",mSettings.getString("defEmailRecipentsSupportVC",null));
            }
        });
        // A null listener still closes the dialog, since AlertDialog buttons dismiss by default.
        alertDialog.setNegativeButton("Close", null);
        alertDialog.show();
    }
}
