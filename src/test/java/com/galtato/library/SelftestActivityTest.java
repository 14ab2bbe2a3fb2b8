package com.galtato.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.galtato.library.api.log.GaltatoLogManager;
import com.galtato.library.base.GaltatoText;
import com.galtato.library.location.LocationUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SelftestActivityTest extends LibraryTestBase {

    private SelftestActivity screen;

    @Before
    public void open() {
        // setup() runs create, start and resume, so the views exist and receivers are registered.
        screen = Robolectric.buildActivity(SelftestActivity.class).setup().get();
    }

    private void click(String text) {
        // Matches the button by its visible text; throws NullPointerException if no button has it.
        find(screen.getWindow().getDecorView(), Button.class, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The position is an index into the feature spinner found by its tag.
     */
    private void feature(int position) {
        ((Spinner) screen.getWindow().getDecorView().findViewWithTag("SHFeatures")).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void executeSendsThePayloadBuiltFromTheFields() throws Exception {
        // Position 2 is the feature whose push carries code "8005".
        feature(2);
        screen.titleInput.setText("Rate us");
        screen.messageInput.setText("Please");
        screen.portionInput.setText("0.5");
        screen.rotationInput.setText("1");
        click("Execute Test");
        // Runs five seconds of delayed main-looper work so that the push and orientation change
        // take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SimpleGCMIntentService.class.getName(), service.getComponent().getClassName());
        Bundle push = service.getExtras();
        assertEquals("8005", push.getString("c"));
        assertEquals("Rate us", push.getString("t"));
        assertEquals("Please", push.getString("m"));
        assertEquals("0.5", push.getString("p"));
        // The rotation input changes the screen orientation but is not sent as "o".
        assertNull(push.getString("o"));
        // The alert joins title and message with one space.
        assertEquals("Rate us Please", new JSONObject(push.getString("aps")).getString("alert"));
    }

    @Test
    public void noSelectionSendsNothing() {
        // Position 7 selects no feature, so nothing may be sent.
        feature(7);
        click("Execute Test");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Pick a feature to test", screen.resultValue.getText().toString());
    }

    @Test
    public void setLocationTakesNumbersOnly() {
        screen.latitudeInput.setText("52.5");
        screen.longitudeInput.setText("x");
        click("Set Location");
        assertEquals("Latitude and longitude must be numbers", screen.resultValue.getText().toString());
        // A rejected input must not switch on manual location.
        assertFalse(LocationUtil.INSTANCE.isUseManualLocation(app));

        screen.longitudeInput.setText("13.4");
        click("Set Location");
        // A delta of 0 means the parsed value must be stored exactly.
        assertEquals(13.4, LocationUtil.INSTANCE.getCurrentLocation(app).getLongitude(), 0);
    }

    @Test
    public void inSelfTestModeEachLogShowsInTheResultRow() {
        // In self-test mode each queued log is also written to the result row.
        SelfTestSettings.setSelfTestModeEnabled(app, true);
        Bundle log = new Bundle();
        log.putString("domain", "selftest");
        GaltatoLogManager.getGaltatoLogManagerInstance(app).addLogsForSending(log);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.resultValue.getText().toString().contains("\"domain\":\"selftest\""));
    }

    @Test
    public void theInfoButtonsAndCheckBoxesTellAndStoreTheLibrarysState() {
        click("Env Check");
        assertTrue(screen.resultValue.getText().toString().contains("app key"));
        click("Details");
        assertTrue(screen.resultValue.getText().toString().contains("Library version: " + GaltatoText.SHLIBRARY_VERSION));
        click("Session No");
        assertEquals("No session yet", screen.resultValue.getText().toString());
        click("ReadMe");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        screen.locationCheck.setChecked(false);
        screen.pushCheck.setChecked(false);
        // Default true, so a missing key fails just as a true one would.
        assertFalse(app.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, 0).getBoolean(GaltatoText.SHLOCATION_FLAG, true));
        assertFalse(app.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, 0).getBoolean(GaltatoText.SHGCM_FLAG, true));

        screen.titleInput.setText("Beacon");
        screen.backgroundCheck.setChecked(true);
        click("Beacon test");
        // With background checked the screen first goes home and starts no service yet.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNull(shadowOf(app).getNextStartedService());
        // After two seconds the delayed push with code "8012" starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("8012", shadowOf(app).getNextStartedService().getStringExtra("c"));
    }

    private long selfTestReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof TestReceiver).count();
    }

    @Test
    public void aClosedScreenStopsListening() {
        long open = selfTestReceivers();
        // A second screen run through its whole lifecycle must leave the count unchanged, so
        // destroy unregisters what create registered.
        Robolectric.buildActivity(SelftestActivity.class).setup().pause().stop().destroy();
        assertEquals(open, selfTestReceivers());
    }

    @Test
    public void friendsCountOnlyOnceStored() {
        assertFalse(screen.hasStoredFriends());
        // Any stored entry counts as stored friends.
        app.getSharedPreferences("shstorefrndlist", 0).edit().putString("Main", "a.Main").commit();
        assertTrue(screen.hasStoredFriends());
    }

    @Test
    public void clearEmptiesTheFieldsAndCloseEndsTheSession() {
        SelfTestSettings.setSelfTestModeEnabled(app, true);
        screen.titleInput.setText("Title");
        screen.resultValue.setText("Result");
        // Clear must remove the stored result as well as the fields.
        app.getSharedPreferences("shtestpref", 0).edit().putString("shtestmoderesult", "Result").commit();
        click("Clear");
        assertEquals("", screen.titleInput.getText().toString());
        assertEquals("", screen.resultValue.getText().toString());
        assertFalse(app.getSharedPreferences("shtestpref", 0).contains("shtestmoderesult"));

        click("CloseTestSession");
        assertFalse(SelfTestSettings.isSelfTestModeEnabled(app));
        assertTrue(screen.isFinishing());
    }
}
