/*
 * Holds one process-wide operation configuration in static fields and fills it from a JSON string.
 * load always calls reset first, then reads display_type. The value "1" fills the banner image and
 * URL plus three TagItem entries from tag_1 to tag_3. The value "2" fills three AppGameItem
 * entries from app_game_1 to app_game_3. Any other value leaves the cleared state in place. Parse
 * failures reach the caller unchanged through sneakyThrow, and readers see whatever the latest
 * load or reset left.
 */
package com.dalterio.module.config;

import android.text.TextUtils;

import com.dalterio.framework.utils.JsonUtil;
import com.dalterio.module.config.model.AppGameItem;
import com.dalterio.module.config.model.TagItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OperationConfig {

    /**
     * Set to TYPE_NORMAL or TYPE_GAME by load; it stays null after reset and whenever display_type
     * is missing, empty, or neither "1" nor "2".
     */
    public static String displayType;
    public static String bannerImage;
    public static String bannerUrl;
    /**
     * Filled only for display type "1", in tag_1, tag_2, tag_3 order; it is empty in every other
     * case.
     */
    public static List<TagItem> tagItems;
    /**
     * Filled only for display type "2", in app_game_1, app_game_2, app_game_3 order; it is empty
     * in every other case.
     */
    public static List<AppGameItem> gameItems;

    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_GAME = "game";

    static {
        // Default banner
        bannerImage = "https://img.cdn.example/u_upload/dialog/tuitan.jpg";
        // These class-load defaults last only until the first load or reset, because reset sets
        // both banner fields to null.
        bannerUrl = "https://dl.download.example/client/dl/";
        tagItems = new ArrayList<>();
        gameItems = new ArrayList<>();
    }

    /** Parse the operation config JSON. */
    public static void load(String operConfigJson) {
        // Clearing first keeps values from an earlier load out of the result; fields already
        // assigned before an exception stay set.
        reset();
        // Null or empty input leaves the reset state: no display type, null banner fields and
        // empty lists.
        if (TextUtils.isEmpty(operConfigJson)) return;

        try {
            JSONObject root = new JSONObject(operConfigJson);
            String type = JsonUtil.getString(root, "display_type");
            if (TextUtils.isEmpty(type)) return;

            // Example: a display_type of "1" takes this branch and "2" takes the game branch; "3"
            // matches neither, so displayType stays null and both lists stay empty.
            if (type.equals("1")) {
                displayType = TYPE_NORMAL;
                bannerImage = JsonUtil.getString(root, "img");
                bannerUrl = JsonUtil.getString(root, "url");

                JSONObject o1 = JsonUtil.getJSONObject(root, "tag_1");
                JSONObject o2 = JsonUtil.getJSONObject(root, "tag_2");
                JSONObject o3 = JsonUtil.getJSONObject(root, "tag_3");

                // Each tag is built from the same three keys and added unconditionally, so once
                // this branch completes the list holds three items.
                TagItem t1 = new TagItem();
                t1.setDisplayName(JsonUtil.getString(o1, "display_name"));
                t1.setTargetUrl(JsonUtil.getString(o1, "target_url"));
                t1.setIconUrl(JsonUtil.getString(o1, "icon_url"));

                TagItem t2 = new TagItem();
                t2.setDisplayName(JsonUtil.getString(o2, "display_name"));
                t2.setTargetUrl(JsonUtil.getString(o2, "target_url"));
                t2.setIconUrl(JsonUtil.getString(o2, "icon_url"));

                TagItem t3 = new TagItem();
                t3.setDisplayName(JsonUtil.getString(o3, "display_name"));
                t3.setTargetUrl(JsonUtil.getString(o3, "target_url"));
                t3.setIconUrl(JsonUtil.getString(o3, "icon_url"));

                tagItems.add(t1);
                tagItems.add(t2);
                tagItems.add(t3);

            } else if (type.equals("2")) {
                displayType = TYPE_GAME;

                JSONObject g1 = JsonUtil.getJSONObject(root, "app_game_1");
                JSONObject g2 = JsonUtil.getJSONObject(root, "app_game_2");
                JSONObject g3 = JsonUtil.getJSONObject(root, "app_game_3");

                // Each game is built from the same five keys, with the download URL read from the
                // key dow_url.
                AppGameItem a1 = new AppGameItem();
                a1.setAppId(JsonUtil.getString(g1, "app_id"));
                a1.setAppName(JsonUtil.getString(g1, "app_name"));
                a1.setCategoryName(JsonUtil.getString(g1, "category_name"));
                a1.setAppIcon(JsonUtil.getString(g1, "app_icon"));
                a1.setDownloadUrl(JsonUtil.getString(g1, "dow_url"));

                AppGameItem a2 = new AppGameItem();
                a2.setAppId(JsonUtil.getString(g2, "app_id"));
                a2.setAppName(JsonUtil.getString(g2, "app_name"));
                a2.setCategoryName(JsonUtil.getString(g2, "category_name"));
                a2.setAppIcon(JsonUtil.getString(g2, "app_icon"));
                a2.setDownloadUrl(JsonUtil.getString(g2, "dow_url"));

                AppGameItem a3 = new AppGameItem();
                a3.setAppId(JsonUtil.getString(g3, "app_id"));
                a3.setAppName(JsonUtil.getString(g3, "app_name"));
                a3.setCategoryName(JsonUtil.getString(g3, "category_name"));
                a3.setAppIcon(JsonUtil.getString(g3, "app_icon"));
                a3.setDownloadUrl(JsonUtil.getString(g3, "dow_url"));

                gameItems.add(a1);
                gameItems.add(a2);
                gameItems.add(a3);
            }

        } catch (Throwable t) {
            // sneakyThrow never returns. The throw keyword only tells the compiler that this path
            // ends, while the original Throwable, such as a JSONException, reaches the caller
            // unwrapped and undeclared.
            throw sneakyThrow(t);
        }
    }

    /** Reset all config values to null/empty. */
    public static void reset() {
        // Lists are replaced with new instances rather than cleared, so a list reference a caller
        // took earlier keeps its old items.
        bannerImage = null;
        bannerUrl = null;
        displayType = null;
        tagItems = null;
        tagItems = new ArrayList<>();
        gameItems = null;
        gameItems = new ArrayList<>();
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check happens and the throwable is thrown as
        // it is.
        throw (T) thrown;
    }
}
