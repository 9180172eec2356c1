/*
 * Splash screen. It goes full-screen, starts loading music styles and playlist names, and parses
 * any deep link into public static fields. Promo links set premiumYearly and premiumMonthly, while
 * artist and profile links set stageId or profileId. It then creates InitialisationParseConfig,
 * which calls navigateToInitialPage once the remote config is saved. That method either shows an
 * update dialog or opens InitialActivity.
 */
package obvino.fr.app.gr.aum.composants.splashscreen.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.NotificationAPI;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.di.app.MyApplication;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;

public class SplashActivity extends AppCompatActivity {

    /**
     * These fields are static, so values set from a deep link stay set for the life of the
     * process. Nothing in this class resets them to false or null.
     */
    public static Boolean premiumMonthly = false;
    public static Boolean premiumYearly = false;
    public static String profileId = null;
    public static String stageId = null;


    private InitialisationParseConfig mInitialisationParseConfig;
    public InitialisationParseConfig getmInitialisationParseConfig() {
        return mInitialisationParseConfig;
    }

    //LYFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_layout);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // These flags hide the status and navigation bars and let the layout draw behind them.
        // Immersive mode keeps the bars hidden until the user swipes.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );

        //DEF DEEP LINK
        Uri data = getIntent().getData();

        //INITO MusicStyle
        StyleMusicAPI.GlobalInitMusicStyle();
        //GET LIST OF NAME PLAYLIST
        NotificationAPI.getNamePlaylist();
        // Without a data Uri, all four static fields keep the values they already hold.
        if(data != null){
            String pathLink = data.toString();
            // Only an exact match on the whole link string enables the yearly offer here. Any
            // extra path or query falls through to segment parsing.
            if(pathLink.equals("https://promo.app.example/")) { premiumYearly = true;}
            else {
                List<String> pathSegments = data.getPathSegments();
                if (pathSegments != null && pathSegments.size() != 0) {
                    // Links whose first segment is "intercom_sdk" set none of the fields.
                    if (!pathSegments.get(0).equals("intercom_sdk")) {
                        //case promo page
                        if (pathSegments.size() > 1 && pathSegments.get(1).equals("promo")) {
                            premiumYearly = true;
                            //case monthly
                            if (pathSegments.size() > 2 && pathSegments.get(2).equals("monthly")) {
                                premiumMonthly = true;
                            }
                        }

                        //case detail profile page artist
                        else{
                            // Only the third segment is inspected, so a non-promo link with fewer
                            // than three segments sets nothing.
                            if (pathSegments.size() > 2){
                                // deep link stage page
                                if(pathSegments.get(2).contains("artist")) {
                                    stageId = pathSegments.get(2);
                                    // The id is the text after the last hyphen, trimmed, so
                                    // "my-artist-abc123" gives "abc123". With no hyphen,
                                    // lastIndexOf returns -1 and the whole segment is kept.
                                    stageId = stageId.substring(stageId.lastIndexOf("-")+1).trim();
                                }

                                // deep link profile page
                                else if(pathSegments.get(2).contains("profile")) {
                                    profileId = pathSegments.get(2);
                                    profileId = profileId.substring(profileId.lastIndexOf("-")+1).trim();
                                }
                            }
                        }
                    }

                }
            }
        }

        // The config loader is created last, after deep-link parsing, so the static fields are
        // already set before navigateToInitialPage can run.
        mInitialisationParseConfig = new InitialisationParseConfig(SplashActivity.this);
        mInitialisationParseConfig.InitDataParse(SplashActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void navigateToInitialPage() {
        SharedPreferences sharedPreferences = MyApplication.sContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        // Reads the value that InitialisationParseConfig committed, which is 0 if that key was
        // never written.
        int versionCodeMin = sharedPreferences.getInt("VersionCodeMin",0);

        //CASE MAJ OBLIGATORY
        if(versionCodeMin > 199) {
            MessageUiUtils.displayMaterialDialog(SplashActivity.this, false, getString(R.string.defPopUpMajAndroidTitle),
                    getString(R.string.defPopUpMajAndroidMessage), R.drawable.logo_sb_nb_white, "update",
                    getString(R.string.defPopUpMajAndroidValidate), sharedPreferences);
        }
        else {
            Intent myIntent = new Intent(SplashActivity.this, InitialActivity.class);
            // SINGLE_TOP reuses an InitialActivity already at the top of the task instead of
            // stacking a new copy.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(myIntent);
            return;
        }
    }
}
