/*
 * Shows a list of Parse objects as tiles in a RecyclerView and pages in more as the user nears the
 * end. When a bound row is among the last four, onBindViewHolder starts one load task, choosing
 * FragmentMostFollowed.LoadMoreFavUser or FragmentFavorite.LoadMoreFav from the fragment currently
 * in the container. That task appends to the shared list and notifies the adapter. The request and
 * requestSize fields keep a second load from starting until the list has grown, and the static
 * stop flags halt paging per screen.
 */
package obvino.fr.app.gr.aum.composants.favorite;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.AppAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.mozaic.AdapterAppTuile;
import obvino.fr.app.gr.aum.composants.profil.ui.FragmentMostFollowed;
import obvino.fr.app.gr.aum.di.app.MyApplication;

public class AdapterFavorite extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * True while a load is pending. It is cleared only once the list is seen to have grown past
     * requestSize, so a load that adds nothing leaves it true and no further load starts from this
     * adapter.
     */
    public Boolean request = false;
    private int requestSize = 0;
    /**
     * Static flags shared by every instance and by the load tasks; while one is true, paging for
     * its screen does not start.
     */
    public static Boolean stopPagginFavUser = false;
    public static Boolean stopPagginFav = false;
    private LayoutInflater mInflater;
    private ArrayList<ParseObject> mapps;
    private FragmentMostFollowed.LoadMoreFavUser loadMoreFavUser;  // load more app
    private FragmentFavorite.LoadMoreFav loadMoreFav;  // load more app
    private AppAPI mappAPI;
    private ParseUser user;

    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE); // name du fichier de shared ===> mSETTING object


    /**
     * mapps is kept by reference, so items that the load tasks append to that same list show up
     * here after notifyDataSetChanged. If context is null no inflater is made, and creating a view
     * holder would then fail.
     */
    public AdapterFavorite(Context context, ArrayList<ParseObject> mapps, ParseUser user) {
        this.mapps = mapps;
        mappAPI = new AppAPI();
        this.user = user;
        if (context != null) {
            this.mInflater = LayoutInflater.from(context);
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            final View view = mInflater.inflate(R.layout.adapter_app_tuile_layout, parent, false);
            return new AdapterAppTuile.ViewHolder(view);
        } else {
            final View view = mInflater.inflate(R.layout.header_adapter_tuile, parent, false);
            return new AdapterAppTuile.HeadHolder(view);
        }
    }


    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AdapterAppTuile.ViewHolder) {
            AdapterAppTuile.ViewHolder holderambiant = (AdapterAppTuile.ViewHolder) holder;

            // Triggers on the last four positions: with 20 items, positions 17 to 19 qualify (17 +
            // 4 = 21 > 20) while 16 does not (16 + 4 = 20).
            if (position + 4 > mapps.size()) {  // pour charger les prochains items

                if (request && mapps.size() > requestSize) {
                    request = false;
                }

                if (!request) {
                    // Records the size at request time so the check above can tell when the
                    // results have arrived.
                    requestSize = mapps.size();

                    // The same adapter serves both screens, so the fragment shown in the container
                    // decides which task and which stop flag apply.
                    Fragment currentFragment = InitialActivity.sActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (currentFragment instanceof FragmentMostFollowed) {
                        if (!stopPagginFavUser) {
                            loadMoreFavUser = new FragmentMostFollowed.LoadMoreFavUser(user);
                            loadMoreFavUser.execute();
                            request = true;
                        }

                    } else {
                        if (!stopPagginFav) {
                            loadMoreFav = new FragmentFavorite.LoadMoreFav();
                            loadMoreFav.execute();
                            request = true;
                        }

                    }

                }
            }

            holderambiant.display(mapps.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mapps.size();
    }

}
