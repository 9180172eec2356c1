/*
 * Binds each Dsp in the given list to a row showing its name, an icon loaded with Picasso and a
 * checkbox. The selection lives in the Dsp objects, not in the views: a checkbox click writes its
 * state into the Dsp, and each rebind sets the box back from that Dsp.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listDSP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listDSP.FragmentListDSP;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.deployDetails.listDSP.model.Dsp;

public class DSPAdapter extends RecyclerView.Adapter<DSPAdapter.ViewHolder> {

    private LayoutInflater mInflater;

    private Context context;
    /**
     * Read at each bind and count, so flag changes made elsewhere on these objects show after a
     * notify call.
     */
    private ArrayList<Dsp> dspArrayList;
    private ActivityDistributionNewRelease activityDistributionNewRelease;
    private FragmentListDSP fragmentListDSP;

    public DSPAdapter(ArrayList<Dsp> dspArrayList, ActivityDistributionNewRelease activityDistributionNewRelease, FragmentListDSP fragmentListDSP) {
        this.dspArrayList = dspArrayList;
        this.activityDistributionNewRelease = activityDistributionNewRelease;
        this.fragmentListDSP = fragmentListDSP;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBoxDsp;
        TextView tv_dspName;
        RelativeLayout itemLayout;
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            tv_dspName = itemView.findViewById(R.id.tv_dspName);
            checkBoxDsp = itemView.findViewById(R.id.checkBoxDsp);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            icon = itemView.findViewById(R.id.icon);
        }


        /**
         * A null name or URL leaves that view untouched. On a recycled row it then keeps the
         * previous item's value. A null selected flag shows the checkbox unchecked.
         */
        public void display(final Dsp dsp, int position) {
            if (dsp != null) {

                if (dsp.getName() != null)
                    tv_dspName.setText(dsp.getName());

                if (dsp.getUrlFile() != null)
                    Picasso.get().load(dsp.getUrlFile()).into(icon);


                checkBoxDsp.setChecked(Boolean.TRUE.equals(dsp.getSelected()));

                // Each bind installs a new listener, replacing the one from the row's previous
                // item, so a click always updates the Dsp the row now shows.
                checkBoxDsp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CompoundButton toggles before onClick runs, so isChecked here is the
                        // state the user just chose.
                        dsp.setSelected(checkBoxDsp.isChecked());
                    }
                });
            }
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.distrib_item_dsp_list, parent, false);
        // Taken from the parent each time a holder is created.
        context = parent.getContext();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The row at a position shows the list entry at the same index.
        holder.display(dspArrayList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dspArrayList.size();
    }
}
