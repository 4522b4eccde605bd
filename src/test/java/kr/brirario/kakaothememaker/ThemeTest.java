/*
 * Robolectric tests that load the APK for each theme R class listed in THEMES and check it against
 * the names in that R. info builds a PackageInfo from target/<last package segment>.apk and points
 * its source directories at that archive, and resources turns it into a Resources; every test
 * calls both for each theme. id and has look up R constants by reflection from "type/name"
 * strings. The tests compare those ids with what the loaded Resources report: manifest data,
 * identifier lookup, color state lists and drawable selector XML.
 */
package kr.brirario.kakaothememaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.StateListDrawable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.xmlpull.v1.XmlPullParser;

/** Loads each theme's APK the way KakaoTalk does and reads it by the names in its R. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 34, manifest = Config.NONE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ThemeTest {
    /**
     * Namespace for android: attributes, passed to the XmlPullParser attribute getters in the
     * selector test.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Each entry's package name both names the APK file to load and is the package name that APK
     * must declare.
     */
    private static final Class<?>[] THEMES = {
        kr.brirario.kakaothememaker.ktm400f8f2c63d2f8654ce208d742dc60fa.R.class,
        kr.brirario.kakaothememaker.ktmd40a7f4da880bbd9b07da68e05211d5b.R.class,
    };
    /** Each drawable selector: its name, its state, the drawable in that state and the default one. */
    private static final String[] SELECTORS = {
        "thm_chatroom_button_bg state_pressed drawable/chatroom_button_bg_p drawable/chatroom_button_bg_n",
        "thm_chatroom_media_button_bg state_pressed drawable/thm_chatroom_media_button_p drawable/thm_chatroom_media_button_n",
        "thm_general_push_popup_button_bg state_pressed drawable/general_push_popup_button_p drawable/general_push_popup_button_n",
        "thm_minipf_button_bg state_pressed drawable/thm_minipf_button_p drawable/thm_minipf_button_n",
        "thm_minipf_dial_button_bg state_pressed drawable/thm_minipf_voicetalk_p drawable/thm_minipf_voicetalk_n",
        "thm_new_chatroom_start_icon state_pressed drawable/thm_chat_start_p drawable/thm_chat_start_n",
        "thm_passlock_keypad_button_bg state_pressed drawable/passlock_keypad_button_bg_p drawable/passlock_keypad_button_bg_n",
        "thm_passlock_keypad_back_button_icon state_pressed drawable/num_back_p drawable/num_back_n",
        "thm_tab_indicator_bg state_selected drawable/tab_indicator_p_bg drawable/tab_indicator_bg",
        "thm_general_default_list_item_bg state_pressed color/default_list_selected_background color/default_list_background",
        "thm_more_function_item_bg state_pressed color/more_function_item_selected_backgroud color/more_function_item_backgroud",
    };

    private static PackageInfo info(Class<?> r) {
        // The greedy pattern removes everything up to the last dot, so a package a.b.ktmX maps to
        // target/ktmX.apk, relative to the working directory.
        String apk = "target/" + r.getPackage().getName().replaceAll(".*\\.", "") + ".apk";
        // GET_PERMISSIONS is needed so that info.permissions is filled for the manifest test.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageArchiveInfo(apk, PackageManager.GET_PERMISSIONS);
        // Setting both source directories lets getResourcesForApplication open this archive's
        // resources.
        info.applicationInfo.sourceDir = apk;
        info.applicationInfo.publicSourceDir = apk;
        return info;
    }

    private static Resources resources(PackageInfo info) throws Exception {
        // Expects a PackageInfo from info, whose ApplicationInfo already points at the APK.
        return RuntimeEnvironment.getApplication().getPackageManager().getResourcesForApplication(info.applicationInfo);
    }

    /** The id that R gives to type/name. */
    private static int id(Class<?> r, String typeAndName) throws Exception {
        // For "drawable/num_0_p" this loads the nested class R$drawable and reads its static field
        // num_0_p with a null receiver; a missing class or field throws.
        String[] parts = typeAndName.split("/");
        return Class.forName(r.getName() + "$" + parts[0]).getField(parts[1]).getInt(null);
    }

    /**
     * Existence probe: any exception, including one from a malformed name, counts as absent.
     */
    private static boolean has(Class<?> r, String typeAndName) {
        try {
            id(r, typeAndName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void packageDeclaresItsNamePermissionLabelAndVersion() throws Exception {
        for (Class<?> r : THEMES) {
            PackageInfo info = info(r);
            Resources res = resources(info);
            // The theme's Manifest$permission constants; the test expects exactly one declared
            // permission and compares it with field 0.
            Field[] permissions = Class.forName(r.getPackage().getName() + ".Manifest$permission").getFields();
            assertEquals(r.getPackage().getName(), info.packageName);
            assertEquals(1, info.permissions.length);
            assertEquals(permissions[0].get(null), info.permissions[0].name);
            // Labels are compared by their string content, so labelRes may differ from app_name's
            // id.
            assertEquals(res.getString(id(r, "string/app_name")), res.getString(info.applicationInfo.labelRes));
            assertEquals(res.getString(id(r, "string/version_name")), info.versionName);
        }
    }

    @Test
    public void everyNameInRResolvesToItsId() throws Exception {
        for (Class<?> r : THEMES) {
            Resources res = resources(info(r));
            for (Class<?> type : r.getClasses()) {
                for (Field field : type.getFields()) {
                    // getIdentifier returns 0 for an unknown name, which never matches a real id;
                    // the message names the failing type/name.
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null),
                            res.getIdentifier(field.getName(), type.getSimpleName(), r.getPackage().getName()));
                }
            }
        }
    }

    @Test
    public void fontColorsFollowTheirState() throws Exception {
        int[] pressed = {android.R.attr.state_pressed};
        int[] selected = {android.R.attr.state_selected};
        int[] none = {};
        for (Class<?> r : THEMES) {
            Resources res = resources(info(r));
            // Counts the colors handled as state lists; each theme must have 27.
            int lists = 0;
            for (Field field : Class.forName(r.getName() + "$color").getFields()) {
                String name = "color/" + field.getName();
                // A color is checked only if it has an "_f" sibling, or if it is the search box
                // font color, which is matched by name.
                if (!has(r, name + "_f") && !name.equals("color/thm_general_searchbox_font_color")) {
                    continue;
                }
                lists++;
                ColorStateList list = res.getColorStateList(field.getInt(null), null);
                // With a "_t" sibling, the list must return "_t" in its trigger state and "_f"
                // with no state. Tab text and the plus indicator trigger on selection; all others
                // trigger on press.
                if (has(r, name + "_t")) {
                    boolean bySelection = name.equals("color/thm_tab_text_font_color")
                            || name.equals("color/thm_chat_plus_indicator_bg_color");
                    assertEquals(name, res.getColor(id(r, name + "_t"), null),
                            list.getColorForState(bySelection ? selected : pressed, 0));
                    assertEquals(name, res.getColor(id(r, name + "_f"), null), list.getColorForState(none, 0));
                } else {
                    // Without "_t", the list must return one constant color. That color is the
                    // "_f" sibling, or font_black when the search box color has none. It must be
                    // the same for pressed, selected and no state.
                    int only = res.getColor(id(r, has(r, name + "_f") ? name + "_f" : "color/font_black"), null);
                    for (int[] state : new int[][] {pressed, selected, none}) {
                        assertEquals(name, only, list.getColorForState(state, 0));
                    }
                }
            }
            assertEquals(27, lists);
        }
    }

    @Test
    public void drawableSelectorsPointAtTheirStateThenTheirDefault() throws Exception {
        for (Class<?> r : THEMES) {
            Resources res = resources(info(r));
            for (String row : selectors()) {
                String[] f = row.split(" ");
                int selector = id(r, "drawable/" + f[0]);
                // Inflating proves that the resource is a selector. The raw XML is then read to
                // check the order of its items.
                assertTrue(f[0], res.getDrawable(selector, null) instanceof StateListDrawable);
                XmlResourceParser xml = res.getXml(selector);
                int item = 0;
                while (xml.next() != XmlPullParser.END_DOCUMENT) {
                    if (xml.getEventType() == XmlPullParser.START_TAG && xml.getName().equals("item")) {
                        // The first item must set the state attribute to true and the second must
                        // lack it. The state item therefore comes first and the fallback second.
                        // item picks f[2], then f[3].
                        assertEquals(f[0], item == 0, xml.getAttributeBooleanValue(ANDROID, f[1], false));
                        // Color rows are also expected under android:drawable, compared by
                        // resource id.
                        assertEquals(f[0], id(r, f[2 + item]), xml.getAttributeResourceValue(ANDROID, "drawable", 0));
                        item++;
                    }
                }
                // Exactly two items per selector. A third would index f[4] and throw before this
                // check.
                assertEquals(f[0], 2, item);
            }
        }
    }

    /**
     * Appends generated rows to the fixed 11. For example, d=3 gives
     * thm_passlock_keypad_3_button_icon with num_3_p and num_3_n. The four tab icons use
     * state_selected. That gives 11+10+4 = 25 rows.
     */
    private static List<String> selectors() {
        List<String> rows = new ArrayList<>(List.of(SELECTORS));
        for (int d = 0; d < 10; d++) {
            rows.add("thm_passlock_keypad_" + d + "_button_icon state_pressed drawable/num_" + d + "_p drawable/num_" + d + "_n");
        }
        for (String x : new String[] {"chatting", "friend", "more", "recommend"}) {
            rows.add("thm_tab_" + x + "_icon state_selected drawable/thm_tab_" + x + "_icon_p drawable/thm_tab_" + x + "_icon_n");
        }
        return rows;
    }
}
