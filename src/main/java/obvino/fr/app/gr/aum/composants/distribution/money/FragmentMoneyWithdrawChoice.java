/*
 * Shows the withdrawal screen, where two buttons pick the payment method and hand off to the next
 * screen through EventBus. The arguments Bundle read in onCreate is reused: each click sets both
 * isPaypal and isBankTransfert, one true and one false, then posts an EventBusChangeFragment keyed
 * "DISTRIBUTIONMONEYWITHDRAW" carrying that same Bundle for a subscriber to act on.
 */
package obvino.fr.app.gr.aum.composants.distribution.money;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;

/**
 * A view to choice what payment protocol to use.
 */
public class FragmentMoneyWithdrawChoice extends Fragment {

    private ViewGroup rootView;
    private Bundle bundle;
    private TextView title_section, title_infos;
    private MaterialButton bt_paypal, bt_bank;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller's arguments are kept so the click handlers add their flags to them, and the
        // next screen gets the original values plus the choice.
        bundle = this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_choice_withdraw, container, false);
        title_section = rootView.findViewById(R.id.title_section);
        title_infos = rootView.findViewById(R.id.title_infos);
        bt_paypal = rootView.findViewById(R.id.bt_paypal);
        bt_bank = rootView.findViewById(R.id.bt_bank);

        // This reads the static InitialActivity.sActivity, so that activity must be set before
        // this view is built.
        title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
        title_section.setText("Withdraw");

        bt_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are written on every click, so a later choice replaces an earlier one
                // and never leaves both true.
                bundle.putBoolean("isPaypal", false);
                bundle.putBoolean("isBankTransfert", true);
                EventBus.getDefault().post(new EventBusChangeFragment("DISTRIBUTIONMONEYWITHDRAW", bundle));
            }
        });

        bt_paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bundle.putBoolean("isPaypal", true);
                bundle.putBoolean("isBankTransfert", false);
                EventBus.getDefault().post(new EventBusChangeFragment("DISTRIBUTIONMONEYWITHDRAW", bundle));
            }
        });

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
}
