/*
 * Robolectric tests for the SDK's dialogs: each test builds a dialog on one started activity,
 * drives it with clicks and back presses, and checks its visibility, its showing state and which
 * callbacks fired. The calls list gathers every callback in the order it ran, so the tests can
 * assert exact sequences. The idle helper advances the paused main looper after each step, so show
 * and dismiss animations and any posted work finish before the next assertion.
 */
package com.dalterio.framework.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.ConfirmDialog;
import com.dalterio.module.common.NoticeDialog;
import com.dalterio.module.update.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkDialogsTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets a fresh activity
     * and an empty calls list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    private View view(Dialog dialog, String id) {
        return dialog.findViewById(ResUtils.getId(id, activity));
    }

    private void idle() {
        // Advances the looper by a full second rather than only running what is due now, so
        // runnables delayed up to a second, such as the ends of enter and exit animations, also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The name is added to every entry, so a test that swaps listeners can tell which one
     * answered, e.g. "b confirm" rather than "a confirm".
     */
    private ConfirmDialog.ConfirmListener listener(final String name) {
        return new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                calls.add(name + " confirm");
            }

            @Override
            public void onCancel() {
                calls.add(name + " cancel");
            }
        };
    }

    @Test
    public void forcedUpdateCannotBeClosedAndOnlyOpensTheDownload() {
        // The true argument makes the update forced; the continue callback passed here must never
        // run in this test.
        UpdateDialog dialog = UpdateDialog.show(activity, true, "https://dl.download.example/app.apk", "1.2", () -> calls.add("update"));
        idle();
        assertEquals(View.GONE, view(dialog, "rsdk_fwui_update_later_btn").getVisibility());
        // A forced update ignores the back key, so the dialog is still showing after the looper
        // idles.
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());

        view(dialog, "rsdk_fwui_update_now_btn").performClick();
        idle();
        // The update button starts an ACTION_VIEW intent for the download URL and leaves the
        // dialog open, so the player cannot get past it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://dl.download.example/app.apk", intent.getDataString());
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void optionalUpdateGoesOnOnceWhenPutOff() {
        // With false the update is optional, so the later button is present and the continue
        // callback is expected.
        UpdateDialog dialog = UpdateDialog.show(activity, false, "https://dl.download.example/app.apk", "1.2", () -> calls.add("update"));
        idle();
        assertEquals("1.2", ((TextView) view(dialog, "rsdk_fwui_update_desc_tv")).getText().toString());
        // Putting the update off closes the dialog and runs the continue callback exactly once,
        // without starting any activity.
        view(dialog, "rsdk_fwui_update_later_btn").performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("update"), calls);
        // getNextStartedActivity returns null when no activity was started, which proves the later
        // button opened no download.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void confirmDialogReshownDuringItsExitAnswersOnlyTheNewListener() {
        // MsdkManager's pattern: dismiss the visible dialog, set new content, show it again
        ConfirmDialog dialog = new ConfirmDialog(activity, "first", listener("a"))
                .showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true);
        dialog.show();
        idle();
        // The dialog is dismissed with no idle afterwards, so its zoom-out exit animation is still
        // running when the new content is set and the dialog is shown again.
        dialog.dismiss();
        // The listener is replaced before the second show; the test checks that the pending
        // dismiss from the first round neither closes the re-shown dialog nor calls listener a.
        dialog.setContent("second", listener("b"));
        dialog.show();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals("second", ((TextView) view(dialog, "rsdk_fwui_confirm_content_tv")).getText().toString());

        view(dialog, "rsdk_fwui_confirm_ok_btn").performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Only the new listener answers: the list holds "b confirm" and no entry for a.
        assertEquals(List.of("b confirm"), calls);
    }

    @Test
    public void confirmDialogBackKeyCancels() {
        ConfirmDialog dialog = new ConfirmDialog(activity, "text", listener("a"));
        dialog.show();
        idle();
        // With no animations set, the back key closes the dialog and is reported to the listener's
        // onCancel.
        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("a cancel"), calls);
    }

    @Test
    public void noticeMustBeConfirmedAndShowsTheReplyContent() {
        // The content is a reply JSON whose data object carries the title and body that the dialog
        // shows.
        NoticeDialog dialog = new NoticeDialog(activity, "{\"code\":200,\"data\":{\"state\":1,\"title\":\"T\",\"content\":\"C\"}}")
                .setOnConfirmListener(() -> calls.add("confirm"))
                .showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true);
        dialog.show();
        idle();
        assertEquals("T", ((TextView) view(dialog, "rsdk_fwui_notice_title_tv")).getText().toString());
        assertEquals("C", ((TextView) view(dialog, "rsdk_fwui_notice_content_tv")).getText().toString());
        // The back key is ignored, so confirming is the only way to close this notice.
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());
        view(dialog, "rsdk_fwui_notice_confirm_btn").performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("confirm"), calls);
    }

    @Test
    public void forcedWebDialogHasNoWayOutButItsPage() {
        // A forced web dialog hides its close button and ignores the back key; the callback is
        // recorded as "closed" when the dialog ends.
        BrowserUtils.openUrl(activity, true, "https://h5.gamesdk.example/notice.html", () -> calls.add("closed"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, view(dialog, "rsdk_fwui_web_close_btn").getVisibility());
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());

        // showWebDialog opens a second, optional web dialog on the same activity, whose close
        // button does work.
        BrowserUtils.showWebDialog(activity, "https://h5.gamesdk.example/notice.html");
        idle();
        Dialog optional = ShadowDialog.getLatestDialog();
        view(optional, "rsdk_fwui_web_close_btn").performClick();
        idle();
        assertFalse(optional.isShowing());
        // Closing the optional dialog must not fire the forced dialog's callback.
        assertTrue(calls.isEmpty());
        // Dismissing the forced dialog directly is what fires its callback, once.
        dialog.dismiss();
        idle();
        assertEquals(List.of("closed"), calls);
    }
}
