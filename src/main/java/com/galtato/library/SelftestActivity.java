/*
 * Builds a self-test screen entirely in code: a vertical LinearLayout of rows of labels, inputs,
 * checkboxes and buttons, wrapped in a ScrollView, with each button and checkbox wired to a
 * separate listener object that is constructed with this activity. A broadcast receiver for
 * "com.galtato.library.action.selftest" lives from onCreate until onDestroy. Helper methods
 * assemble a test push payload in a Bundle, with an "aps" JSON alert plus an "l" length and, only
 * when testStage is 6, a "d" JSON of options and a feedback flag. They then deliver it as a c2dm
 * RECEIVE broadcast, either at once or by handing it to a task posted two seconds after the home
 * screen is launched. When self-test mode is on, onResume shows the last stored test result.
 */
package com.galtato.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Self test mode activity, displays and controls the demo app.
 */
public class SelftestActivity extends Activity {
    /**
     * Delay in milliseconds used by sendAndGoHome before its posted task runs; 2000 ms is two
     * seconds after the home screen is requested.
     */
    private final int restartDelayMs = 2000;
    private LinearLayout mainLayout;
    private LinearLayout locationRow;
    private LinearLayout buttonRow;
    private LinearLayout titleRow;
    private LinearLayout messageRow;
    private LinearLayout rotationRow;
    private LinearLayout latitudeRow;
    private LinearLayout longitudeRow;
    private LinearLayout beaconRow;
    private LinearLayout option1Row;
    private LinearLayout option2Row;
    private LinearLayout option3Row;
    private LinearLayout executeRow;
    private LinearLayout resultRow;
    private LinearLayout dataRow;
    private LinearLayout portionRow;
    private LinearLayout featureRow;
    private LinearLayout checkboxRow;
    private TextView titleLabel;
    private TextView messageLabel;
    private TextView dataLabel;
    private TextView rotationLabel;
    private TextView portionLabel;
    private TextView orientationLabel;
    private TextView speedLabel;
    private TextView resultLabel;
    private TextView latitudeLabel;
    private TextView longitudeLabel;
    private TextView option1Label;
    private TextView option2Label;
    private TextView option3Label;
    private TextView featureLabel;
    private TextView feedbackLabel;
    /**
     * The EditText fields, the CheckBox fields, testStage and resultValue have package visibility
     * rather than private, so other classes in this package can read and change them directly.
     */
    EditText titleInput;
    EditText messageInput;
    EditText dataInput;
    EditText rotationInput;
    EditText portionInput;
    EditText orientationInput;
    EditText speedInput;
    EditText option1Input;
    EditText option2Input;
    EditText option3Input;
    EditText latitudeInput;
    EditText longitudeInput;
    private Spinner featureSpinner;
    private Button executeButton;
    private Button readMeButton;
    private Button detailsButton;
    private Button envCheckButton;
    private Button clearButton;
    private Button beaconTestButton;
    private Button crashTestButton;
    private Button sessionNoButton;
    private Button closeSessionButton;
    private Button setLocationButton;
    CheckBox noDialogCheck;
    CheckBox backgroundCheck;
    CheckBox locationCheck;
    CheckBox pushCheck;
    private CheckBox selfTestModeCheck;
    /**
     * Reset to 0 in every onCreate; putDataPayload writes the "d" entry only while this equals 6.
     */
    int testStage;
    private final int unsetValue = -1;
    private final String selfTestKey = "Galtato_selftestmode";
    /**
     * Filled by onResume from the stored test result when self-test mode is enabled.
     */
    TextView resultValue;
    private ScrollView scrollView;
    /**
     * The array index is the spinner item position, so reordering these labels changes which
     * position each feature has; for example "Feedback" is position 6 and "No selection" is 7.
     */
    private final String[] featureNames = new String[] {
            "Launch Web page",
            "Launch app page",
            "Rate app",
            "Update app",
            "Dial a number",
            "Simple message",
            "Feedback",
            "No selection"
    };
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it only receives the
     * self-test action while this activity exists.
     */
    private BroadcastReceiver testReceiver;

    /**
     * Listeners
     */
    private View.OnClickListener envCheckListener = new EnvCheckClickListener(this);
    private View.OnClickListener crashTestListener = new CrashTestClickListener(this);
    private View.OnClickListener beaconTestListener = new BeaconTestClickListener(this);
    private View.OnClickListener sessionNoListener = new SessionNoClickListener(this);
    private View.OnClickListener setLocationListener = new SetLocationClickListener(this);
    private View.OnClickListener closeSessionListener = new CloseSessionClickListener(this);
    private View.OnClickListener clearListener = new ClearClickListener(this);
    private View.OnClickListener detailsListener = new DetailsClickListener(this);
    private View.OnClickListener readMeListener = new ReadMeClickListener(this);
    private View.OnClickListener executeTestListener = new ExecuteTestClickListener(this);
    private CompoundButton.OnCheckedChangeListener locationCheckListener = new LocationCheckedListener(this);
    private CompoundButton.OnCheckedChangeListener pushCheckListener = new PushCheckedListener(this);
    private CompoundButton.OnCheckedChangeListener selfTestModeCheckListener = new SelfTestModeCheckedListener(this);
    /**
     * Private functions
     */

    /**
     * Broadcast test notifications as a GCM receive intent
     *
     * @param extras : Bundle of GCM payload values
     */
    void broadcastPayload(Bundle extras) {
        // An implicit broadcast with the c2dm RECEIVE action carrying the given extras, so it goes
        // to whatever receivers filter on that action, with no delay and no change of screen.
        Intent intent = new Intent();
        intent.setAction("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtras(extras);
        sendBroadcast(intent);
    }

    /**
     * Broadcast the payload after a delay & throw the app into background
     *
     * @param extras : Bundle of gcn payload values
     */
    final void sendAndGoHome(final Bundle extras) {
        final Intent intent = new Intent();
        intent.setAction("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtras(extras);
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the UI thread; the intent built above goes to the runnable rather than
        // being sent here, and the task fires restartDelayMs later.
        new Handler().postDelayed(new HomeLaunchRunnable(this, intent), restartDelayMs);
        // Launching the HOME category with NEW_TASK puts this app in the background while the
        // delayed task is still pending.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Create and put a dummy 'aps' string in tye payload
     *
     * @param extras : bundle where string is added
     * @param title  : notification title
     * @param body   : notification body
     */
    final void putApsPayload(Bundle extras, String title, String body) {
        // Example: title "Hi" and body "There" give alert "Hi There" and "l" of "2"; title "Hi"
        // with a null body gives alert "Hi" and "l" of "2". So "l" marks where the title ends
        // inside the alert text.
        JSONObject allAlert = new JSONObject();
        int length = 0;
        try {
            // The badge is stored as the string "1", not as a JSON number.
            allAlert.put("badge", Integer.toString(1));
            allAlert.put("sound", "default");

            String alertString = "";
            if (null != title) {
                alertString += title;
                length = title.length();
            }
            if (null != body) {
                alertString += " " + body;
            }
            allAlert.put("alert", alertString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Store into extras bundle
        extras.putString("aps", allAlert.toString());
        extras.putString("l", Integer.toString(length)); // Length of first string
    }

    /**
     * Create and put a dummy 'd' string in the payload
     *
     * @param extras   : bundle where string is added
     * @param option1  : button option 1 value
     * @param option2  : button option 2 value
     * @param option3  ; button option 3 value
     * @param feedback :  true if feedback option should be shown with button
     */
    final void putDataPayload(Bundle extras, String option1, String option2,
                              String option3, boolean feedback) {
        // bundle 'd'
        if (testStage != 6) {
            // For any other stage the bundle gets no "d" entry at all, and any "d" already in it
            // is left as it was.
            return;
        }

        final String optionsKey = "c";
        final String feedbackKey = "i";

        // Example: options "Yes", "No" and null with feedback true give {"c":["Yes","No"],"i":1}.
        // Null options are skipped, so the array holds zero to three entries in argument order,
        // while empty strings are kept.
        JSONObject all = new JSONObject();
        JSONArray options = new JSONArray();
        try {
            if (null != option1) {
                options.put(option1);
            }
            if (null != option2) {
                options.put(option2);
            }
            if (null != option3) {
                options.put(option3);
            }
            all.put(optionsKey, options);

            if (feedback) {
                all.put(feedbackKey, 1);
            } else {
                all.put(feedbackKey, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        extras.putString("d", all.toString());
    }

    /**
     * Return true if friends exists
     *
     * @return true if friends exists
     */
    final boolean hasStoredFriends() {
        // Returns true as soon as the "shstorefrndlist" preference file holds any key at all,
        // whatever the stored values are; an empty or never-written file gives false.
        SharedPreferences storedDetails = getApplicationContext().getSharedPreferences("shstorefrndlist", MODE_PRIVATE);
        if (storedDetails.getAll().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Lock portrait orientation and post a delayed task for a positive count.
     *
     * @param updateSeconds : value handed to the delayed task; 0 or -ve does nothing
     */
    void restartAfterDelay(final int updateSeconds) {
        // A count of zero or less returns before anything changes, so the orientation stays
        // unlocked.
        if (updateSeconds <= 0) {
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The delay is a fixed 5 seconds (5 * 1000 ms) whatever the count is; updateSeconds only
        // reaches RestartRunnable as its argument.
        new Handler().postDelayed(new RestartRunnable(this, updateSeconds), 5*1000);
    }

    /**
     * Keep the soft keyboard hidden when the activity opens
     */
    private void setSoftInputAdjust() {
        // ALWAYS_HIDDEN keeps the keyboard closed when the window gains focus, even though the
        // first focusable view is an EditText.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Function Over-ridden methods
     */
    @Override
    public void onResume() {
        super.onResume();
        // Outside self-test mode the result text is not refreshed and keeps whatever it last
        // showed, which is empty right after onCreate; resultValue is never null here because
        // onCreate always creates it before onResume runs.
        if (SelfTestSettings.isSelfTestModeEnabled(getApplicationContext())) {
            String result = "NO RESULT";
            // Self test mode
            final String testResultKey = "shtestmoderesult";
            final String prefsName = "shtestpref";
            SharedPreferences prefs = getSharedPreferences(prefsName,
                    MODE_PRIVATE);
            // Falls back to "NO RESULT" when the "shtestpref" file has no "shtestmoderesult" key.
            String resultTmp = prefs.getString(testResultKey, result);
            resultValue.setText(resultTmp);
        }
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate, so a failed registration is swallowed here as well.
        try {
            unregisterReceiver(testReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered dynamically, so it receives the self-test action only between
        // this registration and onDestroy.
        IntentFilter testFilter = new IntentFilter();
        testFilter.addAction("com.galtato.library.action.selftest");
        testReceiver = new TestReceiver(this);
        setSoftInputAdjust();
        try {
            registerReceiver(testReceiver, testFilter);
        } catch (Exception e) {
        }
        // Every creation starts at stage 0, so a recreated activity does not keep the previous
        // stage.
        testStage = 0;
        setTitle("Galtato self test mode");
        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Enable Environment check
        buttonRow = new LinearLayout(this);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        readMeButton = new Button(this);
        readMeButton.setText("ReadMe");
        readMeButton.setOnClickListener(readMeListener);
        envCheckButton = new Button(this);
        envCheckButton.setText("Env Check");
        envCheckButton.setOnClickListener(envCheckListener);
        detailsButton = new Button(this);
        detailsButton.setText("Details");
        detailsButton.setOnClickListener(detailsListener);
        buttonRow.addView(readMeButton);
        buttonRow.addView(envCheckButton);
        buttonRow.addView(detailsButton);

        // Enable Result
        resultRow = new LinearLayout(this);
        resultRow.setOrientation(LinearLayout.HORIZONTAL);
        resultLabel = new TextView(this);
        resultLabel.setText("Result  | ");
        resultValue = new TextView(this);
        resultRow.addView(resultLabel);
        resultRow.addView(resultValue);

        // Enable Feature
        featureRow = new LinearLayout(this);
        featureRow.setOrientation(LinearLayout.HORIZONTAL);
        featureLabel = new TextView(this);
        featureLabel.setText("Feature");
        featureSpinner = new Spinner(this);
        featureSpinner.setTag("SHFeatures");
        // simple_spinner_item lays out the closed spinner and simple_spinner_dropdown_item lays
        // out each entry of the open list; both take their text from featureNames.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, featureNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        featureSpinner.setAdapter(adapter);
        featureSpinner
                .setOnItemSelectedListener(new FeatureSelectedListener(this));
        featureRow.addView(featureLabel);
        featureRow.addView(featureSpinner);

        // Enable Title
        titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleLabel = new TextView(this);
        titleLabel.setText("Title");
        titleInput = new EditText(this);
        titleInput.setHint("Enter title here");
        titleRow.addView(titleLabel);
        titleRow.addView(titleInput);

        // Enable message
        messageRow = new LinearLayout(this);
        messageRow.setOrientation(LinearLayout.HORIZONTAL);
        messageLabel = new TextView(this);
        messageLabel.setText("Message");
        messageInput = new EditText(this);
        messageInput.setHint("Enter message here");
        messageRow.addView(messageLabel);
        messageRow.addView(messageInput);

        // Enable data
        dataRow = new LinearLayout(this);
        dataRow.setOrientation(LinearLayout.HORIZONTAL);
        dataLabel = new TextView(this);
        dataLabel.setText("Data");
        dataInput = new EditText(this);
        dataInput.setHint("Enter data here");
        dataRow.addView(dataLabel);
        dataRow.addView(dataInput);

        // Enable Portion-orientation-speed
        portionRow = new LinearLayout(this);
        portionRow.setOrientation(LinearLayout.HORIZONTAL);
        portionLabel = new TextView(this);
        portionLabel.setText("Portion");
        portionInput = new EditText(this);
        orientationLabel = new TextView(this);
        orientationLabel.setText("Orientation");
        orientationInput = new EditText(this);
        speedLabel = new TextView(this);
        speedLabel.setText("Speed");
        speedInput = new EditText(this);
        portionRow.addView(portionLabel);
        portionRow.addView(portionInput);
        portionRow.addView(orientationLabel);
        portionRow.addView(orientationInput);
        portionRow.addView(speedLabel);
        portionRow.addView(speedInput);

        // Enable Rotation
        rotationRow = new LinearLayout(this);
        rotationRow.setOrientation(LinearLayout.HORIZONTAL);
        rotationLabel = new TextView(this);
        rotationLabel.setText("Rotation count");
        rotationInput = new EditText(this);
        selfTestModeCheck = new CheckBox(this);
        selfTestModeCheck.setText("SelfTestMode");
        // setChecked is called before the listener is attached, so showing the stored self-test
        // state does not fire the listener; swapping these two lines would trigger it on every
        // creation.
        selfTestModeCheck.setChecked(SelfTestSettings.isSelfTestModeEnabled(getApplicationContext()));
        selfTestModeCheck.setOnCheckedChangeListener(selfTestModeCheckListener);
        rotationRow.addView(rotationLabel);
        rotationRow.addView(rotationInput);
        rotationRow.addView(selfTestModeCheck);

        // Enable Checkboxes
        checkboxRow = new LinearLayout(this);
        checkboxRow.setOrientation(LinearLayout.HORIZONTAL);
        noDialogCheck = new CheckBox(this);
        noDialogCheck.setText("No dialog");
        backgroundCheck = new CheckBox(this);
        backgroundCheck.setText("Background app");
        locationCheck = new CheckBox(this);
        locationCheck.setText("Location");
        // Location and Push start checked, and their listeners are attached only afterwards for
        // the same reason, so the default state does not fire them.
        locationCheck.setChecked(true);
        locationCheck.setOnCheckedChangeListener(locationCheckListener);
        pushCheck = new CheckBox(this);
        pushCheck.setText("Push");
        pushCheck.setChecked(true);
        pushCheck.setOnCheckedChangeListener(pushCheckListener);
        checkboxRow.addView(noDialogCheck);
        checkboxRow.addView(backgroundCheck);
        checkboxRow.addView(locationCheck);
        checkboxRow.addView(pushCheck);

        // Enable feedback options
        option1Row = new LinearLayout(this);
        option1Row.setOrientation(LinearLayout.HORIZONTAL);
        option1Label = new TextView(this);
        option1Label.setText("Option");
        option1Input = new EditText(this);
        option1Input.setHint("Enter option");
        option1Row.addView(option1Label);
        option1Row.addView(option1Input);

        // Enable feedback options
        option2Row = new LinearLayout(this);
        option2Row.setOrientation(LinearLayout.HORIZONTAL);
        option2Label = new TextView(this);
        option2Label.setText("Option");
        option2Input = new EditText(this);
        option2Input.setHint("Enter option");
        option2Row.addView(option2Label);
        option2Row.addView(option2Input);

        // Enable feedback options
        option3Row = new LinearLayout(this);
        option3Row.setOrientation(LinearLayout.HORIZONTAL);
        option3Label = new TextView(this);
        option3Label.setText("Option");
        option3Input = new EditText(this);
        option3Input.setHint("Enter option");
        option3Row.addView(option3Label);
        option3Row.addView(option3Input);

        // Enable Location
        locationRow = new LinearLayout(this);
        locationRow.setOrientation(LinearLayout.HORIZONTAL);
        locationRow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        latitudeRow = new LinearLayout(this);
        latitudeRow.setOrientation(LinearLayout.HORIZONTAL);
        latitudeRow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        latitudeLabel = new TextView(this);
        latitudeLabel.setText("Lattitude");
        latitudeInput = new EditText(this);
        latitudeInput.setHint("Enter lattitude");
        latitudeRow.addView(latitudeLabel);
        latitudeRow.addView(latitudeInput);
        longitudeRow = new LinearLayout(this);
        longitudeRow.setOrientation(LinearLayout.HORIZONTAL);
        longitudeRow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        longitudeLabel = new TextView(this);
        longitudeLabel.setText("Longitude");
        longitudeInput = new EditText(this);
        longitudeInput.setHint("Enter Longitude");
        longitudeRow.addView(longitudeLabel);
        longitudeRow.addView(longitudeInput);
        setLocationButton = new Button(this);
        setLocationButton.setText("Set Location");
        setLocationButton.setOnClickListener(setLocationListener);

        // Crash, beacon and session test buttons
        beaconRow = new LinearLayout(this);
        beaconRow.setOrientation(LinearLayout.HORIZONTAL);
        beaconRow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        sessionNoButton = new Button(this);
        sessionNoButton.setText("Session No");
        sessionNoButton.setOnClickListener(sessionNoListener);
        crashTestButton = new Button(this);
        crashTestButton.setText("Crash test");
        crashTestButton.setOnClickListener(crashTestListener);
        beaconTestButton = new Button(this);
        beaconTestButton.setText("Beacon test");
        beaconTestButton.setOnClickListener(beaconTestListener);
        // Beacon support is checked once at creation, so the button's enabled state does not
        // follow later changes until the activity is rebuilt.
        beaconTestButton.setEnabled(SelfTestSettings.isBeaconSupported(getApplicationContext()));
        beaconRow.addView(crashTestButton);
        beaconRow.addView(beaconTestButton);
        beaconRow.addView(sessionNoButton);

        // Enable Execution
        clearButton = new Button(this);
        clearButton.setText("Clear");
        clearButton.setOnClickListener(clearListener);
        closeSessionButton = new Button(this);
        closeSessionButton.setText("CloseTestSession");
        closeSessionButton.setOnClickListener(closeSessionListener);

        // Add components to main layout
        mainLayout.addView(buttonRow);
        mainLayout.addView(resultRow);
        mainLayout.addView(featureRow);
        mainLayout.addView(titleRow);
        mainLayout.addView(messageRow);
        mainLayout.addView(dataRow);
        mainLayout.addView(portionRow);
        mainLayout.addView(rotationRow);
        mainLayout.addView(checkboxRow);
        // Header placed directly above the three option rows.
        feedbackLabel = new TextView(this);
        feedbackLabel.setText("Feedback options");
        mainLayout.addView(feedbackLabel);
        mainLayout.addView(option1Row);
        mainLayout.addView(option2Row);
        mainLayout.addView(option3Row);
        mainLayout.addView(latitudeRow);
        mainLayout.addView(longitudeRow);
        mainLayout.addView(setLocationButton);
        mainLayout.addView(beaconRow);

        // Add components to execute layout and then main layout
        executeButton = new Button(this);
        // setElevation and setTranslationZ only exist from API 21 (LOLLIPOP) onward, so older
        // devices skip these calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            executeButton.setElevation(10);
            executeButton.setTranslationZ(2);
            executeButton.buildLayer();
        }
        executeButton.setText("Execute Test");
        executeButton.setOnClickListener(executeTestListener);
        executeRow = new LinearLayout(this);
        executeRow.setOrientation(LinearLayout.HORIZONTAL);
        executeRow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        executeRow.addView(clearButton);
        executeRow.addView(executeButton);
        executeRow.addView(closeSessionButton);

        // Add to scroll layout
        mainLayout.addView(executeRow);
        // A ScrollView may hold only one direct child, so all rows go inside mainLayout first,
        // which lets the tall form scroll on small screens.
        scrollView = new ScrollView(this);
        scrollView.addView(mainLayout);

        setContentView(scrollView);
    }
}
