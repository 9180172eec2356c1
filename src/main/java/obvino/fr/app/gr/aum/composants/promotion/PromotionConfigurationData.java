package obvino.fr.app.gr.aum.composants.promotion;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Holds promotion settings as package-visible static fields with built-in defaults.
 * initValuePromotionConfig replaces them with the first "PromotionConfiguration" row, fetched
 * asynchronously, and the static getters expose them. Until that callback runs, or if it returns
 * no object, the getters return the defaults below.
 */
public class PromotionConfigurationData {

    ///////////////////////     PROMOTION CONFIG PART  /////////////////////////////

    // Defaults, overwritten from the "PromotionConfiguration" object
    static double maxSbCoin = 1200;
    static double valueTauxConvertEurToSbCoin = 1.2000000476837158;
    static int priceMaxDollars = 1000;
    static int priceMaxDollarsCurator = 8;
    static double valueConvertUSDToEUR = 0.985353946685791;
    static boolean maintenancePromotion = false;

    public static void initValuePromotionConfig() {
        ParseQuery.getQuery("PromotionConfiguration").getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // A null object, whether from an error or an empty class, keeps every default; the
                // exception is not inspected.
                if (object != null) {

                    // Two server keys differ from the field names: "tauxDollarsToSbCoin" fills
                    // this rate, and "maintenanceAndroid" fills maintenancePromotion.
                    valueTauxConvertEurToSbCoin = object.getDouble("tauxDollarsToSbCoin");

                    priceMaxDollars = object.getInt("priceMaxDollars");
                    maxSbCoin = object.getDouble("maxSbCoin");
                    valueConvertUSDToEUR = object.getDouble("valueConvertUSDToEUR");
                    priceMaxDollarsCurator = object.getInt("priceMaxDollarsCurator");
                    maintenancePromotion = object.getBoolean("maintenanceAndroid");
                }
            }
        });
    }


    public static double getValueConvertUSDToEUR() {
        return valueConvertUSDToEUR;
    }
    public static int getPriceMaxDollars() {
        return priceMaxDollars;
    }

    public static double getMaxSbCoin() {
        return maxSbCoin;
    }


    public static double getValueTauxConvertEurToSbCoin() {
        return valueTauxConvertEurToSbCoin;
    }

    public static int getPriceMaxDollarsCurator() {
        return priceMaxDollarsCurator;
    }

    public static boolean isMaintenancePromotion() {
        return maintenancePromotion;
    }
}
