/*
 * Search screen: submitting text looks up apps by name and hands the results to FragmentTuile.
 * Arguments decide the mode. With a bundle, the static type is "fb" and a manager hint shows;
 * without one, it is "none" with the default hint. After a submit it stores the query and result
 * list in static fields and posts EventBusRecherche. Every started subscriber, this fragment
 * included, then calls the activity's Mozaiccallback.recherche().
 */
package obvino.fr.app.gr.aum.composants.mozaic;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.AppAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeIconBottomNav;
import obvino.fr.app.gr.aum.eventbus.EventBusRecherche;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;

@SuppressWarnings("FieldCanBeLocal")
public class FragmentSearch extends Fragment {
    private RelativeLayout fond;
    private TextView textsearch;
    private EditText editsearch;
    private String key = null;
    /**
     * Static, so it keeps the mode of the last created search view.
     */
    public static Boolean searchFb = false;
    private FragmentMozaic.Mozaiccallback mozaiccallback;
    private SearchView searchview;
    private InitialActivity initialActivity;

    SharedPreferences mSettings = MyApplication.sContext.getSharedPreferences(
                "Config", 0);

    private ViewGroup rootView;

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<String> listToolbarColor = new ArrayList<>();
        // Posts an empty color list for the toolbar and selects the search tab each time the
        // screen resumes.
        EventBus.getDefault().post(new EventBusToolbarTop(true,listToolbarColor));
        EventBus.getDefault().post(new EventBusChangeIconBottomNav(R.id.menu_search));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final Bundle bundle = this.getArguments();
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search, container, false);
        fond = rootView.findViewById(R.id.fond);
        textsearch = rootView.findViewById(R.id.textsearch);
        searchview = rootView.findViewById(R.id.searchviewtoolbar);
        // The query is read from the SearchView's inner text field rather than from the listener
        // argument.
        editsearch = searchview.findViewById(R.id.search_src_text);


        mozaiccallback = (FragmentMozaic.Mozaiccallback) getActivity();

        // Any arguments bundle, with or without a "KEY" entry, switches to the "fb" mode.
        if (bundle != null) {
            key = bundle.getString("KEY",null);
            searchFb = true;
            InitialActivity.type = "fb";
            textsearch.setText(getString(R.string.defSearchNoHistoryManager));
        } else {
            InitialActivity.type = "none";
            searchFb = false;
            textsearch.setText(getString(R.string.defSearchNoHistory));
        }

        // recherche
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                AppAPI appAPI = new AppAPI();
                InitialActivity.recherche = editsearch.getText().toString();
                // getByName is called from page 0 with the current type before the event is
                // posted, so FragmentTuile.listApp is set first.
                FragmentTuile.listApp = appAPI.getByName(0, InitialActivity.recherche, InitialActivity.type);
                FragmentMozaic.titreBloc = "Results";
                // This fragment's own recherche subscriber receives the event while it is started.
                EventBus.getDefault().post(new EventBusRecherche(editsearch.getText().toString()));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void rechercheparnom(){
        mozaiccallback.recherche();
    }

    @Subscribe
    public void recherche(EventBusRecherche eventBusRecherche) {
        rechercheparnom();
    }
} // End of the class
