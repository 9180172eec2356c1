/*
 * Bottom sheet that edits the promotion screen's filter: sort order, social network, category and
 * category tags. onCreateView binds the chips, fills the two tag-name lists and attaches
 * listeners. It then restores chip states from the promotion fragment's filter map and saved tag
 * list. Only the validate button writes back: it puts four string entries into the map, hands over
 * the checked tags, asks the promotion fragment to query again and dismisses the sheet. A price
 * sort makes a social network mandatory. Choosing Influencers or Curators relabels a fixed pool of
 * tag chips with that category's names.
 */
package obvino.fr.app.gr.aum.composants.promotion;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Objects;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.utils.Utils;

import timber.log.Timber;

public class FragmentPromotionFilter extends BottomSheetDialogFragment{
    private View rootview;
    private Chip lowestPrice;
    private Chip highestPrice;
    private Chip higherFollower;
    private Chip instagram;
    private Chip tiktok;
    private Chip spotify;
    private Chip youtube;
    private Chip pined, influencers, curators;

    /**
     * Tag names per category, filled once per instance. The curator list starts with "All styles",
     * which puts that name on chip0.
     */
    private ArrayList<String> nameTagsInfluencer = new ArrayList<String>();
    private ArrayList<String> nameTagsCurator = new ArrayList<String>();
    /**
     * Filled from the checked tag chips on validate and handed to the promotion fragment. On a new
     * sheet it stays empty when no category or Pinned is chosen.
     */
    private ArrayList<String> selectedTagsCategory = new ArrayList<String>();

    //title
    private TextView title_section, titleFilter1, titleFilter2, titleFilter3, titleFilter4;
    private ChipGroup chipsGroup1, chipsGroup2, chipsGroup3, chipsGroup4;
    private MaterialButton bt_validate;
    private FragmentPromotion fragmentPromotion;
    private RelativeLayout relativeLayout, groupTag;

    /**
     * The no-argument constructor lets the framework recreate the sheet; fragmentPromotion is then
     * looked up in onCreateView.
     */
    public FragmentPromotionFilter(){

    }

    public FragmentPromotionFilter(FragmentPromotion fragmentPromotion) {
       this.fragmentPromotion = fragmentPromotion;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancelling with back or a touch outside only clears the checks in the first chip group.
        // The filter map is left as it was, since only validate writes it.
        chipsGroup1.clearCheck();
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflaters, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflaters.inflate(R.layout.fragment_filter_promotion, container, false);
        // A sheet the system restores is built without its screen: that is the promotion screen
        // it was opened on.
        if (fragmentPromotion == null) fragmentPromotion = (FragmentPromotion) getParentFragmentManager().findFragmentById(R.id.fragment_container);

        bt_validate = rootview.findViewById(R.id.bt_validate);
        title_section = rootview.findViewById(R.id.title_section);
        titleFilter1 = rootview.findViewById(R.id.titleFilter1);
        titleFilter2 = rootview.findViewById(R.id.titleFilter2);
        titleFilter3 = rootview.findViewById(R.id.titleFilter3);
        titleFilter4 = rootview.findViewById(R.id.titleFilter4);
        chipsGroup1 = rootview.findViewById(R.id.chipsGroup1);
        chipsGroup2 = rootview.findViewById(R.id.chipsGroup2);
        chipsGroup3 = rootview.findViewById(R.id.chipsGroup3);
        chipsGroup4 = rootview.findViewById(R.id.chipsGroup4);
        highestPrice = rootview.findViewById(R.id.highestPrice);
        lowestPrice = rootview.findViewById(R.id.lowestPrice);
        higherFollower = rootview.findViewById(R.id.higherFollower);

        instagram = rootview.findViewById(R.id.instagram);
        tiktok = rootview.findViewById(R.id.tiktok);
        spotify = rootview.findViewById(R.id.spotify);
        youtube = rootview.findViewById(R.id.youtube);

        influencers = rootview.findViewById(R.id.influencers);
        curators = rootview.findViewById(R.id.curators);
        pined = rootview.findViewById(R.id.pined);

        relativeLayout = rootview.findViewById(R.id.relativeLayout);
        groupTag = rootview.findViewById(R.id.groupTag);

        // Order matters: the tag lists are filled before initSelectedCategory passes them to
        // initTags. The restore steps use setChecked, which does not fire the click listeners
        // attached here, so restoring does not rerun the click logic.
        initTypo();
        initTagsListIf();
        initTagsListCurator();
        initClickListenerSortBy();
        initClickListenerSocialNetwork();
        initClickListenerCategory();
        enableFiltre();

        initSelectedPrice();
        initSelectedSocialNetwork();
        initSelectedCategory();

        bt_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String sortByPrice = null;
                String sortByFollowers = null;
                String selectedSocialNetwork;
                String selectedCategory;


                // If both price chips are checked, highest wins. Null values overwrite earlier map
                // entries, so an unchecked chip clears that part of the filter.
                if (highestPrice.isChecked()) {
                    sortByPrice = "highest";
                } else if (lowestPrice.isChecked()) {
                    sortByPrice = "lowest";
                }

                if (higherFollower.isChecked()) {
                    sortByFollowers = "highest";
                }

                // Chip labels are stored as they are, e.g. "Tik Tok". initSelectedSocialNetwork
                // and initSelectedCategory compare against these same strings, so a label change
                // must be matched there.
                selectedSocialNetwork = getChipSelected(chipsGroup2);
                selectedCategory = getChipSelected(chipsGroup3);

                //ajout des tags
                if (selectedCategory != null && !selectedCategory.equals("Pinned")) {
                    // Pinned shows no tag group, so tag chips are read only for Influencers or
                    // Curators.
                    addTagToSelectedArray();
                }

                fragmentPromotion.getMapFilter().put("sortByPrice", sortByPrice);
                fragmentPromotion.getMapFilter().put("sortByFollowers", sortByFollowers);
                fragmentPromotion.getMapFilter().put("socialNetwork", selectedSocialNetwork);
                fragmentPromotion.getMapFilter().put("category", selectedCategory);
                fragmentPromotion.setArrayFilterTagsCategory(selectedTagsCategory);

                // The map and tags are set before the query so that the query uses the new filter.
                fragmentPromotion.queryDataWithFilter();
                dismiss();
            }
        });

        return rootview;
    }

    private void initSelectedPrice() {

        // Restores the saved price sort: "lowest" or "highest" checks the matching chip, and any
        // other value checks neither.
        if (fragmentPromotion.getMapFilter().get("sortByPrice") != null) {
            if (Objects.equals(fragmentPromotion.getMapFilter().get("sortByPrice"), "lowest")) {
                lowestPrice.setChecked(true);
            } else if (Objects.equals(fragmentPromotion.getMapFilter().get("sortByPrice"), "highest")) {
                highestPrice.setChecked(true);
            }

            // A price sort needs a network, so the group is made to require a checked chip. No
            // network chip is checked yet here because initSelectedSocialNetwork runs later.
            // Instagram is therefore checked first, and a saved network is applied afterwards.
            chipsGroup2.setSelectionRequired(true);
            if (getChipSelected(chipsGroup2) == null) {
                chipsGroup2.setSelectionRequired(true);
                instagram.setChecked(true);
            }
        }

        if (fragmentPromotion.getMapFilter().get("sortByFollowers") != null) {
            if (Objects.equals(fragmentPromotion.getMapFilter().get("sortByFollowers"), "highest")) {
                higherFollower.setChecked(true);
            }
        }
    }

    private void initSelectedSocialNetwork() {
        // A value that matches none of the four labels leaves every network chip unchecked.
        String selectedSocialNetwork = fragmentPromotion.getMapFilter().get("socialNetwork");

        if (selectedSocialNetwork != null) {
            if (selectedSocialNetwork.equals("Instagram")) {
                instagram.setChecked(true);
            } else if (selectedSocialNetwork.equals("Tik Tok")) {
                tiktok.setChecked(true);
            } else if (selectedSocialNetwork.equals("Spotify")) {
                spotify.setChecked(true);
            } else if (selectedSocialNetwork.equals("Youtube")) {
                youtube.setChecked(true);
            }
        }
    }

    private void initSelectedCategory() {

        // Restoring Influencers or Curators also relabels the tag chips and rechecks the saved
        // tags through initTags.
        if (fragmentPromotion.getMapFilter().get("category") != null) {
            Timber.i("category "+fragmentPromotion.getMapFilter().get("category"));
            if (Objects.equals(fragmentPromotion.getMapFilter().get("category"), "Influencers")) {
                influencers.setChecked(true);
                titleFilter4.setText("Influencer tags");
                initTags(nameTagsInfluencer);
            } else if (Objects.equals(fragmentPromotion.getMapFilter().get("category"), "Curators")) {
                curators.setChecked(true);
                titleFilter4.setText("Curator styles");
                initTags(nameTagsCurator);
            } else if (Objects.equals(fragmentPromotion.getMapFilter().get("category"), "Pinned")) {
                pined.setChecked(true);
            }
        }
    }

    private void enableFiltre() {
        // Users that the utility reports as influencer or curator are not offered the Pinned
        // category.
        if (Utils.checkIfUserIsInfluencerOrCurator()) {
            pined.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the label of the last checked chip in the group, or null when none is checked. Every
     * child must be a Chip, or the cast fails.
     */
    private String getChipSelected(ChipGroup chipsGroup) {
        String selectedValue = null;
        int count = chipsGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            Chip chip = (Chip) chipsGroup.getChildAt(i);
            if (chip.isChecked()) {
                selectedValue = chip.getText().toString();
            }
        }

        return selectedValue;
    }

    private void addTagToSelectedArray() {
        int count = chipsGroup4.getChildCount();
        // Cleared first so repeated validations do not pile up tags. Hidden chips cannot add stale
        // names because initTags clears all checks before hiding them.
        selectedTagsCategory.clear();
        for (int i = 0; i < count; i++) {
            Chip chip = (Chip) chipsGroup4.getChildAt(i);
            if (chip.isChecked()) {
                selectedTagsCategory.add(chip.getText().toString());
            }

        }

    }

    private void initClickListenerSortBy() {
        highestPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking a price sort makes a network mandatory and defaults to Instagram;
                // unchecking it lifts the requirement. The other price chip is then unchecked, so
                // at most one price sort stays active.
                if (highestPrice.isChecked()) {
                    chipsGroup2.setSelectionRequired(true);
                    if (getChipSelected(chipsGroup2) == null) {
                        chipsGroup2.setSelectionRequired(true);
                        instagram.setChecked(true);
                    }
                } else {
                    chipsGroup2.setSelectionRequired(false);
                }

                if (lowestPrice.isChecked())
                    lowestPrice.toggle();
            }
        });

        // Same rules as the highest-price handler, with the roles of the two chips swapped.
        lowestPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lowestPrice.isChecked()) {
                    chipsGroup2.setSelectionRequired(true);
                    if (getChipSelected(chipsGroup2) == null) {
                        chipsGroup2.setSelectionRequired(true);
                        instagram.setChecked(true);
                    }
                } else {
                    chipsGroup2.setSelectionRequired(false);
                }
                if (highestPrice.isChecked())
                    highestPrice.toggle();
            }
        });

    }

    private void initClickListenerSocialNetwork() {

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        tiktok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        spotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Relabels the tag chip pool for one category and reapplies the saved tags. Chips are found by
     * their view tags "chip0", "chip1", and so on, which must follow their order in the group.
     */
    private void initTags(ArrayList<String> arrayData) {
        groupTag.setVisibility(View.VISIBLE);

        chipsGroup4.clearCheck();

        //hide chip
        if (arrayData.size() < chipsGroup4.getChildCount()) {
            int differenceNumber = chipsGroup4.getChildCount() - arrayData.size();
            for (int i = 1; i <= differenceNumber; i++) {
                String tag = "chip" + (chipsGroup4.getChildCount() - i);

                Chip chip = rootview.findViewWithTag(tag);
                chip.setVisibility(View.GONE);
            }
        }

        for (int i = 0; i < arrayData.size(); i++) {
            String tag = "chip" + i;

            final Chip finalChip = rootview.findViewWithTag(tag);
            // Shown again because an earlier call with a shorter list may have hidden this chip.
            finalChip.setVisibility(View.VISIBLE);
            finalChip.setText(arrayData.get(i));

            //select filter
            if (fragmentPromotion.getArrayFilterTagsCategory() != null && fragmentPromotion.getArrayFilterTagsCategory().size() != 0) {
                if (fragmentPromotion.getArrayFilterTagsCategory().contains(finalChip.getText().toString())) {
                    finalChip.setChecked(true);
                }
            }

            finalChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checking "All styles" clears every other tag. Checking any other tag
                    // unchecks child 0 when the list contains "All styles".
                    if (finalChip.getText().equals("All styles")) {
                        if (finalChip.isChecked()) {
                            chipsGroup4.clearCheck();
                            finalChip.setChecked(true);
                        }
                    } else {
                        if (arrayData.contains("All styles")) {
                            // Child 0 is chip0, which carries the list's first name; in the
                            // curator list that name is "All styles".
                            Chip chip = (Chip) chipsGroup4.getChildAt(0);
                            chip.setChecked(false);
                        }
                    }
                }
            });



        }
    }


    private void initClickListenerCategory() {

        influencers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a checked category chip to uncheck it hides the tags, and checking it
                // swaps in that category's names. Pinned always hides the tags.
                if (!influencers.isChecked()) {
                    groupTag.setVisibility(View.GONE);
                } else {
                    titleFilter4.setText("Influencer tags");
                    initTags(nameTagsInfluencer);
                }
            }
        });

        curators.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!curators.isChecked()) {
                    groupTag.setVisibility(View.GONE);
                } else {
                    titleFilter4.setText("Curator styles");
                    initTags(nameTagsCurator);
                }
            }
        });

        pined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupTag.setVisibility(View.GONE);
            }
        });
    }

    private void initTagsListIf() {
        // Filled only when empty, so a view rebuilt on the same instance does not duplicate the
        // names.
        if (nameTagsInfluencer != null && nameTagsInfluencer.size() == 0) {
            nameTagsInfluencer.add("Actor");
            nameTagsInfluencer.add("Artist");
            nameTagsInfluencer.add("Beauty");
            nameTagsInfluencer.add("Blogger");
            nameTagsInfluencer.add("Content Creator");
            nameTagsInfluencer.add("Dancer");
            nameTagsInfluencer.add("Design");
            nameTagsInfluencer.add("Fashion");
            nameTagsInfluencer.add("Fitness");
            nameTagsInfluencer.add("Food");
            nameTagsInfluencer.add("Geek");
            nameTagsInfluencer.add("Healthy");
            nameTagsInfluencer.add("Lifestyle");
            nameTagsInfluencer.add("Makeup");
            nameTagsInfluencer.add("Media");
            nameTagsInfluencer.add("Model");
            nameTagsInfluencer.add("Music");
            nameTagsInfluencer.add("Photography");
            nameTagsInfluencer.add("Tiktok influencer");
            nameTagsInfluencer.add("Travel");
            nameTagsInfluencer.add("Videogames");
            nameTagsInfluencer.add("Youtuber");
        }
    }

    private void initTagsListCurator() {
        if (nameTagsCurator != null && nameTagsCurator.size() == 0) {
            nameTagsCurator.add("All styles");
            nameTagsCurator.add("Alternative");
            nameTagsCurator.add("Blues");
            nameTagsCurator.add("Chill");
            nameTagsCurator.add("Country");
            nameTagsCurator.add("Electro");
            nameTagsCurator.add("Folk");
            nameTagsCurator.add("Funk");
            nameTagsCurator.add("Gospel");
            nameTagsCurator.add("HipHop");
            nameTagsCurator.add("Jazz");
            nameTagsCurator.add("Latin");
            nameTagsCurator.add("Metal");
            nameTagsCurator.add("Pop");
            nameTagsCurator.add("Punk");
            nameTagsCurator.add("R&B");
            nameTagsCurator.add("Reggae");
            nameTagsCurator.add("Rock");
            nameTagsCurator.add("World");
        }
    }

    private void initTypo() {
        //set typo
        if (InitialActivity.sActivity != null) {
            // Fonts come from the running activity's typeface holder and are applied only while
            // that static reference is set. titleFilter4 keeps its layout font.
            title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
            titleFilter1.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            titleFilter2.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            titleFilter3.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular());
            bt_validate.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
