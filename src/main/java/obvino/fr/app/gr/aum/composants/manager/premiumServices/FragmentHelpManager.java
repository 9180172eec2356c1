/*
 * Shows a help page for one premium service, chosen by the "type" string that onCreate reads from
 * the fragment arguments. onCreateView then maps that type to a header colour, a title and a help
 * text, all taken from resources, and applies them to the inflated layout. onCreate must therefore
 * run before onCreateView, and the arguments must carry "type", because a switch on a null String
 * throws a NullPointerException. A type that matches no case leaves title and help text null, so
 * their views keep the layout's defaults. In that case color stays 0, which as an ARGB int is
 * fully transparent.
 */
package obvino.fr.app.gr.aum.composants.manager.premiumServices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.ArrayList;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;

public class FragmentHelpManager extends Fragment {

    private TextView titleTxt;
    private MaterialCardView titleCard;
    private TextInputLayout inputLayoutHelp, textLayoutStyle;
    private TextInputEditText HelpEditText;
    private MaterialAutoCompleteTextView filled_exposed_dropdown;


    private ViewGroup rootView;
    /**
     * Key that selects the service; stays null unless onCreate finds arguments.
     */
    private String type = null;
    /**
     * Resolved from string resources in onCreateView; both stay null for an unmatched type, which
     * the null checks before setText rely on.
     */
    private String title,dataHelp;
    /**
     * ARGB colour for the title card; 0, meaning transparent, when no case matched.
     */
    private int color;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() returns null when the fragment was created without a Bundle, hence the
        // guard.
        Bundle bb = this.getArguments();
        if (bb != null) {
            type = bb.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The window is shared through a static on InitialActivity; resize mode shrinks the layout
        // so the soft keyboard does not cover the help text field.
        InitialActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_help_manager, container, false);
        titleTxt = rootView.findViewById(R.id.titleTxt);
        titleCard = rootView.findViewById(R.id.titleCard);

        inputLayoutHelp = rootView.findViewById(R.id.inputLayoutHelp);
        textLayoutStyle = rootView.findViewById(R.id.textLayoutStyle);

        HelpEditText = rootView.findViewById(R.id.HelpEditText);
        filled_exposed_dropdown = rootView.findViewById(R.id.filled_exposed_dropdown);

        // Every case sets all three values together, so the colour, title and text always belong
        // to the same service.
        switch (type) {

            case "share_music":
                color = getResources().getColor(R.color.insta_orange_clair);
                title = getString(R.string.shareMyReleaseTitle);
                dataHelp = getString(R.string.shareMyReleaseHelp);
                break;
            case "musicMatchMaker":
                color = getResources().getColor(R.color.insta_rose);
                title = getString(R.string.musicMatchMakerTitle);
                dataHelp = getString(R.string.musicMatchMakerHelp);
                break;
            // "dailyContact" uses the daily tips strings and shares its violet-rose colour with
            // "highlighted".
            case "dailyContact":
                color = getResources().getColor(R.color.insta_violet_rose);
                title = getString(R.string.dailyTipsTitle);
                dataHelp = getString(R.string.dailyTipsHelp);
                break;

            case "referral":
                color = getResources().getColor(R.color.insta_orange);
                title = getString(R.string.referralTitle);
                dataHelp = getString(R.string.referralHelp);
                break;
            case "music_toolbox":
                color = getResources().getColor(R.color.insta_jaune);
                title = getString(R.string.musicToolboxTitle);
                dataHelp = getString(R.string.musicToolboxHelp);
                break;

            case "playlist":
                color = getResources().getColor(R.color.insta_violet);
                title = getString(R.string.playlistTitle);
                dataHelp = getString(R.string.playlistHelp);
                break;
            case "highlighted":
                color = getResources().getColor(R.color.insta_violet_rose);
                title = getString(R.string.highlightTitle);
                dataHelp = getString(R.string.highlightHelp);
                break;


        }

        // Applied even when no case matched, in which case the card gets the transparent default
        // colour.
        initColor(color);

        if (dataHelp != null) {
            HelpEditText.setText(dataHelp);
        }
        if (title != null) {
            titleTxt.setText(title);
        }



        // Fonts come from the typography holder on the shared activity instance, which must
        // already exist when this view is built.
        titleTxt.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        HelpEditText.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        return rootView;
    }
    private void initColor(int color) {
        titleCard.setCardBackgroundColor(color);

    }

    @Override
    public void onResume() {
        super.onResume();

        ArrayList<String> list = new ArrayList<>();

    }
    /**
     * Shows the style dropdown, pre-fills it with the style saved on appManaged, lists every style
     * from StyleMusicAPI.listAllStyle and saves a new choice back to appManaged.
     */
    private void initFieldStyleDailyContact()
    {
        textLayoutStyle.setVisibility(View.VISIBLE);

            // The saved value is read only when appManaged exists and has a non-null
            // "dailyContactStyle".
            if (InitialActivity.appManaged != null && InitialActivity.appManaged.getString("dailyContactStyle") != null) {
                filled_exposed_dropdown.setText(InitialActivity.appManaged.getString("dailyContactStyle"));

            }

            ArrayList<String> list = new ArrayList<>();

            for(int i=0;i<StyleMusicAPI.listAllStyle.size();i++)
            {
                // Each Name must be non-empty, because charAt(0) is read; for example "HIP HOP"
                // becomes "hip hop", and replaceFirst(".", "H") then gives "Hip hop".
                String styleName = StyleMusicAPI.listAllStyle.get(i).getString("Name").toLowerCase();
                String styleNameUpperFirst = styleName.replaceFirst(".", (styleName.charAt(0) + "").toUpperCase());
                list.add(styleNameUpperFirst);
            }

            // Each option is rendered with the list_item layout, in the same order as
            // listAllStyle.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.list_item, list);
            filled_exposed_dropdown.setAdapter(adapter);

            filled_exposed_dropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // After an item click the field already holds the chosen label, so that text
                    // is stored; the background save's callback does nothing with its result.
                    InitialActivity.appManaged.put("dailyContactStyle", filled_exposed_dropdown.getText().toString());
                    InitialActivity.appManaged.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                        }
                    });
                }
            });


    }

}
