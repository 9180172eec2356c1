/*
 * Lets an account manager pick a music style for one of two services, chosen by the "type"
 * argument: "playlist" or "dailyContact". onCreate reads that argument, and onCreateView picks the
 * accent color and texts for it, builds the dropdown from StyleMusicAPI.listAllStyle and wires the
 * validate button. Validating writes the choice onto InitialActivity.appManaged and saves it in
 * the background. When the save callback runs, it pops this screen off the back stack and posts an
 * EventBus event for the next screen; the playlist path also sends the style group to Intercom as
 * a user attribute. The type set in onCreate is read again inside the click and save callbacks.
 */
package obvino.fr.app.gr.aum.composants.manager.premiumServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.IntercomError;
import io.intercom.android.sdk.IntercomStatusCallback;
import io.intercom.android.sdk.UserAttributes;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;

public class FragmentDailyContactFirst extends Fragment {

    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config",Context.MODE_PRIVATE);

    private ViewGroup rootView;
    private TextView titleTxt;
    private TextView section_explanation;
    private MaterialCardView titleCard;
    private MaterialButton bt_validate;
    private MaterialAutoCompleteTextView filled_exposed_dropdown;
    private TextInputLayout textLayoutStyle;

    private int color;
    private String title = null;
    private String section = null;
    /**
     * Null until onCreate reads it from the arguments; a value other than the two known ones
     * leaves color at 0 and the title texts null.
     */
    private String type = null;

    private PremiumMethod premiumMethod = new PremiumMethod();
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
        // Highlights the manager tab, whereas FragmentDailyContact highlights menu_for_you.
        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_manager));
    }

    public FragmentDailyContactFirst() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without a bundle type stays null, which skips the color choice
        // below and the save on validate.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        InitialActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_daily_contact_first_display, container, false);

        titleTxt = rootView.findViewById(R.id.titleTxt);
        titleCard = rootView.findViewById(R.id.titleCard);
        section_explanation = rootView.findViewById(R.id.section_explanation);
        filled_exposed_dropdown = rootView.findViewById(R.id.filled_exposed_dropdown);
        bt_validate = rootView.findViewById(R.id.bt_validate);
        textLayoutStyle = rootView.findViewById(R.id.textLayoutStyle);

        // Set type and title + description
        if(type!= null){
            if(type.equals("playlist")){
                color =   getResources().getColor(R.color.insta_violet);
                title = getString(R.string.playlistTitle);
                section = getString(R.string.playlistFirstPage);
            }
            else if(type.equals("dailyContact")){
                color =   getResources().getColor(R.color.insta_violet_rose);
                title = getString(R.string.dailyContactTitle);
                section = getString(R.string.dailyContactFirstPage);
            }
        }

        // Set color
        initColor(color);

        //Title of section
        initTextSection(title, section);

        // Typo.
        titleTxt.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        section_explanation.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());

        // List Style

        ArrayList<String> allStyle = new ArrayList<>();

        // Skips null style objects and null names; when listAllStyle is null or empty the list
        // stays empty and so does the dropdown.
        if(StyleMusicAPI.listAllStyle != null && StyleMusicAPI.listAllStyle.size() != 0){
            for(int i =0; i <  StyleMusicAPI.listAllStyle.size(); i++){
                if(StyleMusicAPI.listAllStyle.get(i) !=null && StyleMusicAPI.listAllStyle.get(i).getString("Name") != null){
                    // Lower-cases the name, then upper-cases only its first character: "HIP HOP"
                    // becomes "hip hop", then "Hip hop". replaceFirst takes a regex, and "."
                    // matches that first character.
                    String nStyle =  StyleMusicAPI.listAllStyle.get(i).getString("Name").toLowerCase();
                    nStyle = nStyle.replaceFirst(".",(nStyle.charAt(0) +"").toUpperCase());
                    allStyle.add(nStyle);
                }
            }
        }

        // requireContext throws when the fragment is not attached, so this setup must run while it
        // is attached.
        ArrayAdapter adapter = new ArrayAdapter<String>(requireContext(), R.layout.list_item, allStyle);
        filled_exposed_dropdown.setAdapter(adapter);

        bt_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection calls displayError with true and a single-space message; a
                // non-empty one calls it with false and null before going on.
                if (filled_exposed_dropdown.getText() == null || filled_exposed_dropdown.getText().toString().equals("")) {
                    premiumMethod.displayError(true,textLayoutStyle," ");
                }
                else{
                    premiumMethod.displayError(false,textLayoutStyle,null);
                    // Only a Parse user whose accountManager is true, and only when appManaged and
                    // type exist, gets a save; for anyone else validate goes no further than the
                    // error call.
                    if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("accountManager")) {
                        if (InitialActivity.appManaged != null && type != null) {
                            if(type.equals("playlist")){
                                // Playlist stores both the display name and its group, looked up
                                // with the upper-cased name, e.g. "Hip hop" under "HIP HOP".
                                // dailyContact stores only the name, and FragmentDailyContact does
                                // the same upper-cased lookup when it reads it back.
                                InitialActivity.appManaged.put("spotifyPlaylistStyle", filled_exposed_dropdown.getText().toString());
                                InitialActivity.appManaged.put("spotifyPlaylistStyleGroup", StyleMusicAPI.mapStyleGroup.get(filled_exposed_dropdown.getText().toString().toUpperCase()));
                            }
                            else if(type.equals("dailyContact")){
                                InitialActivity.appManaged.put("dailyContactStyle", filled_exposed_dropdown.getText().toString());
                            }
                            // Navigation waits for the background save's callback, so the next
                            // screen appears only after the save attempt finishes; the dropdown
                            // text is read again at that point.
                            InitialActivity.appManaged.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    // The picker is removed from the back stack before the event
                                    // asks for the next screen.
                                    InitialActivity.sActivity.fragmentManager.popBackStack();
                                    if(type.equals("playlist")){

                                        // Sends the same style group to Intercom as the custom
                                        // attribute PlaylistStyleGroup; both callbacks are empty,
                                        // so the update's outcome has no effect on navigation.
                                        UserAttributes userAttributes = new UserAttributes.Builder()
                                                .withCustomAttribute("PlaylistStyleGroup", StyleMusicAPI.mapStyleGroup.get(filled_exposed_dropdown.getText().toString().toUpperCase()))
                                                .build();

                                        Intercom.client().updateUser(userAttributes, new IntercomStatusCallback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onFailure(IntercomError intercomError) {

                                            }
                                        });

                                        // Playlist returns to SERVICEMANAGER with "playlist";
                                        // dailyContact instead requests DAILYCONTACT with the
                                        // flags true and false.
                                        EventBus.getDefault().post(new EventBusChangeFragment("SERVICEMANAGER","playlist"));
                                    }
                                    else if(type.equals("dailyContact")){
                                        EventBus.getDefault().post(new EventBusChangeFragment("DAILYCONTACT",true,false));
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });



        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    /**
     * Paints the card, the validate button's fill and the input box outline. The end icon and hint
     * use a list mapping both enabled and pressed to that color, so they keep it when pressed.
     */
    private void initColor(int color){
        titleCard.setCardBackgroundColor(color);
        bt_validate.setBackgroundColor(color);
        textLayoutStyle.setBoxStrokeColor(color);

        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[] {
                color,
                color
        };

        ColorStateList myList = new ColorStateList(states, colors);

        textLayoutStyle.setEndIconTintList(myList);
        textLayoutStyle.setHintTextColor(myList);

    }

    private void initTextSection(String title, String section){
        titleTxt.setText(title);
        section_explanation.setText(section);

        // Typo.
        titleTxt.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        section_explanation.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
    }
}
