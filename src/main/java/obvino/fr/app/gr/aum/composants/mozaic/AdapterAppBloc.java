/*
 * Binds a list of Parse objects to rows inflated from adapter_bloc_layout, one BlocHolder per row,
 * handing the object at each position to BlocHolder.display.
 */
package obvino.fr.app.gr.aum.composants.mozaic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;

import java.util.List;

import obvino.fr.app.gr.aum.R;

public class AdapterAppBloc extends RecyclerView.Adapter<BlocHolder> {
    List<ParseObject> mListBlock;

    /**
     * Keeps the caller's list reference, so later changes to that list show up only after the
     * caller notifies the adapter.
     */
    public AdapterAppBloc(List<ParseObject> listsong) {
        mListBlock = listsong;
    }

    @Override
    public BlocHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_bloc_layout,
                parent,
                false);
        return new BlocHolder(v);
    }

    @Override
    public void onBindViewHolder(BlocHolder videoHolder, int i) {
        videoHolder.display(mListBlock.get(i));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        if (mListBlock==null){
            return 0;
        }
        return mListBlock.size();
    }
}
