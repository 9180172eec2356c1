/*
 * Shows a swipeable pager of promotion profiles held as ParseObjects. For the selected profile it
 * fills in the name, location, categories, social network cards, prices converted to coins and a
 * pin button, next to the user's coin balance. onCreate reads an optional single profile from the
 * arguments and arms a one-shot load flag. onCreateView binds the views and registers a page
 * callback, then calls initPromotionData, which either inserts the single profile or asks
 * PromotionAPI to fill arrayListPromotion, reachable through the public getters. The adapter is
 * attached only once setHeightLayout has both measured heights. Each page selection runs
 * setTextTrack and initSocialSection, which fetch the profile's promotionUserConfiguration in the
 * background, and near the end of the list it asks for the next batch; filtering goes through
 * queryDataWithFilter and refreshDisplay.
 */
package obvino.fr.app.gr.aum.composants.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.PromotionAPI;
import obvino.fr.app.gr.aum.api.UserAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.promotion.adapter.PromotionAdapter;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusPopUp;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;
import obvino.fr.app.gr.aum.utils.UiUtils;
import obvino.fr.app.gr.aum.utils.Utils;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class FragmentPromotion extends Fragment {

    /**
     * Static flag set to true just before the filter sheet is shown; being static, it is shared by
     * every instance of this fragment.
     */
    public static boolean displayOpacity;

    /**
     * Backing list for the pager. The page callback indexes it directly by position, its size is
     * the offset handed to PromotionAPI for the next batch, and getArrayListPromotion hands out
     * this same list.
     */
    private ArrayList<ParseObject> arrayListPromotion = new ArrayList<>();

    /**
     * Left at 0 unless setHeightLayout finds the screen width minus the 20 margin larger than the
     * pager's available height; read through getMarginAddToImage.
     */
    private int marginAddToImage = 0;
    /**
     * Cached the first time setHeightLayout runs with both heights non-zero, and not recomputed
     * afterwards.
     */
    private int heightAvailableForPager = 0;
    private TextView ifName, ifLocation, ifSpecs;
    private RelativeLayout layout_ifInfo, layoutTitle, ifNameLayout, ifLayoutSocial, layoutbot, layoutSocial1, layoutSocial2, layoutContent, layout_social1IF, layout_social2IF, layout_curator_youtube, layout_curator_spotify, layout_curator_webLink;
    private LinearLayout layoutPrice1, layoutPrice2, layoutPrice3, layoutPrice4, layoutPriceCurator, layout_social1Curator, layoutTotal1, layoutTotal2, layout_location, layout_button_bot, opacity, layoutTotalCoin;
    private MaterialCardView cardview_social1, cardview_social2;
    private MaterialButton btn_pin, btn_submit;

    private CircularProgressIndicator circularLoading;

    private ImageView imageSocial1, imageSocial2, imagePrice1, imagePrice2, imagePrice3, imagePrice4, imagePriceCurator, noData, filterImage;
    private TextView valueSocial1, valueSocial2, valueCuratorYoutube, valueCuratorSpotify, textPriceCurator, textPrice1, textPrice2, textPrice3, textPrice4, textTotalCoin, title_section, noResultsText;


    private ViewPager2 viewPager;
    private PromotionAdapter pagerAdapter;

    private ViewGroup rootView;


    /**
     * Reference to this fragment used inside anonymous listeners, where this would be the listener
     * itself.
     */
    private FragmentPromotion fragmentPromotion;

    /**
     * Profile shown on the current page. It is null until a page is selected or refreshDisplay
     * sets it, and the submit, pin and social-link handlers read it.
     */
    private ParseObject currentIF = null;

    UserAPI userAPI = new UserAPI();
    PromotionAPI promotionAPI = new PromotionAPI();

    /**
     * When true the page callback stops asking for more profiles; queryDataWithFilter resets it
     * and other code sets it through setStopPaginPromotion.
     */
    private boolean stopPaginPromotion = false;

    private double tauxDollarsToSbCoin = PromotionConfigurationData.getValueTauxConvertEurToSbCoin();

    /**
     * Holds the first_boot_promotion flag. It is read at field initialisation from
     * MyApplication.sContext, so that context must exist before the fragment is constructed.
     */
    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);


    /**
     * Filter criteria; initMapFilter fills it with four keys and getMapFilter returns this same
     * map by reference.
     */
    private Map<String, String> mapFilter = new HashMap<>();
    private ArrayList<String> arrayFilterTagsCategory = new ArrayList<>();

    /**
     * Set in onCreate and consumed by initPromotionData, so the first data load runs once per
     * onCreate even if the view is created again.
     */
    private boolean promotionDataInit = false;


    /**
     * Taken from the arguments; when non-null the fragment shows only this profile, hides the
     * filter icon, skips pagination and makes no API fetch.
     */
    private ParseObject singleInfluencerProfile = null;


    /**
     * Cleared by queryDataWithFilter before a filtered query restarts at offset 0; otherwise only
     * read or replaced through the accessors below.
     */
    private List<Integer> listBlockAlreadyTaken = new ArrayList<>();
    private int nbTotalBlocAvailable;
    public List<Integer> getListBlockAlreadyTaken() {
        return listBlockAlreadyTaken;
    }

    public void setListBlockAlreadyTaken(List<Integer> listBlockAlreadyTaken) {
        this.listBlockAlreadyTaken = listBlockAlreadyTaken;
    }

    public int getNbTotalBlocAvailable() {
        return nbTotalBlocAvailable;
    }

    public void setNbTotalBlocAvailable(int nbTotalBlocAvailable) {
        this.nbTotalBlocAvailable = nbTotalBlocAvailable;
    }


    public boolean isStopPaginPromotion() {
        return stopPaginPromotion;
    }

    public void setStopPaginPromotion(boolean stopPaginPromotion) {
        this.stopPaginPromotion = stopPaginPromotion;
    }

    //region SEQUENCE

    private void showSequenceArtist(ImageView imageSocialView) {
        // The flag defaults to true and is cleared after this check even when the tour is skipped
        // for influencers or curators, so the tour can appear at most once per install.
        if (mSettings.getBoolean("first_boot_promotion", true)) {

            if (!Utils.checkIfUserIsInfluencerOrCurator()) {
                // Focal radii fall back to 200 when a view is missing; otherwise half the width
                // plus 10 in integer division, e.g. a width of 301 gives 150 + 10 = 160.
                float radius_ifName = 200, radius_ifNameTitle = 200;
                if (ifName != null) {
                    radius_ifName = (ifName.getWidth() / 2) + 10;
                }
                if (title_section != null) {
                    radius_ifNameTitle = (title_section.getWidth() / 2) + 10;
                }

                // Five prompts shown in order: the section title, the profile name, the social
                // icon passed in, the submit button and the bottom menu item found by id. The
                // third prompt sets no focal radius, so the library default applies.
                MaterialTapTargetSequence sequence = new MaterialTapTargetSequence()
                        .addPrompt(new MaterialTapTargetPrompt.Builder(InitialActivity.sActivity)
                                .setTarget(title_section)
                                .setBackgroundColour(((InitialActivity.sActivity.getResources().getColor(R.color.green_obvino))))
                                .setPrimaryText("Welcome to the Promotion section!")
                                .setPrimaryTextTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold())
                                .setSecondaryTextTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular())
                                .setSecondaryText("Increase your audience with our influencers.")
                                .setCaptureTouchEventOutsidePrompt(true)
                                .setCaptureTouchEventOnFocal(true)
                                .setFocalRadius(radius_ifNameTitle)
                        )
                        .addPrompt(new MaterialTapTargetPrompt.Builder(InitialActivity.sActivity)
                                .setTarget(ifName)
                                .setBackgroundColour((InitialActivity.sActivity.getResources().getColor(R.color.green_obvino)))
                                .setPrimaryText("Choose your influencer")
                                .setPrimaryTextTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold())
                                .setSecondaryTextTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular())
                                .setSecondaryText("Swipe right to find the perfect influencer.")
                                .setCaptureTouchEventOutsidePrompt(true)
                                .setCaptureTouchEventOnFocal(true)
                                .setFocalRadius(radius_ifName)
                                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                        )
                        .addPrompt(new MaterialTapTargetPrompt.Builder(InitialActivity.sActivity)
                                .setTarget(imageSocialView)
                                .setBackgroundColour((InitialActivity.sActivity.getResources().getColor(R.color.green_obvino)))
                                .setPrimaryText("Choose your promotion target")
                                .setPrimaryTextTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold())
                                .setSecondaryTextTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular())
                                .setSecondaryText("To let the world hear your music.")
                                .setCaptureTouchEventOutsidePrompt(true)
                                .setCaptureTouchEventOnFocal(true)
                                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                        )
                        .addPrompt(new MaterialTapTargetPrompt.Builder(InitialActivity.sActivity)
                                .setBackgroundColour((InitialActivity.sActivity.getResources().getColor(R.color.green_obvino)))
                                .setTarget(btn_submit)
                                .setPrimaryText("Submit your deal")
                                .setPrimaryTextTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold())
                                .setSecondaryTextTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular())
                                .setSecondaryText("And enjoy the promotion of your music!")
                                .setCaptureTouchEventOutsidePrompt(true)
                                .setCaptureTouchEventOnFocal(true)
                                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                        )
                        .addPrompt(new MaterialTapTargetPrompt.Builder(InitialActivity.sActivity)
                                .setBackgroundColour((InitialActivity.sActivity.getResources().getColor(R.color.green_obvino)))
                                .setTarget(R.id.menu_more)
                                .setPrimaryText("Follow your deals!")
                                .setPrimaryTextTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextSemiBold())
                                .setSecondaryTextTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextRegular())
                                .setSecondaryText("Get your promotion links and rate influencers here.")
                                .setCaptureTouchEventOutsidePrompt(true)
                                .setCaptureTouchEventOnFocal(true)
                                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                        );
                sequence.show();
            }
            mSettings.edit().putBoolean("first_boot_promotion", false).apply();

        }
    }

    //endregion


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().isRegistered(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the balance on every resume so it reflects changes made while the fragment was
        // paused.
        initTotalCoins();

        ArrayList<String> list = new ArrayList<>();
        // Posts an empty list with false to the top toolbar event, then marks the promotion entry
        // as selected in the bottom navigation.
        EventBus.getDefault().post(new EventBusToolbarTop(false, list));
        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_promotion));
    }


    private void initMapFilter() {
        // Puts every filter key with a null value, so the map always contains all four keys from
        // the start.
        mapFilter.put("sortByPrice", null);
        mapFilter.put("sortByFollowers", null);
        mapFilter.put("socialNetwork", null);
        mapFilter.put("category", null);
    }


    FragmentPromotionFilter fragmentBottomSheetModal;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the singleInfluencerProfile parcelable is read; without arguments the fragment runs
        // in paged list mode.
        Bundle bundle = getArguments();
        if (bundle != null) {
            singleInfluencerProfile = bundle.getParcelable("singleInfluencerProfile");
        }
        // Armed here rather than in onCreateView, so recreating only the view does not trigger a
        // second initial load.
        promotionDataInit = true;
        initMapFilter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Changes the soft input mode of the activity's shared window, not just this fragment's
        // view.
        InitialActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_promotion, container, false);

        fragmentPromotion = this;

        // Single-element arrays let the two layout listeners store their measured heights;
        // setHeightLayout does nothing until both values are non-zero.
        final int[] layoutInfosHeight = {0};
        final int[] layoutContentHeight = {0};

        ifName = rootView.findViewById(R.id.ifName);
        ifLocation = rootView.findViewById(R.id.ifLocation);
        ifSpecs = rootView.findViewById(R.id.ifSpecs);

        layout_ifInfo = rootView.findViewById(R.id.layout_ifInfo);
        layoutTitle = rootView.findViewById(R.id.layoutTitle);


        ifNameLayout = rootView.findViewById(R.id.ifNameLayout);
        ifLayoutSocial = rootView.findViewById(R.id.ifLayoutSocial);

        layoutbot = rootView.findViewById(R.id.layoutbot);
        layoutSocial1 = rootView.findViewById(R.id.layoutSocial1);
        layoutSocial2 = rootView.findViewById(R.id.layoutSocial2);

        layout_curator_webLink = rootView.findViewById(R.id.layout_curator_webLink);
        layout_curator_youtube = rootView.findViewById(R.id.layout_curator_youtube);
        layout_curator_spotify = rootView.findViewById(R.id.layout_curator_spotify);

        layout_social1IF = rootView.findViewById(R.id.layout_social1IF);
        layout_social2IF = rootView.findViewById(R.id.layout_social2IF);

        layoutContent = rootView.findViewById(R.id.layoutContent);

        layoutPrice1 = rootView.findViewById(R.id.layoutPrice1);
        layoutPrice2 = rootView.findViewById(R.id.layoutPrice2);
        layoutPrice3 = rootView.findViewById(R.id.layoutPrice3);
        layoutPrice4 = rootView.findViewById(R.id.layoutPrice4);

        layoutTotal1 = rootView.findViewById(R.id.layoutTotal1);
        layoutTotal2 = rootView.findViewById(R.id.layoutTotal2);

        layout_location = rootView.findViewById(R.id.layout_location);
        layout_button_bot = rootView.findViewById(R.id.layout_button_bot);
        opacity = rootView.findViewById(R.id.opacity);

        layout_social1Curator = rootView.findViewById(R.id.layout_social1Curator);


        layoutPriceCurator = rootView.findViewById(R.id.layoutPriceCurator);

        imageSocial1 = rootView.findViewById(R.id.imageSocial1);
        imageSocial2 = rootView.findViewById(R.id.imageSocial2);
        imagePrice1 = rootView.findViewById(R.id.imagePrice1);
        imagePrice2 = rootView.findViewById(R.id.imagePrice2);
        imagePrice3 = rootView.findViewById(R.id.imagePrice3);
        imagePrice4 = rootView.findViewById(R.id.imagePrice4);
        filterImage = rootView.findViewById(R.id.filterImage);
        noData = rootView.findViewById(R.id.noData);
        imagePriceCurator = rootView.findViewById(R.id.imagePriceCurator);

        valueSocial1 = rootView.findViewById(R.id.valueSocial1);
        valueSocial2 = rootView.findViewById(R.id.valueSocial2);
        textPrice1 = rootView.findViewById(R.id.textPrice1);
        textPrice2 = rootView.findViewById(R.id.textPrice2);
        textPrice3 = rootView.findViewById(R.id.textPrice3);
        textPrice4 = rootView.findViewById(R.id.textPrice4);
        textTotalCoin = rootView.findViewById(R.id.textTotalCoin);
        noResultsText = rootView.findViewById(R.id.noResultsText);


        valueCuratorYoutube = rootView.findViewById(R.id.valueCuratorYoutube);
        valueCuratorSpotify = rootView.findViewById(R.id.valueCuratorSpotify);
        textPriceCurator = rootView.findViewById(R.id.textPriceCurator);

        cardview_social1 = rootView.findViewById(R.id.cardview_social1);
        cardview_social2 = rootView.findViewById(R.id.cardview_social2);

        btn_pin = rootView.findViewById(R.id.btn_pin);
        btn_submit = rootView.findViewById(R.id.btn_submit);
        circularLoading = rootView.findViewById(R.id.circularLoading);
        layoutTotalCoin = rootView.findViewById(R.id.layoutTotalCoin);

        cardview_social1.setElevation(0);
        cardview_social2.setElevation(0);

        title_section = rootView.findViewById(R.id.title_section);
        title_section.setText("Promotion");

        // The spinner is shown only while no profiles are held, so a recreated view with data
        // already loaded starts without it.
        if (arrayListPromotion != null && arrayListPromotion.size() == 0) {
            circularLoading.setVisibility(View.VISIBLE);
        }


        if (InitialActivity.sActivity != null) {
            title_section.setTypeface(InitialActivity.sActivity.getTypoAll().getSfProTextBold());
        }

        initTotalCoins();

        initClickListener();

        // Influencers and curators cannot submit deals, so the bottom button row is hidden but
        // still takes its space.
        if (Utils.checkIfUserIsInfluencerOrCurator()) {
            layout_button_bot.setVisibility(View.INVISIBLE);
        }

        // In single-profile mode the filter icon is hidden and the coin counter is pinned to the
        // right edge instead.
        if (checkIfSingleIF()) {
            filterImage.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutTotalCoin.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutTotalCoin.setLayoutParams(layoutParams);
        }


        viewPager = rootView.findViewById(R.id.pager);
        // Created now but attached to the pager only in setHeightLayout, once the available height
        // is known.
        pagerAdapter = new PromotionAdapter(this);


        layout_ifInfo.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Records the info block height, then the listener removes itself so this
                        // measurement is taken only once.
                        layoutInfosHeight[0] = layout_ifInfo.getHeight();
                        setHeightLayout(layoutContentHeight[0], layoutInfosHeight[0]);
                        layout_ifInfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }
                });

        layoutContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Records the content area height and retries setHeightLayout with
                        // whatever info height is already known.
                        layoutContentHeight[0] = layoutContent.getHeight();
                        setHeightLayout(layoutContentHeight[0], layoutInfosHeight[0]);
                        layout_ifInfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }
                });


        viewPager.registerOnPageChangeCallback(
                new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);

                        // Assumes the adapter never reports more pages than arrayListPromotion
                        // holds.
                        currentIF = arrayListPromotion.get(position);

                        setTextTrack(currentIF);
                        initSocialSection(currentIF);

                        // Load the next page when the user is five items from the end
                        if (!checkIfSingleIF() && !isStopPaginPromotion() && arrayListPromotion.size() > 5 && position == arrayListPromotion.size() - 5) {
                            // Fires only at exactly size minus five and when more than five
                            // profiles are loaded, e.g. with 20 profiles selecting index 15
                            // requests the next batch at offset 20. The false argument marks a
                            // paging request, unlike the true used by queryDataWithFilter.
                            promotionAPI.selectPromotionDataMethod(fragmentPromotion, arrayListPromotion.size(), false);
                        }
                    }
                });


        // Starts the one-shot initial load, either from the single profile or through
        // PromotionAPI.
        initPromotionData();

        return rootView;
    }

    /**
     * True when the fragment was opened for one specific profile.
     */
    private boolean checkIfSingleIF() {
        if (singleInfluencerProfile != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing while the list is empty. Guests get the FAV popup, influencers and curators get
     * no action, and other users open the submit screen with the current profile in the bundle.
     */
    private void openFragmentSubmit() {
        if (arrayListPromotion != null && arrayListPromotion.size() != 0) {
            if (ParseUser.getCurrentUser() == null) {
                EventBus.getDefault().post(new EventBusPopUp("FAV"));
            } else if (Utils.checkIfUserIsInfluencerOrCurator()) {

            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("promotionCurrentIF", currentIF);
                EventBus.getDefault().post(new EventBusChangeFragment("PROMOTIONSUBMIT", bundle));
            }
        }
    }

    private void initClickListener() {

        if (Utils.checkIfUserIsInfluencerOrCurator()) {
            // Influencers and curators lose the tappable backgrounds, matching openFragmentSubmit,
            // which ignores their taps.
            layoutTotal1.setBackground(null);
            layoutTotal2.setBackground(null);
            layoutPriceCurator.setBackground(null);
        }

        // The two totals, the curator price and the submit button all lead to the same
        // openFragmentSubmit checks.
        layoutTotal1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentSubmit();
            }
        });


        layoutTotal2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentSubmit();
            }
        });

        layoutPriceCurator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentSubmit();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentSubmit();
            }
        });

        // Opens the wallet screen without any login or role check.
        layoutTotalCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventBusChangeFragment("PROMOTIONWALLET"));
            }
        });

        layoutSocial1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each social view passes the name of a URL field stored on the profile's
                // promotionUserConfiguration.
                openLinkSocial("urlInstagram");
            }
        });

        layoutSocial2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinkSocial("urlTiktok");
            }
        });

        layout_curator_spotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinkSocial("urlSpotify");
            }
        });

        layout_curator_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinkSocial("urlYoutube");
            }
        });


        layout_curator_webLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinkSocial("urlWeblink");
            }
        });

        filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new filter sheet is built on each tap and given this fragment.
                displayOpacity = true;

                fragmentBottomSheetModal = new FragmentPromotionFilter(fragmentPromotion);

                fragmentBottomSheetModal.show(InitialActivity.sActivity.getSupportFragmentManager(), "qs");
            }
        });

        btn_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrayListPromotion != null && arrayListPromotion.size() != 0) {
                    if (ParseUser.getCurrentUser() == null) {
                        EventBus.getDefault().post(new EventBusPopUp("FAV"));
                    } else {
                        // The label is set from the pinned state read before
                        // pinInfluencerPromotion runs, e.g. a pinned profile shows PIN right after
                        // the tap.
                        tooglePinText(!userAPI.influencerIsPinned(currentIF));
                        userAPI.pinInfluencerPromotion(currentIF);
                    }
                }
            }
        });
    }


    /**
     * Fetches the profile if needed, then reads the URL from currentIF at callback time rather
     * than from the returned object. A link opens only when both the configuration and the field
     * are non-null; the exception is not inspected.
     */
    private void openLinkSocial(String urlParse) {

        if (currentIF != null) {
            currentIF.fetchIfNeededInBackground(
                    new GetCallback<ParseObject>() {
                        public void done(ParseObject object, ParseException e) {
                            if (currentIF.getParseObject("promotionUserConfiguration") != null && currentIF.getParseObject("promotionUserConfiguration").getString(urlParse) != null) {
                                Utils.openLink(rootView.getContext(), currentIF.getParseObject("promotionUserConfiguration").getString(urlParse));
                            }
                        }
                    });
        }
    }


    /**
     * A true argument shows UNPIN, false shows PIN.
     */
    private void tooglePinText(boolean isPinned) {
        if (isPinned) {
            btn_pin.setText("UNPIN");
        } else {
            btn_pin.setText("PIN");
        }
    }



    public Map<String, String> getMapFilter() {
        return mapFilter;
    }

    /**
     * The pin label is set immediately; the rest waits for the configuration fetch. The name comes
     * from the profile, while location and categories come from the configuration. At most two
     * categories are shown, e.g. Pop, Rock and Jazz give "Pop / Rock". If the fetch yields no
     * object, the previous profile's text stays on screen.
     */
    private void setTextTrack(ParseObject promotionData) {
        if (promotionData != null && promotionData.getParseObject("promotionUserConfiguration") != null) {

            tooglePinText(userAPI.influencerIsPinned(promotionData));

            promotionData.getParseObject("promotionUserConfiguration").fetchIfNeededInBackground(
                    new GetCallback<ParseObject>() {
                        public void done(ParseObject object, ParseException e) {
                            if (object != null) {

                                if (UiUtils.checkIfStringNotNull(promotionData.getString("publicName"))) {
                                    ifName.setText(promotionData.getString("publicName"));
                                } else {
                                    ifName.setText("");
                                }

                                if (UiUtils.checkIfStringNotNull(object.getString("location"))) {
                                    layout_location.setVisibility(View.VISIBLE);
                                    ifLocation.setText(object.getString("location"));
                                } else {
                                    layout_location.setVisibility(View.INVISIBLE);
                                }

                                if (object.getList("category") != null && object.getList("category").size() != 0) {
                                    ifSpecs.setVisibility(View.VISIBLE);

                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append(object.getList("category").get(0));
                                    if (object.getList("category").size() > 1) {
                                        stringBuilder.append(" / ");
                                        stringBuilder.append(object.getList("category").get(1));
                                    }
                                    ifSpecs.setText(stringBuilder);
                                } else {
                                    ifSpecs.setVisibility(View.INVISIBLE);
                                }

                                // Only influencer profiles get the Instagram and TikTok icons and
                                // follower counts, shortened by Utils.withSuffix.
                                if (promotionData.getBoolean("isInfluencer")) {
                                    imageSocial1.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.ic_promotion_instagram));
                                    imageSocial2.setImageDrawable(AppCompatResources.getDrawable(InitialActivity.sActivity, R.drawable.ic_promotion_tiktok));

                                    if (object.getNumber("instagramSubscriber") != null)
                                        valueSocial1.setText(Utils.withSuffix(object.getNumber("instagramSubscriber").longValue()));

                                    if (object.getNumber("tiktokSubscriber") != null)
                                        valueSocial2.setText(Utils.withSuffix(object.getNumber("tiktokSubscriber").longValue()));
                                } else {
                                    promotionData.getBoolean("isCurator");
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Writes coin prices for the Instagram slots. A single type always goes to textPrice2, while
     * story_reel puts the story price in textPrice2 and the reel price in textPrice1. A null or
     * empty type does nothing.
     */
    private void displayDataInstagram(ParseObject promotionData, String typeData) {
        if (typeData != null && !typeData.equals("")) {
            if (typeData.equals("story")) {
                if (promotionData.getNumber("priceStoryInstagram") != null)
                    textPrice2.setText(Utils.convetDollarsToSbCoin(promotionData.getNumber("priceStoryInstagram").doubleValue()));
            } else if (typeData.equals("reel")) {
                if (promotionData.getNumber("priceReelInstagram") != null)
                    textPrice2.setText(Utils.convetDollarsToSbCoin(promotionData.getNumber("priceReelInstagram").doubleValue()));
            } else if (typeData.equals("story_reel")) {
                if (promotionData.getNumber("priceStoryInstagram") != null)
                    textPrice2.setText(Utils.convetDollarsToSbCoin(promotionData.getNumber("priceStoryInstagram").doubleValue()));
                if (promotionData.getNumber("priceReelInstagram") != null)
                    textPrice1.setText(Utils.convetDollarsToSbCoin(promotionData.getNumber("priceReelInstagram").doubleValue()));
            }
        }
    }

    /**
     * Uses fetchInBackground rather than fetchIfNeeded, so the configuration is reloaded on each
     * page change. Influencer and curator branches both run when both flags are set, and the
     * curator branch runs second, so its visibility settings win.
     */
    private void initSocialSection(ParseObject promotionData) {
        if (promotionData != null && promotionData.getParseObject("promotionUserConfiguration") != null) {
            promotionData.getParseObject("promotionUserConfiguration").fetchInBackground(
                    new GetCallback<ParseObject>() {
                        public void done(ParseObject object, ParseException e) {
                            if (object != null) {

                                if (promotionData.getBoolean("isInfluencer")) {
                                    layout_social1Curator.setVisibility(View.GONE);
                                    layoutPriceCurator.setVisibility(View.GONE);

                                    if (object.getBoolean("enableInstagram")) {
                                        layout_social1IF.setVisibility(View.VISIBLE);
                                        cardview_social1.setVisibility(View.VISIBLE);
                                        // checkIfPriceNull is true for a non-null, non-zero price.
                                        // Both prices fill both slots; only one shows in slot 2;
                                        // neither hides both slots.
                                        if (checkIfPriceNull(object.getNumber("priceStoryInstagram")) && checkIfPriceNull(object.getNumber("priceReelInstagram"))) {
                                            layoutPrice1.setVisibility(View.VISIBLE);
                                            layoutPrice2.setVisibility(View.VISIBLE);
                                            displayDataInstagram(object, "story_reel");

                                        } else {
                                            layoutPrice1.setVisibility(View.INVISIBLE);
                                            layoutPrice2.setVisibility(View.VISIBLE);
                                            if (checkIfPriceNull(object.getNumber("priceStoryInstagram"))) {
                                                displayDataInstagram(object, "story");

                                            } else if (checkIfPriceNull(object.getNumber("priceReelInstagram"))) {
                                                displayDataInstagram(object, "reel");

                                            } else {
                                                layoutPrice2.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    } else {
                                        cardview_social1.setVisibility(View.INVISIBLE);
                                        layout_social1IF.setVisibility(View.INVISIBLE);
                                    }

                                    // When TikTok is disabled only the card is hidden;
                                    // layout_social2IF keeps its current visibility.
                                    if (object.getBoolean("enableTikTok")) {
                                        cardview_social2.setVisibility(View.VISIBLE);
                                        layout_social2IF.setVisibility(View.VISIBLE);
                                        setDataLayoutSocial2(object.getNumber("priceTiktok"));

                                    } else {
                                        cardview_social2.setVisibility(View.INVISIBLE);
                                    }

                                }

                                // Curators reuse both cards for Spotify, YouTube and web link
                                // rows, with a single feedback price.
                                if (promotionData.getBoolean("isCurator")) {
                                    layout_social1IF.setVisibility(View.GONE);
                                    layout_social2IF.setVisibility(View.GONE);

                                    cardview_social1.setVisibility(View.VISIBLE);
                                    cardview_social2.setVisibility(View.VISIBLE);

                                    layout_social1Curator.setVisibility(View.VISIBLE);
                                    layoutPriceCurator.setVisibility(View.VISIBLE);

                                    if (object.getBoolean("enableSpotify")) {
                                        layout_curator_spotify.setVisibility(View.VISIBLE);
                                        if(object.getNumber("spotifySubscriber") != null) {
                                            valueCuratorSpotify.setText(Utils.withSuffix(object.getNumber("spotifySubscriber").longValue()));
                                        }
                                    } else {
                                        layout_curator_spotify.setVisibility(View.GONE);
                                    }

                                    if (object.getBoolean("enableYoutube")) {
                                        layout_curator_youtube.setVisibility(View.VISIBLE);
                                        if(object.getNumber("youtubeSubscriber") != null) {
                                            valueCuratorYoutube.setText(Utils.withSuffix(object.getNumber("youtubeSubscriber").longValue()));
                                        }
                                    } else {
                                        layout_curator_youtube.setVisibility(View.GONE);
                                    }

                                    if (object.getBoolean("enableWeblink")) {
                                            layout_curator_webLink.setVisibility(View.VISIBLE);
                                    } else {
                                            layout_curator_webLink.setVisibility(View.GONE);
                                    }

                                    // A missing price clears the text so the previous profile's
                                    // value does not linger.
                                    if (object.getNumber("priceFeedbackCurator") != null) {
                                        textPriceCurator.setText(Utils.convetDollarsToSbCoin(object.getNumber("priceFeedbackCurator").doubleValue()));
                                    } else {
                                        textPriceCurator.setText("");
                                    }

                                }

                                // Tour target: an influencer with Instagram points at the first
                                // icon, any other non-curator at the second icon, and curators get
                                // no tour from here. The tour itself is still gated by the
                                // first-boot flag and the user's role.
                                if (promotionData.getBoolean("isInfluencer") && object.getBoolean("enableInstagram")) {
                                    showSequenceArtist(imageSocial1);
                                } else if (!promotionData.getBoolean("isCurator")) {
                                    showSequenceArtist(imageSocial2);
                                }

                            }
                        }
                    });
        }
    }


    /**
     * LAYOUT SOCIAL
     */

    private void setDataLayoutSocial2(Number price) {
        // The fourth price slot is shown only for a non-null, non-zero price.
        cardview_social2.setVisibility(View.VISIBLE);


        if (checkIfPriceNull(price)) {
            layoutPrice4.setVisibility(View.VISIBLE);
            textPrice4.setText(Utils.convetDollarsToSbCoin(price.doubleValue()));
        } else {
            layoutPrice4.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Does nothing until both heights are known. If the screen width minus the 20 margin exceeds
     * the free height, the extra is split into an image margin; otherwise the info block shrinks.
     * Example: width 1080 and margin 55 against free height 900 give 55 + 125 / 2 = 117. A width
     * of 1080 in 1800 of content instead shrinks the info block to 775.
     */
    private void setHeightLayout(int layoutContentHeight, int layoutInfosHeight) {
        if (layoutContentHeight != 0 && layoutInfosHeight != 0) {
            Display display = InitialActivity.sActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int spaceMargin = convertToDp(20);
            if (heightAvailableForPager == 0) {
                heightAvailableForPager = layoutContentHeight - layoutInfosHeight;
            }

            if (width - spaceMargin > heightAvailableForPager) {
                marginAddToImage = spaceMargin + ((width - spaceMargin - heightAvailableForPager) / 2);
            } else {
                layout_ifInfo.getLayoutParams().height = layoutContentHeight - (width - spaceMargin);
                layout_ifInfo.requestLayout();
            }
            layout_ifInfo.setVisibility(View.VISIBLE);
            // Attaching the adapter here ties the first page rendering to a completed measurement.
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Lets the data-loading code show or hide this fragment's spinner.
     */
    public CircularProgressIndicator getCircularLoading() {
        return circularLoading;
    }

    /**
     * One-shot. A single profile is appended directly and announced as an inserted range;
     * otherwise PromotionAPI is asked for a batch starting at the current list size, which is 0 on
     * the first load.
     */
    private void initPromotionData() {
        if (promotionDataInit) {
            promotionDataInit = false;
            if (singleInfluencerProfile != null) {
                circularLoading.setVisibility(View.GONE);
                arrayListPromotion.add(singleInfluencerProfile);
                pagerAdapter.notifyItemRangeInserted(0, arrayListPromotion.size());
            } else {
                promotionAPI.selectPromotionDataMethod(this, arrayListPromotion.size(), false);
            }
        }
    }

    /**
     * True shows the content and hides the spinner; false does the reverse, using INVISIBLE so the
     * content keeps its measured size.
     */
    public void loadingData(boolean changeLayout) {
        if (changeLayout) {
            circularLoading.setVisibility(View.GONE);
            layoutContent.setVisibility(View.VISIBLE);
        } else {
            circularLoading.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Influencers and curators never see a balance, and guests see 0. For a logged-in user the
     * account is refetched, then totalCoins is read from the current user again, which may have
     * changed meanwhile; a missing value shows 0.
     */
    private void initTotalCoins() {
        if (Utils.checkIfUserIsInfluencerOrCurator()) {
            layoutTotalCoin.setVisibility(View.GONE);
        } else if (ParseUser.getCurrentUser() == null) {
            textTotalCoin.setText("0");
        } else if (ParseUser.getCurrentUser() != null) {
            ParseUser user = ParseUser.getCurrentUser();
            user.fetchInBackground(
                    new GetCallback<ParseObject>() {
                        public void done(ParseObject object, ParseException e) {
                            if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getNumber("totalCoins") != null) {
                                textTotalCoin.setText(ParseUser.getCurrentUser().getNumber("totalCoins").toString());
                            } else {
                                textTotalCoin.setText("0");
                            }
                        }
                    });
        }

    }


    /**
     * Returns true only for a non-null value whose int part is non-zero, so 0.5 truncates to 0 and
     * counts as no price.
     */
    private boolean checkIfPriceNull(Number number) {
        if (number == null || number.intValue() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Multiplies by the display density and truncates, e.g. 20 at density 2.75 gives 55.
     */
    public int convertToDp(int dp) {
        return (int) (dp * InitialActivity.sActivity.getResources().getDisplayMetrics().density);
    }


    /**
     * refreshDisplay replaces the adapter, so a reference taken earlier points to the old one.
     */
    public FragmentStateAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Returns the live list the pager reads by position, not a copy.
     */
    public ArrayList<ParseObject> getArrayListPromotion() {
        return arrayListPromotion;
    }

    public int getMarginAddToImage() {
        return marginAddToImage;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Resets paging and the taken blocks, then requests a fresh filtered batch at offset 0 with
     * the filter flag true.
     */
    public void queryDataWithFilter() {
        stopPaginPromotion = false;
        listBlockAlreadyTaken.clear();
        promotionAPI.selectPromotionDataMethod(fragmentPromotion, 0, true);
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    /**
     * Builds a new adapter so the pager rebinds to the current list. With data, pager at 0 fills
     * the details directly; otherwise setCurrentItem(0) triggers the page callback. An empty list
     * shows the no-results views, and both cases end by hiding the spinner.
     */
    public void refreshDisplay() {
        if (viewPager != null) {
            pagerAdapter = new PromotionAdapter(fragmentPromotion);
            viewPager.setAdapter(pagerAdapter);
            if (arrayListPromotion != null && arrayListPromotion.size() != 0) {
                noData.setVisibility(View.GONE);
                noResultsText.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                layout_ifInfo.setVisibility(View.VISIBLE);

                if (viewPager.getCurrentItem() == 0) {

                    if (arrayListPromotion != null && arrayListPromotion.size() != 0) {
                        currentIF = arrayListPromotion.get(0);
                        setTextTrack(currentIF);
                        initSocialSection(currentIF);
                    }

                } else {
                    viewPager.setCurrentItem(0);
                }
            } else {
                viewPager.setVisibility(View.GONE);
                layout_ifInfo.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
                noResultsText.setVisibility(View.VISIBLE);
            }
            loadingData(true);

        }
    }


    public ArrayList<String> getArrayFilterTagsCategory() {
        return arrayFilterTagsCategory;
    }

    /**
     * Replaces the list reference rather than copying into the existing list.
     */
    public void setArrayFilterTagsCategory(ArrayList<String> arrayFilterTagsCategory) {
        this.arrayFilterTagsCategory = arrayFilterTagsCategory;
    }
}
