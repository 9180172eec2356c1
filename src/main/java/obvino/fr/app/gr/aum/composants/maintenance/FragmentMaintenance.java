/*
 * Shows a static maintenance screen made of an image and a text inflated from the layout. Its only
 * work beyond inflation is giving the text the app's semi-bold typeface from the shared
 * InitialActivity.
 */
package obvino.fr.app.gr.aum.composants.maintenance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;

public class FragmentMaintenance extends Fragment {

    private ViewGroup rootView;
    private ImageView imageMaintenance;
    private TextView textMaintenance;

    public FragmentMaintenance(){
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_maintenance, container, false);
        textMaintenance = rootView.findViewById(R.id.textMaintenance);
        imageMaintenance = rootView.findViewById(R.id.imageMaintenance);

        initTypeface();

        return rootView;
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initTypeface(){
        // With no shared activity, the text keeps the layout's typeface instead of failing.
        if(InitialActivity.sActivity != null){
            textMaintenance.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        }
    }
}
