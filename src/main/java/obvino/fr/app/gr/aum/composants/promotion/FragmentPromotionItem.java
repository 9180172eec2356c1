/*
 * Shows one promotion as a card image inside a pager-style item. The promotion's ParseObject
 * arrives through the arguments bundle, and its "imgUser" file URL is loaded with Picasso. A
 * successful load hides the info card and shows the gradient overlay. A static reference to the
 * FragmentPromotion container is shared by every item and supplies a horizontal margin for the
 * card.
 */
package obvino.fr.app.gr.aum.composants.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.parse.ParseObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import obvino.fr.app.gr.aum.R;

public class FragmentPromotionItem extends Fragment {
    /**
     * Set by the two-argument constructor, then overwritten in onCreateView from the arguments
     * bundle whenever arguments exist.
     */
    private ParseObject promotionData;
    private String from;

    private ImageView trackImage;
    private MaterialCardView filterInfos;
    private CardView cardView;

    private ViewGroup rootView;
    private RelativeLayout layout_opacity;

    private LinearLayout highlight_layout;
    /**
     * Static, so all items share whichever container was passed last to the constructor or
     * newInstance; onCreateView reads it for the card margin.
     */
    public static FragmentPromotion fragmentPromotion;

    /**
     * Android calls this no-argument constructor when it recreates the fragment, so any data must
     * come back through the arguments bundle.
     */
    public FragmentPromotionItem() {
        from = null;
    }

    /**
     * Stores the data both in the field and in the arguments, so it survives recreation through
     * the bundle.
     */
    public FragmentPromotionItem(ParseObject promotionData, FragmentPromotion fragmentPromotion) {
        this.promotionData = promotionData;
        Bundle args = new Bundle();
        args.putParcelable("promotionData", promotionData);
        setArguments(args);
        FragmentPromotionItem.fragmentPromotion = fragmentPromotion;

    }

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

    /**
     * Builds through the no-argument constructor, so the promotion lives only in the arguments; it
     * also replaces the shared static container reference.
     */
    public static FragmentPromotionItem newInstance(ParseObject promotionData, FragmentPromotion fragmentPromotion) {
        FragmentPromotionItem fragment = new FragmentPromotionItem();
        Bundle args = new Bundle();
        args.putParcelable("promotionData", promotionData);
        FragmentPromotionItem.fragmentPromotion = fragmentPromotion;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_discovery_player, container, false);

        trackImage = rootView.findViewById(R.id.trackImage);
        filterInfos = (MaterialCardView) rootView.findViewById(R.id.filterInfos);
        layout_opacity = (RelativeLayout) rootView.findViewById(R.id.layout_opacity);
        cardView = (CardView) rootView.findViewById(R.id.cardView);

        // The overlay is set fully opaque here, and the image callback below only toggles its
        // visibility.
        layout_opacity.setBackgroundResource(R.drawable.background_gradient);
        layout_opacity.setAlpha(1.0f);
        // A margin of zero keeps the layout's own params. Otherwise the card gets fresh
        // full-width, wrap-height params with equal left and right margins in pixels; for example,
        // 24 leaves 24 px on each side.
        if (fragmentPromotion != null && fragmentPromotion.getMarginAddToImage() != 0) {
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // The cast below holds because RelativeLayout.LayoutParams extends MarginLayoutParams.
            cardView.setLayoutParams(params);
            (
                    (ViewGroup.MarginLayoutParams)
                            cardView.getLayoutParams()
            ).setMargins(fragmentPromotion.getMarginAddToImage(), 0, fragmentPromotion.getMarginAddToImage(), 0);
            cardView.requestLayout();
        }

        if (getArguments() != null) {
            promotionData = getArguments().getParcelable("promotionData");
        }
        // With no promotion or no image file, nothing is loaded and the views keep their layout
        // state.
        if (promotionData != null && promotionData.getParseFile("imgUser") != null) {
            Picasso.get()
                    .load(promotionData.getParseFile("imgUser").getUrl())
                    .into(trackImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The onError branch leaves both views unchanged, so on failure the
                            // info card stays visible.
                            filterInfos.setVisibility(View.GONE);
                            layout_opacity.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }
        return rootView;
    }
}
