/*
 * Shows two premium plan cards, a standard tier and a max tier, with price text chosen by the
 * "type" argument; the user picks one and the hosting ActivityIAP is handed the matching product
 * identifier. onCreate reads type from the arguments before onCreateView inflates the layout,
 * binds the views, fills the texts, applies fonts and wires the listeners, so type is already
 * known when the texts and listeners use it. Tapping a card highlights it, greys the other,
 * toggles the radio buttons and stores a product id in iapSelected. The validate button then
 * checks the Parse current user and either starts the purchase or asks the activity for a popup.
 * The activity reference is set in onAttach and cleared in onDetach.
 */
package obvino.fr.app.gr.aum.composants.inapp.premium;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.parse.ParseUser;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;

public class FragmentIapList extends Fragment {

    private TextView textViewTitle, textViewFreeTrial, textViewTitlePremium, textViewInfosPremium, textViewPricePremium, textViewTitlePremiumMax, textViewInfosPremiumMax, textViewPricePremiumMax, textmoreinfo;
    private LinearLayout layoutPremium, layoutPremiumMax;
    private MaterialButton btnValidate;
    private MaterialRadioButton btnPremiumRadio, btnPremiumMaxRadio;

    //Activity var
    private ActivityIAP activity;
    /**
     * Inflated root of fragment_iap_list, kept so onCreateView can return it after all child views
     * are bound.
     */
    private ViewGroup rootView;

    //to know with what Premium we deal : Yearly or Monthly
    private String type = null;

    //Iap select
    private String iapSelected = null;

    /**
     * The framework recreates fragments through this no-argument constructor, so the plan type
     * must come through the arguments bundle rather than a constructor parameter.
     */
    public FragmentIapList() {
        // Required empty public constructor
    }

    /**
     * activity stays null if the host context is not an ActivityIAP, since every later call to it
     * goes through this field.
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
        // Dropping the reference keeps the fragment from holding the activity after it has been
        // detached.
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, type stays null: initDataDisplay then changes no text and the card
        // listeners leave iapSelected unset.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.type = bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_iap_list, container, false);

        //find view by id
        textViewTitle = rootView.findViewById(R.id.textViewTitle);
        textViewFreeTrial = rootView.findViewById(R.id.textViewFreeTrial);
        textViewTitlePremium = rootView.findViewById(R.id.textViewTitlePremium);
        textViewInfosPremium = rootView.findViewById(R.id.textViewInfosPremium);
        textViewPricePremium = rootView.findViewById(R.id.textViewPricePremium);
        textViewTitlePremiumMax = rootView.findViewById(R.id.textViewTitlePremiumMax);
        textViewInfosPremiumMax = rootView.findViewById(R.id.textViewInfosPremiumMax);
        textViewPricePremiumMax = rootView.findViewById(R.id.textViewPricePremiumMax);
        textmoreinfo = rootView.findViewById(R.id.textmoreinfo);
        btnValidate = rootView.findViewById(R.id.bt_validate);

        layoutPremium = rootView.findViewById(R.id.layoutPremium);
        layoutPremiumMax = rootView.findViewById(R.id.layoutPremiumMax);
        btnPremiumRadio = rootView.findViewById(R.id.btnPremiumRadio);
        btnPremiumMaxRadio = rootView.findViewById(R.id.btnPremiumMaxRadio);

        //set data to the elements
        initDataDisplay();

        //typeface
        setTypeface();
        // onclick listener
        setOnclickListener();

        return rootView;
    }

    /**
     * Recognises exactly two type values; any other value leaves the texts defined in the layout
     * untouched.
     */
    private void initDataDisplay() {
        if (type != null) {
            // Monthly list: the banner advertises the trial and the extra text explains when
            // billing starts.
            if (type.equals("listPremiumMonthly")) {
                textViewFreeTrial.setText("7 DAY FREE TRIAL");
                textViewPricePremium.setText("4.99$\nper month");
                textViewPricePremiumMax.setText("7.99$\nper month");
                textmoreinfo.setText("Paiements will be charged after trial ends. If you don't cancel before the trial ends, you will be automatically charged each month until you cancel.");
            } else if (type.equals("listPremiumYearly")) {
                // Yearly list: the banner advertises the saving and the prices are shown per year.
                textViewFreeTrial.setText("SAVE UP TO 2 MONTHS!");
                textViewPricePremium.setText("49.99$\nper year");
                textViewPricePremiumMax.setText("79.99$\nper year ");
                // GONE rather than INVISIBLE, so the text also gives up its space in the layout.
                textmoreinfo.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sets the typeface of elements
     */
    private void setTypeface() {
        // sActivity is a static reference; when it is null, the fonts declared in the layout are
        // kept.
        if (InitialActivity.sActivity != null) {
            textViewTitle.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
            textViewFreeTrial.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
            textViewTitlePremium.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            textViewInfosPremium.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            textViewPricePremium.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            textViewTitlePremiumMax.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            textViewPricePremiumMax.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            textViewInfosPremiumMax.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            btnValidate.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        }
    }

    /**
     * The two cards act as a single choice group: each click sets both tints and both radio
     * buttons, so exactly one card looks selected afterwards.
     */
    private void setOnclickListener() {

        layoutPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Colours are resolved with the static sActivity as the context, not with the
                // fragment's own activity.
                layoutPremium.setBackgroundTintList(ContextCompat.getColorStateList(InitialActivity.sActivity, R.color.green_obvino));
                layoutPremiumMax.setBackgroundTintList(ContextCompat.getColorStateList(InitialActivity.sActivity, R.color.gray_alpha53));

                btnPremiumMaxRadio.setChecked(false);
                btnPremiumRadio.setChecked(true);

                // The product id depends on both the card and the list type; for example, the
                // standard card on the monthly list gives "premiumMonthly" and on the yearly list
                // gives "premium".
                if (type != null) {
                    if (type.equals("listPremiumMonthly")) {
                        iapSelected = "premiumMonthly";
                    } else if (type.equals("listPremiumYearly")) {
                        iapSelected = "premium";
                    }
                }
            }
        });

        layoutPremiumMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutPremium.setBackgroundTintList(ContextCompat.getColorStateList(InitialActivity.sActivity, R.color.gray_alpha53));
                layoutPremiumMax.setBackgroundTintList(ContextCompat.getColorStateList(InitialActivity.sActivity, R.color.green_obvino));

                btnPremiumRadio.setChecked(false);
                btnPremiumMaxRadio.setChecked(true);

                // Max card mapping: the monthly list gives "premiumMaxMonthly" and the yearly list
                // gives "premiumMax".
                if (type != null) {
                    if (type.equals("listPremiumMonthly")) {
                        iapSelected = "premiumMaxMonthly";
                    } else if (type.equals("listPremiumYearly")) {
                        iapSelected = "premiumMax";
                    }
                }
            }
        });

        // Three outcomes: no logged-in user shows the "log" popup, a user without the
        // accountManager flag shows the "manager" popup, and a manager account starts the
        // purchase.
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ParseUser.getCurrentUser() != null) {
                    //we connect with a manager account
                    if (ParseUser.getCurrentUser().getBoolean("accountManager")) {
                        // Passes the id stored by whichever card was tapped last.
                        activity.buyIap(iapSelected);
                    } else {
                        activity.displayPopUp("manager");
                    }
                } else {
                    activity.displayPopUp("log");
                }
            }
        });
    }
}
