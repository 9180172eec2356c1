/*
 * Referral screen. It inflates its layout, shows the current Parse user's referral code when there
 * is one, applies the app's shared typefaces and wires two actions. The send card validates the
 * e-mail field, pops the activity's back stack, posts a referral-mail request through PromotionAPI
 * and shows a thank-you snackbar. The learn-more area posts an EventBusChangeFragment carrying
 * "HELPMANAGER" and "referral" on the default bus.
 */
package obvino.fr.app.gr.aum.composants.referral;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseUser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.PromotionAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.core.events.SnackbarToShowEvent;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.utils.Utils;

public class FragmentReferral extends Fragment {

    private ViewGroup rootView;
    private LinearLayout learnMore_layout;

    private TextView referralCode;
    private TextView titleTxt;
    private TextView titleReferralCode;
    private TextView foryouTitle;
    private TextView textCoin1;
    private TextView forReferralTitle;
    private TextInputLayout inputLayoutEmail;
    private TextInputEditText dataEditEmail;
    private MaterialCardView cardview_Total;
    private MaterialCardView cardview_foryourTitle;
    private MaterialCardView cardview_forReferralTitle;
    private MaterialCardView cardview_sendMail;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_referral, container, false);

        learnMore_layout = rootView.findViewById(R.id.learnMore_layout);
        referralCode = rootView.findViewById(R.id.referralCode);
        titleTxt = rootView.findViewById(R.id.titleTxt);
        titleReferralCode = rootView.findViewById(R.id.titleReferralCode);
        foryouTitle = rootView.findViewById(R.id.foryouTitle);
        textCoin1 = rootView.findViewById(R.id.textCoin1);
        forReferralTitle = rootView.findViewById(R.id.forReferralTitle);
        inputLayoutEmail = rootView.findViewById(R.id.inputLayoutEmail);
        dataEditEmail = rootView.findViewById(R.id.dataEditEmail);
        cardview_Total = rootView.findViewById(R.id.cardview_Total);
        cardview_foryourTitle = rootView.findViewById(R.id.cardview_foryourTitle);
        cardview_forReferralTitle = rootView.findViewById(R.id.cardview_forReferralTitle);
        cardview_sendMail = rootView.findViewById(R.id.cardview_sendMail);

        // Setting elevation to 0 at runtime removes the drop shadow from all four cards, whatever
        // elevation the layout declares.
        cardview_Total.setElevation(0);
        cardview_forReferralTitle.setElevation(0);
        cardview_foryourTitle.setElevation(0);
        cardview_sendMail.setElevation(0);

        // The code comes from the logged-in user's "referralCode" field. With no user, or no code,
        // the view keeps its layout text.
        if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getString("referralCode") != null ) {
            referralCode.setText(ParseUser.getCurrentUser().getString("referralCode"));
        }

        // Both helpers use the views bound above, so they must run after the findViewById calls.
        initTypeface();
        initClickListener();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    private void initTypeface() {
        // sActivity is a static reference. When it is null, the views keep their default
        // typefaces.
        if(InitialActivity.sActivity != null) {
            titleTxt.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            referralCode.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            titleReferralCode.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            foryouTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            textCoin1.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            forReferralTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        }
    }

    //LISTENER
    private void initClickListener() {


        cardview_sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without appManaged there is no id to send as stageObjectId, so the tap does
                // nothing.
                if( InitialActivity.appManaged != null) {
                    // Both CommonMethod's field check and the e-mail format check must pass. If
                    // either fails, no request is sent and no snackbar is posted.
                    boolean isValidate = CommonMethod.testField(inputLayoutEmail, dataEditEmail, null);
                    if(isValidate && Utils.isEmailValid(dataEditEmail.getText().toString())) {

                        // popBackStack is asynchronous, so the e-mail field read just below still
                        // holds the typed text.
                        InitialActivity.sActivity.getSupportFragmentManager().popBackStack();

                        PromotionAPI promotionAPI = new PromotionAPI();
                        // the e-mail is quoted so that it cannot break the JSON body
                        String body = "{\"mailDestinataire\":" + JSONObject.quote(dataEditEmail.getText().toString()) + ",\"stageObjectId\":\"" + InitialActivity.appManaged.getObjectId() + "\",\"requestType\":\"referral_sendMail\"}";
                        promotionAPI.callLambdaDeal(body);

                        // The thank-you is posted as soon as callLambdaDeal returns. It goes on
                        // the default EventBus rather than an injected one.
                        EventBus.getDefault().post(new SnackbarToShowEvent("Thank you for your referral!"));
                    }
                }
            }
        });

        learnMore_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen change is left to whatever subscribes to EventBusChangeFragment on
                // the default bus.
                EventBus.getDefault().post(new EventBusChangeFragment("HELPMANAGER","referral"));
            }
        });


    }
}
