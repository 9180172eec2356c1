package obvino.fr.app.gr.aum.composants.promotion.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.parse.ParseObject;

import obvino.fr.app.gr.aum.composants.promotion.FragmentPromotion;
import obvino.fr.app.gr.aum.composants.promotion.FragmentPromotionItem;

/**
 * Hosts one FragmentPromotionItem page per promotion in the host fragment's list.
 */
public class PromotionAdapter extends FragmentStateAdapter {

    private FragmentPromotion fragmentPromotion;

    public PromotionAdapter(@NonNull FragmentPromotion fragment) {
        super(fragment);
        this.fragmentPromotion = fragment;
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        // Return a NEW fragment instance for the page you are traveling to
        return FragmentPromotionItem.newInstance(fragmentPromotion.getArrayListPromotion().get(position), fragmentPromotion);
    }

    @Override
    public int getItemCount() {
        // The page count follows the list size, so the list must not change without the adapter
        // being notified.
        return fragmentPromotion.getArrayListPromotion().size();
    }
}
