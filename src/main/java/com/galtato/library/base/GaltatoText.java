package com.galtato.library.base;

/**
 * Class containing text elements used by galtato library
 */
public enum GaltatoText {
    INSTANCE;

    /** version of cloud. **/
    private static final String VERSION_CLOUD = "1";
    /** version for selling arguments **/
    private static final String SELLING_ARGUMENT = "1";
    /** version of new feature added **/
    private static final String FEATURE_NUMBER = "3";
    /** version of bugfix added **/
    private static final String BUGFIX_NUMBER = "6";
    /** library version of galtato **/
    public static final String SHLIBRARY_VERSION =
            VERSION_CLOUD
            + "/"
            + SELLING_ARGUMENT
            + "."
            + FEATURE_NUMBER
            + "." + BUGFIX_NUMBER
    ;

    //Keys for SharedPreferences
    /** File name used by other SH_LIBRARY component to log bugs/issues, database errors*/
    public static final String SHSHARED_PREF_LOGGING = "shlogbugger";
    /** Shared preferences element of galtato library. */
    public static final String SHSHARED_PREF = "shsharedpref";
    /** Shared store permanently elements of galtato library */
    public static final String SHSHARED_PREF_PERM = "shstoreperm";
    /** shared preference for ibeacons **/
    public static final String SHSHARED_PREF_IBEACON = "shstoreibeacon";
    /** friend list shared preference **/
    public static final String SHSHARED_PREF_FRNDLST = "shstorefrndlist";
    /** shared preference for buffer **/
    public static final String SHSHARED_PREF_STAGGING = "shbufferstagging";
    /** Galtato log tag. */
    public static final String SHLOGTAG = "Galtato";

    //Data types for GaltaTo.sendTag
    /** String type. */
    public static final String TYPE_STRING = "string";
    /** Numeric type. */
    public static final String TYPE_NUMERIC = "numeric";
    /** DateTime type. */
    public static final String TYPE_DATETIME = "datetime";

    /** constant for key. **/
    public static final String SH_KEY = "key";
    /** constant for value. **/
    public static final String SH_VALUE = "value";
    /** constant for operator. **/
    public static final String SH_OPERATOR = "operator";
    /** constant for type. **/
    public static final String SH_TYPE = "type";
    /** Add operator. */
    public static final String SH_OPERATOR_ADD = "+";

    //Shared Preference Keys
    /** GCM in use key. */
    public static final String SHGCM_FLAG = "gcmFlag";
    /** URL FxCode**/
    public static final String GALTATO_URL_FX_CODE = "shurlfxcode";
    /** Location in use key. */
    public static final String SHLOCATION_FLAG = "locationFlag";
    /** Shared preference flag to check whether need to process screen orientation. */
    public static final String SHOREN_SHOW_DIALOG = "shorientationDialog";
    /** Shared preference flag to check whether devide does not supports Bluetooth. */
    public static final String GALTATO_DEVICE_NO_BLE = "noBle";
    /** first run points or not key**/
    public static final String SHFIRST_RUN = "first_run";
    /** show pending status **/
    public static final String SHOW_PENDING_DIALOG = "shShowPendingDialog";
    /** Intent extra key holding the app foreground/background status. */
    public static final String SHSTATUS_NAME = "status";
    /** Foreground state, launch for info,feedback,custom messages dialog. */
    public static final String SHSTATUS_FOREGROUND = "app_status_foreground";
    /** Background state , app has received msg previously but the UI is suppressed. */
    public static final String SHSTATUS_BACKGROUND = "app_status_background";
    /** Shared preference flag to check whether need to process URL dialog messages. */
    public static final String SHOREN_SHOW_URL_DIALOG = "shorientationURLDialog";
    /** Beacon in use key. */
    public static final String SHBEACON_FLAG = "iBeaconFlag";
    /** whether device support ibeacons or not type boolean**/
    public static final String SHDEVICEBEACONSUPRT = "shDeviceSuppotBeacon";
    /** beacon status reported
     *  Note:-Absence of shared preference would imply beacon not running    */
    public static final String SHBEACONSTATRPRTED = "shBeaonStatusReported";
    /** Flag to check if User has opted for iBeacons or not and Galtato server SDK abd app have supported iBeacons features*/
    public static final String SHCHECKIBEACONDONE = "shCheckIbeaconDone";
    /** App status in foreground or background. */
    public static final String SHAPPSTATUSFLAG = "shAppStatusFlag";
    /** APP install state . */
    public static final String SHINSTALL_STATE = "install_state";
    /** App in use key. */
    public static final String SHSHOW_FEEDBACK_DIALOG = "feedbackDialog";
    /** App key in use for the content received. */
    public static final String SHAPP_KEY = "app_key";
    /** code received from broadcast receiver. **/
    public static final String SHOREN_CODE = "shorientationCode";
    /** title received from broadcast receiver**/
    public static final String SHOREN_TITLE = "shorientationtitle";
    /** message received from broadcast receivers. **/
    public static final String SHOREN_MSG = "shorientationmsg";
    /** data received from broadcast receivers. **/
    public static final String SHOREN_DATA = "shorientationdata";
    /**slide used in app for notification text.**/
    public static final String SHOREN_SLIDE = "shorientationslide";
    /**slide used in app for notification text.**/
    public static final String SHOREN_SLIDE_DIRECTION = "shorientationslideDirection";
    /**slide used in app for notification text.**/
    public static final String SHOREN_SLIDE_SPEED = "shorientationslideSpeed";
    /**slide used in app for notification text.**/
    public static final String SHOREN_SLIDE_PIXEL = "shorientationslidePixel";
    /** phone gap app. **/
    public static final String PHONEGAP_APP = "shphonegapapp";
    /** phonegap URL for receiving content. **/
    public static final String PHONEGAP_URL = "shphonegapurl";
    /** message id used for re association. **/
    public static final String SHOREN_MESSAGE_ID = "shmsgid";
    /** Shared preference for ibeacon time stamp. **/
    public static final String SHBEACONTIMESTAMP = "shbeacontimestamp";
    /** package name. **/
    public static final String SHPACKAGENAME = "shpackagename";
    /** previous page push when app lunches from background. **/
    public static final String SHPGPREVPAGE = "shpgprevpage";
    /** timezone of the user. **/
    public static final String SHTIMEZONE = "shtimezone";
    /** Key for log permission. **/
    public static final String SHLOG_ALLOWED = "shlogallowed";

    //JSON Keys for shLog
    /** "domain" key for shLog. */
    public static final String SHDOMAIN = "domain";
    /** "code" key for shLog. */
    public static final String SHCODE = "code";
    /** "comment" key for shLog. */
    public static final String SHCOMMENT = "comment";
    /**Key for location.**/
    public static final String SHLOC_IS_MANUAL = "loc_is_manual";
    /**Latitude key for location.**/
    public static final String SHLOC_LAT = "loc_lat";
    /**Longitude key for location.**/
    public static final String SHLOC_LNG = "loc_lng";
    /** "filename" key for shLog. */
    public static final String SHFILE_NAME = "filename";
    /** "funcname" key for shLog. */
    public static final String SHFUNC_NAME = "funcname";
    /** "linenum" key for shLog. */
    public static final String SHLINE_NUM = "linenum";
    /** message_id key for shLog. */
    public static final String SHMESSAGE_ID = "message_id";
    /** result key for shLog. */
    public static final String SHRESULT = "result";

    //User Demographic constants
    /** email**/
    public static final String sh_email = "sh_email";
    /** contact no**/
    public static final String sh_phone = "sh_phone";
    /** Gender**/
    public static final String sh_gender = "sh_gender";
    /** custom user id**/
    public static final String sh_cuid = "sh_cuid";
    /** First name of user**/
    public static final String sh_first_name = "sh_first_name";
    /** Last name of user**/
    public static final String sh_last_name = "sh_last_name";
    /**user data of birth**/
    public static final String sh_date_of_birth = "sh_date_of_birth";
    /** user registration date**/
    public static final String sh_registered = "sh_registered";
    /**User state of dynamic rating dialog**/
    public static final String sh_rated = "sh_rated";
    /**user utc offset key for demographic data.**/
    public static final String sh_utc_offset = "sh_utc_offset";

    //Event response status
    /** event status key accepted. **/
    public static final int GALTATO_ACCEPTED = 1;
    /** event status key declined. **/
    public static final int GALTATO_DECLINED = -1;
    /** event status key postponed. **/
    public static final int GALTATO_POSTPONED = 0;

    //Logs
    /** galtato library needs to be updated.**/
    public static final String GALTATO_INFO_LIBRARY_OLD = "A newer version of the GaltaTo Library is available: ";
    /** galtato is not initialized.**/
    public static final String GALTATO_ERROR_NOT_INITIALIZED = "Galtato is not initialized properly in your app";
    /** Invalid activity called. **/
    public static final String GALTATO_ERROR_INVALID_ACTIVITY = "Invalid Activity called ";
    /** context is null.**/
    public static final String GALTATO_ERROR_NULL_CONTEXT = "Context is null,returning.. ";
    /** extra are returned null.**/
    public static final String GALTATO_ERROR_NULL_EXTRAS = "Extras ins null, returning..";
    /** unhandlled code.**/
    public static final String GALTATO_WARNING_UNHANDLED_CODE = "Received unhandled code ";
    /** activity null value.**/
    public static final String GALTATO_ERROR_NULL_ACTIVITY ="Activity is null, returning..";
    /** missing receiver for phone gap.**/
    public static final String GALTATO_ERROR_PHONEGAP = "Missing receiver for phonegap. Please refer galtato docs";
    /** missing receiver for custom json.**/
    public static final String GALTATO_ERROR_CUSTOM_JSON = "Missing receiver for receiving custom json. Please refer galtato docs";
    /** feddback success**/
    public static final String GALTATO_INFO_FEEDBACK_SUCCESS = "Feedback sent successfully !";
    /** feddback error**/
    public static final String GALTATO_ERROR_FEEDBACK = "Error sending feedback ";
    /** no ibeacon**/
    public static final String GALTATO_INFO_NOIBEACON="Application has not enabled support for iBeacons";
    /** doesnt support iBeacons**/
    public static final String GALTATO_INFO_DEVICE_NOTSUPPORT_IBEACON="Device doesnt support iBeacons / BLE";
    /**Please correctly format phone nubmer**/
    public static final String GALTATO_WARNING_INVALID_PHONENUMBER = "Please provide phonenumber in following format +<country code><national destination code(optional)<subscriber number>Example +61XXXXXXXXX";

    //Broadcast Receiver Intents
    /** Broadcast Intent for Galtato Accepted Event.  */
    public static final String BROADCAST_GALTATO_ACCEPTED = "com.galtato.intent.action.gcm.GALTATO_ACCEPTED";
    /** Broadcast Intent for Galtato Declined Event.  */
    public static final String BROADCAST_GALTATO_DECLINED = "com.galtato.intent.action.gcm.GALTATO_DECLINED";
    /** Broadcast Intent for Galtato Postponed Event. */
    public static final String BROADCAST_GALTATO_POSTPONED = "com.galtato.intent.action.gcm.GALTATO_POSTPONED";

    /** Yes button text. */
    public static String GALTATO_YES = "Yes Please!";
    /** Cancel button text. */
    public static String GALTATO_CANCEL = "Cancel";
    /** Okay button text. */
    public static String GALTATO_OKAY = "Okay";
    /** Close button text. */
    public static String GALTATO_CLOSE = "Close";
    /** Submit button text. */
    public static String GALTATO_SUBMIT = "Submit";
    /** Rate button text. */
    public static String GALTATO_RATE = "Rate";
    /** Update button text. */
    public static String GALTATO_UPDATE = "Update";
    /** Later button text. */
    public static String GALTATO_LATER = "Later";
    /** Dismiss button text. */
    public static String GALTATO_DISMISS = "Dismiss";

    /** String for Bluetooth enable prompt, iBeacons */
    public static String GALTATO_BT_ENABLE_MSG = "iBeaons require Bluetooth. Do you want to enable it";
    /** String for Bluetooth enable title, iBeacons */
    public static String GALTATO_BT_ENABLE_TITLE = "Start Bluetooth";

    /** Title hint for the feedback dialog: "Enter title for feedback". */
    public static String GALTATO_HINT_FEEDBACK_TITLE = "Enter title for feedback";
    /** Content hint for the feedback dialog: "Enter feedback here". */
    public static String GALTATO_HINT_FEEDBACK_CONTENT = "Enter feedback here";
    /** Window title for the feedback dialog: "We love feedback". */
    public static String GALTATO_WINDOW_FEEDBACK_TITLE = "We love feedback";
    /** Title for the feedback dialog: "Title". */
    public static String GALTATO_DIALOG_FEEDBACK_TITLE = "Title";
    /** Content for the feedback dialog: "Feedback". */
    public static String GALTATO_DIALOG_FEEDBACK_CONTENT = "Feedback";
    /** Anonymous checkbox for the feedback dialog: "Send as anonymous". */
    public static String GALTATO_DIALOG_FEEDBACK_SEND_ANONYMOUS = "Send as anonymous";
}
