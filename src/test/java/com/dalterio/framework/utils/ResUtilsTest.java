/*
 * Checks that ResUtils finds layouts, views, drawables and strings by name in the packaged
 * resources. It also checks that the alternative method names return the same ids, and that
 * unknown names, or names of another resource type, give 0.
 */
package com.dalterio.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void findsLayoutViewDrawableAndStringByName() {
        // Inflating the layout by name and then finding the button by its looked-up id shows that
        // both lookups match the real layout.
        View layout = LayoutInflater.from(context).inflate(ResUtils.getLayoutId("rsdk_confirm_dialog_fwui", context), null);
        int viewId = ResUtils.getViewId("rsdk_fwui_confirm_ok_btn", context);
        Button ok = layout.findViewById(viewId);
        assertNotNull(ok);
        // the other names callers use give the same ids
        assertEquals(viewId, ResUtils.getId("rsdk_fwui_confirm_ok_btn", context));
        assertEquals(viewId, ResUtils.getResId("rsdk_fwui_confirm_ok_btn", context));
        assertEquals(ResUtils.getLayoutId("rsdk_confirm_dialog_fwui", context), ResUtils.getLayout("rsdk_confirm_dialog_fwui", context));

        int drawable = ResUtils.getDrawableId("rsdk_fwui_dialog_bg", context);
        // The drawable id must resolve to an actual drawable.
        assertNotNull(context.getDrawable(drawable));
        assertEquals(drawable, ResUtils.getDrawable("rsdk_fwui_dialog_bg", context));

        assertEquals("确定", context.getString(ResUtils.getStringId("rsdk_fwui_confirm", context)));
        // The button's text equals the looked-up string, so the layout uses that resource.
        assertEquals(ok.getText().toString(), context.getString(ResUtils.getString("rsdk_fwui_confirm", context)));
    }

    @Test
    public void unknownNamesAndWrongTypesGiveZero() {
        assertEquals(0, ResUtils.getViewId("rsdk_no_such_view", context));
        assertEquals(0, ResUtils.getDrawableId("", context));
        // a string's name is no layout
        assertEquals(0, ResUtils.getLayoutId("rsdk_fwui_confirm", context));
        // The same name resolves as a string, so the 0 above comes from the resource type, not
        // from a missing name.
        assertNotEquals(0, ResUtils.getStringId("rsdk_fwui_confirm", context));
    }
}
