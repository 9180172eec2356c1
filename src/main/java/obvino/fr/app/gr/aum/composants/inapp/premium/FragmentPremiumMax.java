/*
 * Shows a single max-tier plan screen whose validate button buys the fixed product
 * "premiumMaxMonthly". onCreateView inflates activity_iap_premiummax, binds the views, applies
 * fonts and wires the button, with no arguments read. The button runs the same checks as the plan
 * list: no Parse user shows the "log" popup, a non-manager user shows the "manager" popup, and a
 * manager account starts the purchase. The ActivityIAP reference is taken in onAttach and cleared
 * in onDetach.
 */
package obvino.fr.app.gr.aum.composants.inapp.premium;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.parse.ParseUser;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;

public class FragmentPremiumMax extends Fragment {

    private TextView textViewTitle, textViewFreeTrial, textViewTitlePremiumMax, textViewInfosPremiumMax, textViewPricePremiumMax;
    private MaterialButton btnValidate;

    //Activity var
    private ActivityIAP activity;
    private ViewGroup rootView;

    /**
     * Needed so the framework can recreate the fragment; this screen takes no arguments.
     */
    public FragmentPremiumMax() {
        // Required empty public constructor
    }

    /**
     * activity stays null if the host is not an ActivityIAP.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //get the activity, init the instance
        if (context instanceof ActivityIAP) {
            activity = (ActivityIAP) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_iap_premiummax, container, false);

        //find view by id
        textViewTitle = rootView.findViewById(R.id.textViewTitle);
        textViewFreeTrial = rootView.findViewById(R.id.textViewFreeTrial);
        textViewTitlePremiumMax = rootView.findViewById(R.id.textViewTitlePremiumMax);
        textViewInfosPremiumMax = rootView.findViewById(R.id.textViewInfosPremiumMax);
        textViewPricePremiumMax = rootView.findViewById(R.id.textViewPricePremiumMax);
        btnValidate = rootView.findViewById(R.id.bt_validate);

        //typeface
        setTypeface();

        // The product id is fixed here, so this screen does not depend on any type argument or
        // card selection.
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ParseUser.getCurrentUser() != null) {
                    //we connect with a manager account
                    if (ParseUser.getCurrentUser().getBoolean("accountManager")) {
                        activity.buyIap("premiumMaxMonthly");
                    } else {
                        activity.displayPopUp("manager");
                    }
                } else {
                    activity.displayPopUp("log");
                }
            }
        });
        return rootView;
    }

    /**
     * Sets the typeface of elements
     */
    private void setTypeface() {
        // Fonts are applied only when the static sActivity is set; otherwise the layout's own
        // fonts stay.
        if (InitialActivity.sActivity != null) {
            textViewTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
            textViewFreeTrial.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
            textViewTitlePremiumMax.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            textViewPricePremiumMax.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            textViewInfosPremiumMax.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            btnValidate.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        }
    }
}
