/*
 * Runs the onboarding tutorial over the three items built in onCreate. onCreateView binds the
 * views, shows the current item in the switchers and sets up the adapter, indicator, fonts and
 * fade animations. A page-change callback drives everything while the user swipes. Scroll offsets
 * move the indicator and seek a color animation that paints the pager background. Each selected
 * page updates the switchers and shows the bottom button only on the last page, and that button
 * replaces this fragment with FragmentNewLogSign on the back stack.
 */
package obvino.fr.app.gr.aum.composants.onBoarding.newonboarding.tutorial;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.zhpan.indicator.IndicatorView;
import com.zhpan.indicator.option.IndicatorOptions;

import java.util.ArrayList;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.composants.onBoarding.newonboarding.FragmentNewLogSign;
import obvino.fr.app.gr.aum.di.app.MyApplication;

import timber.log.Timber;

/**
 * Tutoriel d'onboarding (slider sur fond dégradé qui transitionne au
 * scroll) — 3 pages fournies par {@link #initArrayData()}.
 *
 * <p>La position de page pilote l'indicateur {@link #indicatorView}, l'icône
 * et les textes via {@link ImageSwitcher}/{@link TextSwitcher} et
 * l'animation de fond via {@link ValueAnimator}.
 *
 * <p>{@link #btnBottom} n'est visible que sur la dernière page et ouvre
 * {@link FragmentNewLogSign} (écran de connexion/création de compte).
 */
public class FragmentTutoOnboarding extends Fragment {

    private ViewGroup rootView;

    private IndicatorView indicatorView;

    private FragmentStateAdapter pagerAdapter;

    private ViewPager2 viewPager;
    private TextSwitcher text, textTitle;
    private TextView textTitle1, textTitle2, text1, text2;
    private MaterialButton btnBottom;
    private ImageSwitcher imageIconSwitcher;

    private ActivityLogSign activityLogSign;
    /**
     * Filled once in onCreate and read directly by the pager adapter for its count and items, so
     * it must hold the items before setAdapter runs in onCreateView.
     */
    private ArrayList<DataItemTuto> arrayDataTuto = new ArrayList<>();

    Typeface typefaceBold;
    Typeface typeface;
    Typeface typefaceSemiBold;

    public FragmentTutoOnboarding() {
        typefaceBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-bold.ttf");
        typeface = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-regular.ttf");
        typefaceSemiBold = Typeface.createFromAsset(MyApplication.sContext.getAssets(), "fonts/sf-pro-text-semibold.ttf");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept only when the host is ActivityLogSign. The bottom button's click uses it for the
        // fragment transaction, and onDetach clears it.
        if (context instanceof ActivityLogSign) {
            activityLogSign = (ActivityLogSign) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityLogSign = null;
    }

    /**
     * True until the first onPageSelected call. That call is skipped because onCreateView already
     * set the switchers with setCurrentText, which shows text without animating. Later selections
     * use setText, so the fades play.
     */
    private boolean initTextSwitcher = true;

    private void initSliderIndicator() {
        // The dot count follows the size of the item list; the slide mode and style are integer
        // options of the indicator library, and the gap between dots is 50.
        IndicatorOptions options = new IndicatorOptions();
        options.setPageSize(arrayDataTuto.size());
        options.setSlideMode(3);
        options.setIndicatorStyle(0);
        options.setCheckedColor(ActivityLogSign.activity.getResources().getColor(R.color.insta_bleu));
        options.setNormalSliderColor(ActivityLogSign.activity.getResources().getColor(R.color.green_obvino_alpha70));
        options.setSliderGap(50);
        indicatorView.setIndicatorOptions(options);
    }

    private void initSwitcher() {
        // The fade animations are in place before any setText call, and setText only runs from
        // onPageSelected, so every page change after the first fades.
        textTitle.setInAnimation(ActivityLogSign.activity, R.anim.fade_in);
        textTitle.setOutAnimation(ActivityLogSign.activity, R.anim.fade_out);

        text.setInAnimation(ActivityLogSign.activity, R.anim.fade_in);
        text.setOutAnimation(ActivityLogSign.activity, R.anim.fade_out);

        imageIconSwitcher.setInAnimation(ActivityLogSign.activity, R.anim.fade_in);
        imageIconSwitcher.setOutAnimation(ActivityLogSign.activity, R.anim.fade_out);
    }

    private void initTypeface() {
        textTitle1.setTypeface(typefaceSemiBold);
        textTitle2.setTypeface(typefaceSemiBold);

        text1.setTypeface(typeface);
        text2.setTypeface(typeface);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is filled here, before any view exists, because onCreateView reads the current
        // item and the adapter reads the list size.
        initArrayData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_onboarding_tuto, container, false);

        viewPager = rootView.findViewById(R.id.pager);

        indicatorView = rootView.findViewById(R.id.indicator_view);

        textTitle = rootView.findViewById(R.id.textTitleSwitcher);
        text = rootView.findViewById(R.id.textSwitcher);

        textTitle1 = rootView.findViewById(R.id.textTitle1);
        textTitle2 = rootView.findViewById(R.id.textTitle2);

        text1 = rootView.findViewById(R.id.text1);
        text2 = rootView.findViewById(R.id.text2);

        btnBottom = rootView.findViewById(R.id.btnBottom);
        imageIconSwitcher = rootView.findViewById(R.id.imageIconSwitcher);



        pagerAdapter = new FragmentStateAdapterTuto(this);
        viewPager.setAdapter(pagerAdapter);

        // Right after setAdapter on a fresh pager the current index is the first item, so the
        // switchers start on that item's title, text and icon.
        textTitle.setCurrentText(arrayDataTuto.get(viewPager.getCurrentItem()).getTitleSection());
        text.setCurrentText(arrayDataTuto.get(viewPager.getCurrentItem()).getText());
        imageIconSwitcher.setImageDrawable(AppCompatResources.getDrawable(ActivityLogSign.activity, arrayDataTuto.get(viewPager.getCurrentItem()).getIconTop()));

        initTypeface();

        initSliderIndicator();
        initSwitcher();

        //Prevent reload fragment
        viewPager.setOffscreenPageLimit(3);

        // set animation background

        ValueAnimator mColorAnimation =
                ValueAnimator.ofObject(new ArgbEvaluator(), ActivityLogSign.activity.getResources().getColor(R.color.insta_bleu),
                        ActivityLogSign.activity.getResources().getColor(R.color.insta_violet),
                        ActivityLogSign.activity.getResources().getColor(R.color.insta_violet_rose));


        //set duration =~ length of slider
        mColorAnimation.setDuration((long) 2.E10);
        // The animator is never started; it is only seeked from onPageScrolled, and each update
        // paints the interpolated ARGB color behind the pages. Its three colors span the 2e10 ms
        // duration, so time 0 gives the first color and the full duration gives the last.
        mColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                viewPager.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        // ViewPager2 reports scroll progress and page selections here, and these drive the
        // indicator, the background and the switchers.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                // The indicator is not bound to the pager, so it is fed on each scroll step. The
                // play time is (position + offset) × 1e10 ms: halfway from page 0 to page 1 gives
                // 0.5e10 of 2e10, a quarter of the animation, and resting on page 2 gives 2e10,
                // its end and the last color.
                indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);

                //custom progression for 3 pages/3 colors
                mColorAnimation.setCurrentPlayTime((long) ((positionOffset + position) * 1.e10f));

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The selection is forwarded to the indicator first; the rest sets the button's
                // visibility and, after the first call, the switchers.
                indicatorView.onPageSelected(position);

                //init btnBottom
                Timber.i("position " + position);

                // With three items, index 2 is the last page, so the bottom button is visible only
                // there.
                if (position != 2) {
                    Timber.i("position eeeee" + position);
                    btnBottom.setVisibility(View.GONE);
                } else {
                    btnBottom.setVisibility(View.VISIBLE);
                }


                if (!initTextSwitcher) {

                    // setText on the switchers plays the fade animations from initSwitcher, and
                    // the icon is loaded from the item's drawable resource id.
                    imageIconSwitcher.setImageDrawable(AppCompatResources.getDrawable(ActivityLogSign.activity, arrayDataTuto.get(position).getIconTop()));
                    textTitle.setText(arrayDataTuto.get(position).getTitleSection());
                    text.setText(arrayDataTuto.get(position).getText());
                } else {
                    // Skipping only clears the flag, so the page keeps the content set in
                    // onCreateView.
                    initTextSwitcher = false;
                }
            }
        });

        btnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNewLogSign fragmentChoiceLoginSignIn = new FragmentNewLogSign();
                // Replacing inside fragment_container with a back-stack entry lets Back return to
                // the tutorial. activityLogSign is the reference set in onAttach.
                activityLogSign.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.exit_to_left, R.animator.enter_from_right, R.animator.slide_out_right)
                        .replace(R.id.fragment_container, fragmentChoiceLoginSignIn).addToBackStack("transaction").commit();
            }
        });

        return rootView;
    }

    private void initArrayData() {
        // Each item takes the page image, the top icon, the title and the body text, in
        // constructor order; their order in the list is the page order.
        DataItemTuto dataTuto1 = new DataItemTuto(R.drawable.onboarding_tuto_1, R.drawable.ic_obvino_gray, "ARTIST SERVICES", "Advice, marketing, playlists.\nTake your music to the next level.");
        DataItemTuto dataTuto2 = new DataItemTuto(R.drawable.onboarding_tuto_2, R.drawable.ic_menu_distrib, "DISTRIBUTION", "Free distribution. Streaming data.\nWithdraw your money.");
        DataItemTuto dataTuto3 = new DataItemTuto(R.drawable.onboarding_tuto_3, R.drawable.icon_menu_promotion, "PROMOTION", "Reach powerful audiences.\nReal organic promotion.");


        arrayDataTuto.add(dataTuto1);
        arrayDataTuto.add(dataTuto2);
        arrayDataTuto.add(dataTuto3);


    }

    /**
     * Returns the live list and not a copy, so the adapter sees any change to it directly.
     */
    public ArrayList<DataItemTuto> getArrayDataTuto() {
        return arrayDataTuto;
    }







}
