/*
 * Holds one app's configuration as process-wide static fields: colours, images, social and shop
 * links, concert references, contact emails and flags. Code anywhere can read or assign them. Only
 * the two colour fields have setters, which assign directly.
 */
package obvino.fr.app.gr.aum.composants.mozaic;

import com.parse.ParseFile;

import java.util.List;

public class AppConf {


   public static String objectId;


    public static  String AppColor;

    public static  String AppColorFeatures;

    public static ParseFile BackGroundImage;

    public static ParseFile TourImage;



    public static String Facebook;
    public static String Instagram;
    public static String Twitter;
    public static String Website;
    public static String Youtube;
    public static String Stream;

    public static String TicketUrl;

    public static String LiveHashtag;

    public static String RefArtisteBandInTown;

    public static String RefArtisteInfoConcert;

    public static String ShopUrl;

    public static String CrowdfundingUrl;
    public static String ContestUrl;
    public static String TypeEC;

    public static String MailContent;

    /**
     * Boxed Booleans stay null until assigned, so reading them unboxed before the configuration is
     * set throws.
     */
    public static Boolean defEnableInfoConcert;

    public static String RefFb;

    public static String NewsletterEmail;

    public static String FeatureEmail;

    public static String TypeApp;

    public static Boolean IsPro;

    public static Boolean isFacebookEvent;

    public static Boolean ExcluIsFree;

    /**
     * Raw List, so element types are not checked when it is read.
     */
    public static List PushState;

    public static void setAppColor(String appColor) {
        AppColor = appColor;
    }

    public static void setAppColorFeatures(String appColorFeatures) {
        AppColorFeatures = appColorFeatures;
    }
}
