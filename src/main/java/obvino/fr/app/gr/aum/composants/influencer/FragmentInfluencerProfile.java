/*
 * Builds the influencer or curator home screen from the current Parse user: the profile picture,
 * an average deals rating and buttons to other screens. Each button posts an
 * EventBusChangeFragment with a screen key, and the receiver of that event does the screen change.
 * The rating comes from a background fetch of the user's promotionUserConfiguration object.
 * onCreate, which runs before onCreateView, fetches the same object separately and shows the
 * on-hold popup when that account is paused.
 */
package obvino.fr.app.gr.aum.composants.influencer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

public class FragmentInfluencerProfile extends Fragment {

    private ViewGroup rootView;
    private TextView title_section;
    private TextView ratingTxt;
    private MaterialButton btn_editProfile;
    private MaterialButton btn_deals;
    private MaterialButton btn_money;
    private ImageView profilImage;
    private ImageView shareProfile;
    private MaterialButton textButton;


    public FragmentInfluencerProfile() {
        // Required empty public constructor
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_influencer_profile, container, false);
        title_section = rootView.findViewById(R.id.title_section);
        ratingTxt = rootView.findViewById(R.id.ratingTxt);
        btn_editProfile= rootView.findViewById(R.id.btn_editProfile);
        btn_deals= rootView.findViewById(R.id.btn_deals);
        btn_money= rootView.findViewById(R.id.btn_money);
        profilImage=rootView.findViewById(R.id.profilImage);
        shareProfile=rootView.findViewById(R.id.shareProfile);

        // Unlike the other fragments, this call does not check InitialActivity.sActivity for null,
        // so that activity must already be set.
        title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
        if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getParseFile("imgUser")!= null)
        {
            Timber.i("load image");
            // Picasso loads the file's URL asynchronously into the ImageView; without a user or an
            // image, the layout's default picture stays.
            Picasso.get().load(ParseUser.getCurrentUser().getParseFile("imgUser").getUrl()).into(profilImage);
        }

        StringBuilder texteRating=new StringBuilder();          //on chope le rating et on l'affiche
        // Without a user or a configuration, nothing is fetched and ratingTxt keeps its layout
        // text.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().get("promotionUserConfiguration") != null) {
            ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // A failed fetch or a missing averageRating falls back to the ".../5"
                    // placeholder. A value of 4.5 shows "Deals rating 4.5/5".
                    if(object != null && object.getNumber("averageRating")!= null)
                    {
                        texteRating.append("Deals rating ").append(object.getNumber("averageRating")).append("/5");
                    }
                    else
                    {
                        texteRating.append("Deals rating ").append(".../5");
                    }
                    ratingTxt.setText(texteRating);
                }
            });
        }
        // The typeface is set right away, whether or not the fetch has finished.
        ratingTxt.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());


        btn_editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the key string is posted; the receiver of the event maps it to a screen.
                EventBus.getDefault().post(new EventBusChangeFragment("INFLUENCEREDITPROFILE"));
            }
        });

        shareProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ParseUser.getCurrentUser() != null)
                {
                    // Sharing is skipped with no logged-in user.
                    Utils.shareInfluencer(ParseUser.getCurrentUser());
                }
            }
        });

        btn_deals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EventBus.getDefault().post(new EventBusChangeFragment("PROMOTIONDEALS"));
            }
        });

        btn_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle b=new Bundle();
                // The flag travels in the Bundle next to the DISTRIBUTIONMONEY key so the receiver
                // knows the request came from this screen.
                b.putBoolean("fromPromotion", true);
                EventBus.getDefault().post(new EventBusChangeFragment("DISTRIBUTIONMONEY", b));
            }
        });



        return rootView;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Utils.checkIfUserIsInfluencerOrCurator()) {                  //activité de l'influencer ou curator //on regarde si son compte est en pause
            if (ParseUser.getCurrentUser().get("promotionUserConfiguration")!= null) {
                ParseUser.getCurrentUser().getParseObject("promotionUserConfiguration").fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        // Parse's getBoolean gives false for a missing field, so the popup shows
                        // only when holdPromotion is stored as true.
                        if (object!= null && object.getBoolean("holdPromotion")) {
                            MessageUiUtils.displayOnHoldPopUp();
                        }
                    }
                });
            }
        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }
}
