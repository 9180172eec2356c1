/*
 * Shows the managed app's statistics screen: reach, most-viewed and most-followed counts read from
 * InitialActivity.appManaged, plus a chorus view count, each shortened with format. onCreateView
 * looks up and styles the views and wires a share button that opens a plain-text send chooser. On
 * each resume it stores "Statistiques" as the current section title and posts a toolbar event
 * carrying true and a list holding "TITLE".
 */
package obvino.fr.app.gr.aum.composants.statistiques;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.eventbus.EventBusToolbarTop;

public class FragmentStatistiques extends Fragment {
    private TextView mTitleView;
    private TextView mNbView;
    private TextView mTitleFollower;
    private TextView mNbFollower;
    private TextView mNbReach;
    private TextView mTitleReach;
    private TextView mNbChorusView;
    private TextView mTitleChorusView;
    private TextView labelShare;

    private ImageView btnHelp;
    private ImageView share;

    private ViewGroup rootView;

    /**
     * Thresholds for format, keyed by the smallest value each suffix applies to; a TreeMap lets
     * floorEntry find the largest threshold not above a value.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();
    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
    }
    /**
     * Shown in the chorus views field; it starts at 0 and nothing in this class changes it, so
     * that field reads "0".
     */
    private  int cptChorus = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.statistiques, container, false);
        Typeface edittf              = Typeface.createFromAsset(MyApplication.sContext.getAssets(),"fonts/sf-pro-text-regular.ttf");


        btnHelp = (ImageView) rootView.findViewById(R.id.helpManager);
        share = (ImageView) rootView.findViewById(R.id.shareStage);
        mTitleView = (TextView) rootView.findViewById(R.id.title_view);
        mNbView = (TextView) rootView.findViewById(R.id.nb_view);
        mTitleFollower = (TextView) rootView.findViewById(R.id.title_follower);
        mNbFollower = (TextView) rootView.findViewById(R.id.nb_follower);
        mNbReach = (TextView) rootView.findViewById(R.id.nb_reach);
        mTitleReach = (TextView) rootView.findViewById(R.id.title_Reach);
        mNbChorusView = (TextView) rootView.findViewById(R.id.nb_chorus_views);
        mTitleChorusView = (TextView) rootView.findViewById(R.id.title_chorus_views);
        labelShare = (TextView) rootView.findViewById(R.id.labelShare);


        mTitleView.setTypeface(edittf);
        mTitleFollower.setTypeface(edittf);
        mTitleReach.setTypeface(edittf);
        mTitleChorusView.setTypeface(edittf);
        labelShare.setTypeface(edittf);

        // Each count is written only when appManaged has that number; otherwise its text view
        // keeps the layout's text.
        if(InitialActivity.appManaged.getNumber("ReachPosts") != null){
            mNbReach.setText(String.valueOf(format(InitialActivity.appManaged.getNumber("ReachPosts").longValue())));
        }
        if(InitialActivity.appManaged.getNumber("MostViewed") != null){
            mNbView.setText(String.valueOf(format(InitialActivity.appManaged.getNumber("MostViewed").longValue())));
        }
        if(InitialActivity.appManaged.getNumber("MostFollowed") != null){
            mNbFollower.setText(String.valueOf(format(InitialActivity.appManaged.getNumber("MostFollowed").longValue())));
        }
        mNbChorusView.setText(String.valueOf(format(cptChorus)));



        btnHelp.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {


            }
        });
        share.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent i = new Intent();
                // The chooser opens only when appManaged is set; the intent carries just the send
                // action and the text/plain type.
                if(InitialActivity.appManaged != null){
                    i.setAction(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    startActivity(Intent.createChooser(i, "Share"));
                }

            }
        });
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<String> mArrayOfValues = new ArrayList();
        mArrayOfValues.add("TITLE");
        // The section title is stored in the shared static before the toolbar event is posted.
        InitialActivity.titleSection = "Statistiques";
        EventBus.getDefault().post(new EventBusToolbarTop(true,mArrayOfValues));
    }

    /**
     * Shortens a count with a k, M or G suffix and at most one decimal. Traced: 1234 uses the
     * 1000/k entry, truncated is 1234/100 = 12, and 1.2 differs from 1, giving "1.2k". 123456
     * gives truncated 1234, not below 100, so "123k". 2000 gives 20, where 2.0 equals 2, so "2k".
     */
    public static String format(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);
        // Negatives are formatted by magnitude with a leading minus, so -1234 becomes "-1.2k".
        if (value < 0) return "-" + format(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // Never null here, because value is at least 1000 and 1000 is the smallest key; a billion
        // and above all use G.
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal shows only when the scaled number is under 10 units and its tenth digit is
        // non-zero; 15000 gives truncated 150, so "15k" with no decimal.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

}
