/*
 * Hosts the premium purchase screens and records why the user was sent there. onCreate clears the
 * static flags, reads the from and type extras, and picks the fragment to show from type. buyIap
 * starts a subscription purchase through NewBillingManager for a given plan. On back,
 * setParamPopUp turns the from extra into one of the static display flags, which stay set after
 * the activity closes because they are static.
 */
package obvino.fr.app.gr.aum.composants.inapp.premium;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.transition.platform.MaterialSharedAxis;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.inapp.service.NewBillingManager;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;

public class ActivityIAP extends AppCompatActivity {

    /**
     * All these flags are reset in onCreate, and setParamPopUp sets at most one of them per back
     * press.
     */
    public static boolean displaySnackNeedPremiumPlaylist = false;
    public static boolean displaySnackNeedPremium = false;
    public static boolean displayNeedPremiumMaxAUDIOFILE = false;
    public static boolean displayNeedPremiumMaxDOLBY = false;
    public static boolean displayNeedPremiumMaxPREVIEW = false;
    public static boolean displayNeedPremiumMaxDATERELEASE = false;
    public static boolean displayNeedPremiumMaxWITHDRAW = false;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static ActivityIAP mActivity;
    private FragmentContainerView fragment_container;
    private ImageView close;

    private String from = null;
    private String type = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));

        // Cleared on each open so a flag from an earlier visit is not seen again.
        resetParams();

        setContentView(R.layout.activity_iap);

        mActivity = this;

        close = findViewById(R.id.close);
        fragment_container = findViewById(R.id.fragment_container);

        // Without extras both fields stay null, which shows the default list fragment and sets no
        // flag on back.
        if (getIntent() != null && getIntent().getExtras() != null) {
            from = getIntent().getExtras().getString("from");
            type = getIntent().getExtras().getString("type");
        }
        initFragmentManager();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void resetParams() {

        displaySnackNeedPremiumPlaylist = false;
        displaySnackNeedPremium = false;
        displayNeedPremiumMaxAUDIOFILE = false;
        displayNeedPremiumMaxDOLBY = false;
        displayNeedPremiumMaxPREVIEW = false;
        displayNeedPremiumMaxDATERELEASE = false;
        displayNeedPremiumMaxWITHDRAW = false;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super runs first. Then any from value other than onBoarding becomes a flag; coming from
        // onBoarding, nothing is recorded.
        if (from != null && !from.equals("onBoarding")) {
            setParamPopUp();
        }
    }

    private void initFragmentManager() {

        // listPremiumMonthly and listPremiumYearly open the list with the type in its arguments;
        // premiumMaxMonthly opens the premium max fragment.
        if (type != null) {
            if (type.equals("listPremiumMonthly") || type.equals("listPremiumYearly")) {
                FragmentIapList fragmentIapList = new FragmentIapList();
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                fragmentIapList.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentIapList).commit();
            } else if (type.equals("premiumMaxMonthly")) {
                FragmentPremiumMax fragmentPremiumMax = new FragmentPremiumMax();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentPremiumMax).commit();
            }

        }

        // displayYearly opens the list with the displayYearly argument, and premiumMax opens the
        // premium max fragment. A non-null type matching none of these five values adds no
        // fragment, while a null type adds the plain list.
        if (type != null) {
            if (type.equals("displayYearly")) {
                FragmentIapList fragmentIapList = new FragmentIapList();
                Bundle bundle = new Bundle();
                bundle.putBoolean("displayYearly", true);
                fragmentIapList.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentIapList).commit();
            }
            if (type.equals("premiumMax")) {
                FragmentPremiumMax fragmentPremiumMax = new FragmentPremiumMax();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentPremiumMax).commit();
            }
        } else {
            FragmentIapList fragmentIapList = new FragmentIapList();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentIapList).commit();

        }

    }


    /**
     * Each call makes a new NewBillingManager and passes it the subscription product identifier
     * for the chosen plan; a null or unknown type does nothing.
     */
    public void buyIap(String type) {
        NewBillingManager nbm = new NewBillingManager();
        if (type != null) {
            if (type.equals("premium")) {
                nbm.initializeBilling(ActivityIAP.this, "purchaseSubscription", "fr.obvino.sb.premiumyearly");
            } else if (type.equals("premiumMax")) {
                nbm.initializeBilling(ActivityIAP.this, "purchaseSubscription", "fr.obvino.sb.premiummax");
            } else if (type.equals("premiumMonthly")) {
                nbm.initializeBilling(ActivityIAP.this, "purchaseSubscription", "fr.obvino.sb.premium.newmonthly");
            } else if (type.equals("premiumMaxMonthly")) {
                nbm.initializeBilling(ActivityIAP.this, "purchaseSubscription", "fr.obvino.sb.premium.maxmonthly");
            }
        }
    }

    /**
     * type must not be null, since a switch on a null String throws. Only "log" adds a button,
     * which opens ActivityLogSign with goToLog set; the message is always the same string
     * resource.
     */
    public void displayPopUp(String type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityIAP.this);
        String display = getResources().getString(R.string.defLoggedManagerInReserved);

        switch (type) {
            case "log":
                builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(InitialActivity.sActivity, ActivityLogSign.class);
                        intent.putExtra("goToLog", true);
                        startActivity(intent);
                    }
                });
                break;
        }

        builder.setMessage(display);
        builder.show();
    }


    /**
     * Maps from to exactly one flag: for example, "dolby" sets displayNeedPremiumMaxDOLBY.
     * "withdrawOk" sets none, and any other unlisted value sets displaySnackNeedPremium.
     */
    private void setParamPopUp() {
        if (from != null) {
            if (from.equals("stereoFile")) {
                displayNeedPremiumMaxAUDIOFILE = true;
            } else if (from.equals("dolby")) {
                displayNeedPremiumMaxDOLBY = true;
            } else if (from.equals("preview")) {
                displayNeedPremiumMaxPREVIEW = true;
            } else if (from.equals("dateRelease")) {
                displayNeedPremiumMaxDATERELEASE = true;
            } else if (from.equals("playlist")) {
                displaySnackNeedPremiumPlaylist = true;
            } else if (from.equals("withdraw")) {
                displayNeedPremiumMaxWITHDRAW = true;
            } else if (from.equals("withdrawOk")) {

            } else {
                displaySnackNeedPremium = true;
            }
        }
    }


}
