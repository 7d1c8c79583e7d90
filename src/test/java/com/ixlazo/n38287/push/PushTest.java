/*
 * Robolectric tests of push handling and the rating prompt. Push intents go straight to
 * PushReceiver.onReceive, and the alert dialog's View button must post executeRemoteAction with
 * the action id. The Appirater tests count significant events against USES_UNTIL_PROMPT, reading
 * state kept in the "appirater" shared preferences across calls.
 */
package com.ixlazo.n38287.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixlazo.javascript.Appirater;
import com.ixlazo.n38287.HomeActivity;
import com.ixlazo.n38287.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Builds a push intent with the given alert text and action id "42"; a null alert leaves the
     * extra null.
     */
    private static Intent push(String action, String alert) {
        Intent intent = new Intent(action);
        intent.putExtra("com.urbanairship.push.ALERT", alert);
        intent.putExtra("actionId", "42");
        return intent;
    }

    /**
     * Opening the hideSplashScreen URL marks the page as loaded before any push arrives.
     */
    private static Page loadedPage() {
        Page page = Page.start();
        page.open("device://ui/hideSplashScreen");
        return page;
    }

    /**
     * Clicking View on the alert with message "Hello" must post executeRemoteAction with the id
     * "42" as a quoted string.
     */
    private static void clickView(Page page) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Hello", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Page.idle();
        assertEquals("javascript:executeRemoteAction(\"42\")", page.loaded.get(page.loaded.size() - 1));
    }

    @Test
    public void openedNotificationShowsAlertWithAction() {
        Page page = loadedPage();
        // An opened notification relaunches HomeActivity single-top; the test delivers that intent
        // through pause, newIntent and resume.
        new PushReceiver().onReceive(page.activity, push(PushReceiver.ACTION_NOTIFICATION_OPENED, "Hello"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        page.controller.pause().newIntent(started).resume();
        clickView(page);
    }

    @Test
    public void pushReceivedWhileVisibleShowsAlert() {
        Page page = loadedPage();
        new PushReceiver().onReceive(page.activity, push(PushReceiver.ACTION_PUSH_RECEIVED, "Hello"));
        clickView(page);
    }

    @Test
    public void pushWithoutAlertRunsActionAtOnce() {
        Page page = loadedPage();
        // With no alert text there is no dialog, and the action runs at once without idling.
        new PushReceiver().onReceive(page.activity, push(PushReceiver.ACTION_PUSH_RECEIVED, null));
        assertEquals("javascript:executeRemoteAction(\"42\")", page.loaded.get(page.loaded.size() - 1));
    }

    @Test
    public void pushIsOffWithoutKeys() {
        // sePush gives no apid after enable, because the app has no push keys configured.
        Push push = Page.start().js("sePush");
        push.enable();
        assertNull(push.getApid());
    }

    /**
     * Idles first so the previous click's work finishes, then resets the dialog record. It returns
     * null unless these events show a new dialog.
     */
    private static AlertDialog promptAfter(Appirater appirater, int events) {
        Page.idle(); // runs the last button's click
        ShadowAlertDialog.reset();
        for (int i = 0; i < events; i++) {
            appirater.userDidSignificantEvent();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ratingPromptAtThresholdAndItsButtons() {
        Page page = loadedPage(); // one launch counted
        Appirater appirater = page.js("seAppirater");
        // The launch plus USES_UNTIL_PROMPT - 2 events is one use short, so there is no dialog;
        // the next event reaches the threshold.
        assertNull(promptAfter(appirater, Appirater.USES_UNTIL_PROMPT - 2));
        AlertDialog prompt = promptAfter(appirater, 1);
        assertTrue(prompt.isShowing());

        // After "remind me later", USES_UNTIL_PROMPT - 1 more events stay silent and the next one
        // prompts again.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // remind me later
        assertNull(promptAfter(appirater, Appirater.USES_UNTIL_PROMPT - 1));
        promptAfter(appirater, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // rate
        Page.idle();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.ixlazo.n38287", market.getDataString());
        // After rating, even a full threshold of events shows no prompt.
        assertNull(promptAfter(appirater, Appirater.USES_UNTIL_PROMPT));

        // Clearing the preferences resets the counts, so a full threshold prompts once more; "no,
        // thanks" then stops the prompts.
        RuntimeEnvironment.getApplication().getSharedPreferences("appirater", 0).edit().clear().commit();
        promptAfter(appirater, Appirater.USES_UNTIL_PROMPT).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // no, thanks
        assertNull(promptAfter(appirater, Appirater.USES_UNTIL_PROMPT));
    }
}
