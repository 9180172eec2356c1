/*
 * Shows a bottom sheet of category chips so an influencer or curator can pick up to two
 * categories. The type string passed to the constructor picks one of two fixed tag lists, and the
 * starting selection is copied from the caller. onCreateView fills the layout's pre-tagged chips
 * from that list, checks those already selected, and keeps selectedChips in step as chips are
 * toggled. Pressing validate posts the selection on the default EventBus as an
 * EventBusInfluencerEdit and closes the sheet.
 */
package obvino.fr.app.gr.aum.composants.influencer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.eventbus.promotion.EventBusInfluencerEdit;

public class FragmentCategorySelect extends BottomSheetDialogFragment {
    private FragmentInfluencerEditProfile fragmentInfluencerEditProfile;
    /**
     * Holds the current selection as tag texts. It is a list of its own, so toggling chips here
     * leaves the caller's list unchanged.
     */
    private ArrayList<String> selectedChips= new ArrayList<>();
    private ArrayList<String> nameTags = new ArrayList<>();
    private MaterialButton bt_validate;
    private TextView title_section;
    private TextView titleFilter1;
    private ChipGroup chipsGroup1;
    /**
     * Only "influencer" and "curator" fill nameTags. Any other value, or null from the no-argument
     * constructor, leaves the sheet with no chips shown or wired.
     */
    private String type = null;

    private RelativeLayout relativeLayout;

    public FragmentCategorySelect() {

    }

    public FragmentCategorySelect(FragmentInfluencerEditProfile fragmentInfluencerEditProfile, ArrayList<String> selectedChips, String type){
        this.fragmentInfluencerEditProfile=fragmentInfluencerEditProfile;
        // addAll copies the elements, so later edits to the caller's list do not reach this sheet.
        this.selectedChips.addAll(selectedChips);
        this.type=type;
    }



    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState){
        View view = inflator.inflate(R.layout.fragment_category_select, container, false);
        bt_validate=view.findViewById(R.id.bt_validate);
        title_section=view.findViewById(R.id.title_section);
        titleFilter1=view.findViewById(R.id.titleFilter1);
        chipsGroup1=view.findViewById(R.id.chipsGroup1);
        relativeLayout=view.findViewById(R.id.relativeLayout);

        initTypo();
        // Checking for null first avoids calling equals on a null type.
        if(type != null && type.equals("influencer")){
            initTagsListIf();
        }else if(type != null && type.equals("curator")){
            initTagsListCurator();
        }

        // The layout must hold one Chip tagged for each index: chip0 to chip21 for the 22
        // influencer tags, or chip0 to chip18 for the 19 curator tags. List order sets which chip
        // shows which text.
        for(int i=0; i < nameTags.size(); i++){
                Chip chip=view.findViewWithTag("chip"+i);
                chip.setVisibility(View.VISIBLE);
                chip.setText(nameTags.get(i));

                // Matching is by exact displayed text, so stored selections must spell the tag
                // strings exactly, "R&B" included.
                if(selectedChips != null && selectedChips.size() != 0 && selectedChips.contains(chip.getText().toString())) {
                                chip.setChecked(true);
                }


        // Gives the anonymous listener a fixed reference to this pass's chip.
        final Chip finalChip = chip;
        // at most two categories can be selected at once
        chip.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A Chip is a CompoundButton, which toggles its checked state before
                            // the click listener runs, so isChecked() here is the state after the
                            // tap.
                            if (finalChip.isChecked()) {
                                // Enforces the cap by undoing the tap. With "Actor" and "Dancer"
                                // selected, tapping "Food" checks it, the size is 2, so it is
                                // unchecked again and the list stays the same.
                                if (selectedChips.size() == 2) {
                                    finalChip.setChecked(false);
                                } else {
                                    selectedChips.add(finalChip.getText().toString());
                                }
                            } else {
                                    // Removes by text. If the text is not in the list, nothing
                                    // changes.
                                    selectedChips.remove(finalChip.getText().toString());
                                }
                            }
                    });
        }




            bt_validate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Posts this sheet's own list object, not a copy, then dismisses the sheet.
                    EventBus.getDefault().post(new EventBusInfluencerEdit(selectedChips));
                    dismiss();
                }
            });





        return view;
    }

    private void initTypo() {
        // The typefaces are applied only when the shared activity exists; otherwise the layout's
        // defaults stay.
        if(InitialActivity.sActivity != null){
            title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            titleFilter1.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            bt_validate.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        }
    }

    private void initTagsListIf(){    //Initialisation de la liste pour influencer
        nameTags.add("Actor");
        nameTags.add("Artist");
        nameTags.add("Beauty");
        nameTags.add("Blogger");
        nameTags.add("Content Creator");
        nameTags.add("Dancer");
        nameTags.add("Design");
        nameTags.add("Fashion");
        nameTags.add("Fitness");
        nameTags.add("Food");
        nameTags.add("Geek");
        nameTags.add("Healthy");
        nameTags.add("Lifestyle");
        nameTags.add("Makeup");
        nameTags.add("Media");
        nameTags.add("Model");
        nameTags.add("Music");
        nameTags.add("Photography");
        nameTags.add("Tiktok influencer");
        nameTags.add("Travel");
        nameTags.add("Videogames");
        nameTags.add("Youtuber");

    }

    private void initTagsListCurator(){   //initialisation de la liste pour curator
        nameTags.add("All styles");
        nameTags.add("Alternative");
        nameTags.add("Blues");
        nameTags.add("Chill");
        nameTags.add("Country");
        nameTags.add("Electro");
        nameTags.add("Folk");
        nameTags.add("Funk");
        nameTags.add("Gospel");
        nameTags.add("HipHop");
        nameTags.add("Jazz");
        nameTags.add("Latin");
        nameTags.add("Metal");
        nameTags.add("Pop");
        nameTags.add("Punk");
        nameTags.add("R&B");
        nameTags.add("Reggae");
        nameTags.add("Rock");
        nameTags.add("World");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
