package obvino.fr.app.gr.aum.composants.promotion;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Promotion profiles for the tests: influencers and curators are users with a public profile
 * picture and a PromotionUserConfiguration, shaped as the influencer's edit-profile page saves them.
 */
public final class PromotionData {

    /** A 1x1 PNG for the profile picture (the list only shows users that have one). */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private PromotionData() {
    }

    /** Signs up and logs in a profile; config holds the PromotionUserConfiguration fields. */
    public static ParseUser profile(String prefix, boolean curator, Map<String, Object> config) throws ParseException {
        Map<String, Object> fields = new HashMap<>();
        fields.put("isPublicPromotion", true);
        fields.put("isInfluencer", !curator);
        fields.put("isCurator", curator);
        fields.put("publicName", prefix + " public");
        ParseUser user = obvino.fr.app.gr.aum.Backend.newUser(prefix, fields);
        ParseFile image = new ParseFile("profile.png", PNG);
        image.save();
        user.put("imgUser", image);
        ParseObject configuration = new ParseObject("PromotionUserConfiguration");
        configuration.put("fromUser", user);
        configuration.put("holdPromotion", false);
        for (Map.Entry<String, Object> field : config.entrySet()) {
            configuration.put(field.getKey(), field.getValue());
        }
        configuration.save();
        user.put("promotionUserConfiguration", configuration);
        user.save();
        return user;
    }

    public static Map<String, Object> fields(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
