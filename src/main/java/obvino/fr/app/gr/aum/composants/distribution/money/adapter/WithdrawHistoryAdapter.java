/*
 * Shows withdrawal records, held as Parse objects, as RecyclerView rows, one per record, with the
 * creation date, a coloured status suffix and the amount. The adapter inflates the row layout and
 * binds each record by position. ViewHolder.display picks the status text from the cancelled and
 * completed flags. It then picks the currency label and conversion rate from three inputs: the
 * isFromPromotion flag given at construction, the currency switch on the FragmentMoney it was
 * given, and either a rate stored on the record or the global configuration rate.
 */
package obvino.fr.app.gr.aum.composants.distribution.money.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.DistributionConfigurationData;
import obvino.fr.app.gr.aum.composants.distribution.money.FragmentMoney;
import obvino.fr.app.gr.aum.composants.promotion.PromotionConfigurationData;
import obvino.fr.app.gr.aum.utils.Utils;

public class WithdrawHistoryAdapter extends RecyclerView.Adapter<WithdrawHistoryAdapter.ViewHolder> {


    /**
     * The adapter keeps the caller's list itself rather than a copy, so getItemCount and binding
     * follow later changes to that list once the adapter is notified of them.
     */
    private ArrayList<ParseObject> withdrawHistoryList;
    private Context context;
    private FragmentMoney fragmentMoney;
    /**
     * Gives the day without a leading zero, the full month name in the default locale and a
     * four-digit year; one formatter serves every row of this adapter.
     */
    SimpleDateFormat format = new SimpleDateFormat("d MMMM, yyyy");
    /**
     * Chooses between the two amount rules in display: dollar-based promotion amounts or
     * euro-based distribution amounts.
     */
    boolean isFromPromotion;

    public WithdrawHistoryAdapter(ArrayList<ParseObject> withdrawHistoryList, FragmentMoney fragmentMoney, boolean isFromPromotion) {
        this.withdrawHistoryList = withdrawHistoryList;
        this.fragmentMoney = fragmentMoney;
        this.isFromPromotion = isFromPromotion;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_withdrawhistory_item, parent, false);
        context = parent.getContext();

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.display(withdrawHistoryList.get(position));
    }

    @Override
    public int getItemCount() {
        return this.withdrawHistoryList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView dateWithdraw, valueWithdraw;
        View withdrawCancel;
        /**
         * Kept on the holder and overwritten on every bind, so it only ever holds the amount of
         * the record last displayed in this row.
         */
        double valueMoney;
        ViewHolder(View itemview) {
            super(itemview);

            withdrawCancel = itemview.findViewById(R.id.withdrawCancel);
            dateWithdraw = itemview.findViewById(R.id.dateWithdraw);
            valueWithdraw = itemview.findViewById(R.id.valueWithdraw);

            dateWithdraw.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            valueWithdraw.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
        }

        public void display(ParseObject parseObject) {

            String withdrawStatus = "";

            // A cancelled record shows the cancel marker and the Cancelled suffix whatever its
            // completed flag says; completed is only checked for records that are not cancelled.
            if (parseObject.getBoolean("cancelled")){
                withdrawCancel.setVisibility(View.VISIBLE);
                withdrawStatus = "<font color='#686868'> - Cancelled</font>";
            }

            else {
                withdrawCancel.setVisibility(View.GONE);

                if (parseObject.getBoolean("completed"))
                    withdrawStatus = "<font color='#C13584'> - Completed</font>";
                else
                    withdrawStatus = "<font color='#686868'> - Pending</font>";
            }

            // getCreatedAt().getTime() gives epoch milliseconds, which DateFormat.format accepts
            // as a Number; the status HTML is appended after the date so Html.fromHtml renders the
            // font colour.
            String dateStr = format.format(parseObject.getCreatedAt().getTime()) + withdrawStatus;
            dateWithdraw.setText(Html.fromHtml(dateStr));

            valueMoney = parseObject.getDouble("amount");

            // Promotion amounts are shown as stored with "$" and converted only for the other
            // currency, when a rate is known. Distribution amounts are shown as stored with "€" and
            // converted only when the switch is checked and a rate is known.
            if (isFromPromotion){

                if (fragmentMoney.getSwitchDevise().isChecked() || parseObject.getDouble("valueConvertUSDToEUR") == 0 && PromotionConfigurationData.getValueConvertUSDToEUR() == 0)
                    valueWithdraw.setText("$"+valueMoney);

                else {

                    // A rate stored on the record takes precedence over the current configuration
                    // rate.
                    if (parseObject.getDouble("valueConvertUSDToEUR") != 0)
                    valueWithdraw.setText("€"+ Utils.convertEurToUsd(valueMoney, parseObject.getDouble("valueConvertUSDToEUR")));
                    else
                        valueWithdraw.setText("€"+Utils.convertEurToUsd(valueMoney, PromotionConfigurationData.getValueConvertUSDToEUR()));
                }
            }

            else {

                // Both conditions must hold: with the switch unchecked, or with no nonzero rate
                // anywhere, the stored euro amount is shown unchanged.
                if (fragmentMoney.getSwitchDevise().isChecked() && (parseObject.getDouble("valueConvertEURToUSD") != 0 || DistributionConfigurationData.getValueTauxConvertEurToUsd() != 0)) {

                    // The record's own rate wins over the configuration rate, the same order as in
                    // the promotion branch.
                    if (parseObject.getDouble("valueConvertEURToUSD") != 0)
                        valueWithdraw.setText("$" + Utils.convertEurToUsd(valueMoney, parseObject.getDouble("valueConvertEURToUSD")));

                    else
                        valueWithdraw.setText("$" + Utils.convertEurToUsd(valueMoney, DistributionConfigurationData.getValueTauxConvertEurToUsd()));


                }
                else
                    valueWithdraw.setText("€"+valueMoney);
            }
        }
    }
}
