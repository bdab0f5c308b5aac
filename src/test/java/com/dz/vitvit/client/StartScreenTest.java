/*
 * Drives MainActivity under Robolectric and checks which screen or dialog follows the connect
 * button, the conditions text and the back key. Each test builds its own activity and sets up any
 * stored user or first-connection row before connecting. A dialog is answered by clicking a button
 * on the latest AlertDialog, then idling so that the click's effects are processed before the
 * assertion.
 */
package com.dz.vitvit.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The start screen's connect button, its conditions link and its back press. */
public class StartScreenTest extends AppHarness {

    /**
     * Runs the activity through its start-up lifecycle and presses connect. It then moves the main
     * looper's clock 600 ms ahead, so any work the click posts with a delay up to that long runs
     * before the started activity is read.
     */
    private MainActivity connect() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.button_se_connecter);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return main;
    }

    @Test
    public void storedUserOpensHome() throws Exception {
        storeUser("+213555000001", "Amrani", "Lina");
        assertEquals(AccueilActivity.class, nextStarted(connect()));
    }

    @Test
    public void withoutUserTheFirstConnectionRowPicksTheNextScreen() throws Exception {
        assertEquals(ServiceActivity.class, nextStarted(connect()));
        // Only the added first-connection row changes the choice here, from ServiceActivity to
        // PutPhoneActivity.
        firstConnexions().create();
        assertEquals(PutPhoneActivity.class, nextStarted(connect()));
    }

    @Test
    public void gpsOffAsksToOpenTheLocationSettings() throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        storeUser("+213555000001", "Amrani", "Lina");
        MainActivity main = connect();
        // With GPS off, a stored user is not enough: nothing starts until the dialog is answered.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void conditionsLinkAndBackConfirmation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.condition_text);
        assertEquals(ConditionActivity.class, nextStarted(main));
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative answer must leave the activity running, so a second back press is needed to
        // test the confirming answer.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }
}
