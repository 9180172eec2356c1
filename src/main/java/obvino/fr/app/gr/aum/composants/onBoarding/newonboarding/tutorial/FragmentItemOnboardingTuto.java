/*
 * Shows one tutorial page. onCreateView inflates the page layout and, when the "data" argument set
 * by the pager adapter is present, loads that item's image resource into the phone image with
 * Picasso. Only the image comes from here; the title, text and icon of the page are shown by the
 * parent tutorial fragment's switchers.
 */
package obvino.fr.app.gr.aum.composants.onBoarding.newonboarding.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import obvino.fr.app.gr.aum.R;

/**
 * Une page du tutoriel : affiche dans {@link #imagePhone} l'image du
 * {@link DataItemTuto} reçu dans l'argument {@code "data"}.
 */
public class FragmentItemOnboardingTuto extends Fragment {


    private static final String ARG_POSITION = "com.example.PageFragment.ARG_POSITION";
    private ViewGroup rootView;

    private ImageView imagePhone;
    private RelativeLayout backgroundLayout;
    private DataItemTuto dataItemTuto;
    private static FragmentTutoOnboarding fragmentTutoOnboarding;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(
                R.layout.item_viewpager_onboarding_tuto, container, false);

        imagePhone = rootView.findViewById(R.id.imagePhone);
        backgroundLayout = rootView.findViewById(R.id.backgroundLayout);

        // Without arguments, or without a "data" entry, dataItemTuto stays null and the image view
        // keeps whatever the layout gives it.
        if (getArguments() != null) {
            dataItemTuto = getArguments().getParcelable("data");
        }

        if (dataItemTuto != null) {
            Picasso.get().load(dataItemTuto.getImageSrc()).into(imagePhone);
        }

        return rootView;
    }
}
