/*
 * Edit screen for one person's share of a track's split. onCreate reads the person and track
 * objects from the fragment arguments, and onCreateView fills the name, mail and phone fields and
 * the percentage slider from that person. On validate it writes the edited values back onto the
 * person and links it to the album or release held by the hosting activity's distribution data. It
 * then hands the person and track to DistributionAPI, which saves them under the "personSplit"
 * relation. The activity reference is set only while the fragment is attached to
 * ActivityDistributionNewRelease, and it is cleared on detach.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease.split;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.DistributionAPI;
import obvino.fr.app.gr.aum.composants.distribution.commonMethod.CommonMethod;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.utils.UiUtils;

import timber.log.Timber;

public class FragmentAddPersonSplit extends Fragment {

    private TextView validate,title_section, splitValue;
    private TextInputEditText person_phone_edit,person_name_edit,person_mail_edit;
    private TextInputLayout person_phone_layout,person_name_layout,person_mail_layout;
    private ConstraintLayout mainLayout;
    /**
     * personSplit receives the edited values on validate; currentTrack is only the target the
     * person is saved against.
     */
    private ParseObject personSplit, currentTrack;
    private ViewGroup rootView;
    private String transitionName;
    private Slider splitSlider;
    private int positionListPersonSplit;
    private ActivityDistributionNewRelease activity;

    public FragmentAddPersonSplit() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity is needed on validate for the album and release data; under any other host
        // activity this field stays null.
        if (context instanceof ActivityDistributionNewRelease) {
            activity = (ActivityDistributionNewRelease) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    //region LIFECYCLE

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // These keys must match the ones the caller puts in the Bundle; without a bundle all
            // four fields keep their defaults (null or 0).
            transitionName = bundle.getString("transitionName");
            positionListPersonSplit = bundle.getInt("listPosition");
            personSplit = bundle.getParcelable("currentPerson");
            currentTrack = bundle.getParcelable("currentTrack");
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Timber.i("transition name person " + transitionName);
        // mainLayout is only assigned in onCreateView, which runs before this callback, so the
        // shared-element name can be applied here.
        if (transitionName != null) {
            mainLayout.setTransitionName(transitionName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_distribution_addperson_split, container, false);
        title_section = rootView.findViewById(R.id.title_section);
        validate = rootView.findViewById(R.id.validate);
        splitValue = rootView.findViewById(R.id.valueSplit);
        mainLayout = rootView.findViewById(R.id.mainLayoutAddPersonSplit);
        person_name_edit = rootView.findViewById(R.id.person_name_edit);
        person_mail_edit = rootView.findViewById(R.id.person_mail_edit);
        person_phone_edit = rootView.findViewById(R.id.person_phone_edit);
        person_name_layout = rootView.findViewById(R.id.person_name_layout);
        person_mail_layout = rootView.findViewById(R.id.person_mail_layout);
        person_phone_layout = rootView.findViewById(R.id.person_phone_layout);
        splitSlider = rootView.findViewById(R.id.sliderSplit);

        Typeface typeface = Typeface.createFromAsset( MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        title_section.setTypeface(typeface);

        // Must run after every view lookup above, because it writes into the edit fields, the
        // slider and the value label.
        initDataDisplay();

        // A primary artist who already has a mail keeps name and mail unfocusable, so only the
        // phone and the split can still be edited.
        if(personSplit.getBoolean("primaryArtist") && UiUtils.checkIfStringNotNull(personSplit.getString("mail"))){
            person_name_edit.setFocusable(false);
            person_mail_edit.setFocusable(false);
        }
        splitSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                // Rounding is for the label only; for example 33.6 shows as 34%, while the slider
                // keeps its unrounded float.
                Integer valueInt = Math.round(value);
                String valueToDisplay = valueInt+"%";
                splitValue.setText(valueToDisplay);
            }
        });
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and mail must both pass CommonMethod.testField; phone is optional and is
                // saved as typed, even when empty.
                if(CommonMethod.testField(person_name_layout,person_name_edit,null) && CommonMethod.testField(person_mail_layout,person_mail_edit,null)){
                    personSplit.put("name",person_name_edit.getText().toString());
                    personSplit.put("mail",person_mail_edit.getText().toString());
                    personSplit.put("phone",person_phone_edit.getText().toString());
                    // The slider's raw float is stored, not the rounded label; FragmentSplit
                    // rounds it again when it totals a track.
                    personSplit.put("splitValue",splitSlider.getValue());
                    // Album and release links are each added only when the activity holds one, so
                    // a person can be linked to either, both or neither.
                    if(activity.getDataDistribution().getAlbumData() != null){
                        personSplit.put("fromAlbum",activity.getDataDistribution().getAlbumData());
                    }
                    if(activity.getDataDistribution().getReleaseData() != null){
                        personSplit.put("fromRelease",activity.getDataDistribution().getReleaseData());
                    }
                    new DistributionAPI().saveRelationToTrack(personSplit,currentTrack,"personSplit",true);
                }
            }
        });
        return rootView;
    }

    private void initDataDisplay(){
        if(personSplit != null){
            // The placeholder name "New Person" is not copied into the field, so a new entry shows
            // an empty name field to type into.
            if(personSplit.getString("name") != null && !personSplit.getString("name").equals("New Person")){
                person_name_edit.setText(personSplit.getString("name"));
            }
            if(personSplit.getString("mail") != null){
                person_mail_edit.setText(personSplit.getString("mail"));
            }
            if(personSplit.getString("phone") != null){
                person_phone_edit.setText(personSplit.getString("phone"));
            }
            // The label is built from the same stored value, so the slider and the text agree when
            // the screen opens.
            splitSlider.setValue(personSplit.getInt("splitValue"));
            splitValue.setText(personSplit.getInt("splitValue")+"%");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    //endregion


}
