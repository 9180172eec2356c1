package obvino.fr.app.gr.aum;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import obvino.fr.app.gr.aum.api.StatAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the tests need of the local backend (stubs/backend) beside the app: new users, and the
 * rows that a test left there, read or written with the master key through the REST API.
 */
public final class Backend {

    private static final String URL = "http://127.0.0.1:1337/parse";

    private Backend() {
    }

    /** Signs up and logs in a new user with a unique name, password "secret" and the given fields. */
    public static ParseUser newUser(String prefix, Map<String, Object> fields) throws ParseException {
        ParseUser user = new ParseUser();
        String name = prefix + UUID.randomUUID().toString().substring(0, 8);
        user.setUsername(name);
        user.setPassword("secret");
        user.setEmail(name + "@example.com");
        if (fields != null) {
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                user.put(field.getKey(), field.getValue());
            }
        }
        user.signUp();
        return user;
    }

    /**
     * Signs up and logs in a new artist: a user who manages a stage (Apps with its AppConfig, Bio
     * and Stats), shaped as CreateStageAPI makes them. Returns the stage.
     */
    public static ParseObject newArtist(String prefix, Map<String, Object> userFields) throws ParseException {
        ParseUser user = newUser(prefix, userFields);
        ParseObject appConfig = new ParseObject("AppConfig");
        appConfig.put("IsPro", false);
        appConfig.put("IsFree", true);
        appConfig.put("IsStarter", false);
        appConfig.put("IsPremium", false);
        appConfig.put("IsPremiumMax", false);
        appConfig.put("MailCollabz", user.getEmail());
        ParseObject apps = new ParseObject("Apps");
        apps.put("NameForTimeline", "Stage " + user.getUsername());
        apps.put("appConfig", appConfig);
        apps.put("owner", user);
        apps.put("MusicStyles", Arrays.asList("style00001"));
        apps.put("IsReleased", true);
        apps.put("DiscoverIn", false);
        apps.put("isNewStage", true);
        apps.put("IsAvailableForSearch", true);
        apps.put("IsEvent", false);
        apps.put("MostFollowed", 1);
        apps.put("Order", 0);
        apps.put("MostViewed", 0);
        apps.put("bio", new ParseObject("Bio"));
        apps.save();
        StatAPI.initStat(apps);
        user.getRelation("manageApps").add(apps);
        user.put("mgnApps", apps);
        user.put("accountManager", true);
        user.save();
        return apps;
    }

    /** The rows of a class that match a REST "where" (JSON), read with the master key. */
    public static JSONArray find(String className, String where) throws Exception {
        String query = "?limit=1000&where=" + URLEncoder.encode(where, "UTF-8");
        return new JSONObject(call("GET", "/classes/" + className + query, null)).getJSONArray("results");
    }

    /** Creates (POST) or updates (PUT, path with the objectId) a row with the master key. */
    public static JSONObject write(String method, String path, JSONObject body) throws Exception {
        return new JSONObject(call(method, path, body.toString()));
    }

    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "local-app-id");
        connection.setRequestProperty("X-Parse-Master-Key", "local-master-key");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String answer = bytes.toString("UTF-8");
        if (connection.getResponseCode() >= 400) {
            throw new IllegalStateException(method + " " + path + ": " + answer);
        }
        return answer;
    }
}
