/*
 * Holds app-wide constants plus a few mutable static switches: feature flags, ordered log levels,
 * view counts, default ports and autologin modes.
 */
package it.fenvinex.easymeetingS;

public class Config {

    //// CRITICAL CONTRIBUTION SPLIT VERSIONs!!!!
    public final static boolean MOVERIO_VERSION = false;
    public final static boolean ADD_MULTI_VIEW = false;
    public final static boolean POLICECOP_DEMO = false;
    public final static boolean POLICECOP_SKIP_CAMERA = false;
    //// CRITICAL CONTRIBUTION SPLIT VERSIONs!!!!

    public final static int LOG_TRACE = 0;
    /**
     * Levels rise with severity from LOG_TRACE at 0 to LOG_CRITICAL at 6; callers pass them to
     * Utility.appendLog, as ClientService does.
     */
    public final static int LOG_DEBUG = 1;
    public final static int LOG_INFO = 2;
    public final static int LOG_NOTICE = 3;
    public final static int LOG_WARNING = 4;
    public final static int LOG_ERROR = 5;
    public final static int LOG_CRITICAL = 6;

    public final static int SCREENSHARE_VIEW_ID = 8;

    public final static boolean USE_MIN_CAMERA_SIZE = false;
    public final static boolean RUN_IN_BACKGROUND = true;
    public final static boolean FAKE_YUYV = false;
    public final static boolean FORCE_QIUT_RESTART_ON_DISCONNECT = false;
    public static final boolean USEPROXY = false;           //only for proxy testing
    /**
     * Unlike its neighbours USESSL is not final, so code may change it at runtime and every reader
     * sees the one shared value.
     */
    public static boolean USESSL = false;

    public final static int DEFAULT_COM_MODE = 0;

    public static final int DEFAULT_FBK_PORT = 8010;
    public static final int DEFAULT_HTTP_PORT = 443;
    public static final int DEFAULT_TLS_PORT = 9010;

    public static final int MULTI_VIEWS = 5;
    public static final int MAX_VIEWS = 9;

    //---< Autologin vars >---//
    public static boolean DO_AUTOLOGIN = false;
    /**
     * DO_AUTOLOGIN above is also non-final; the mode codes from NO_AUTOLOGIN to AUTOLOGIN_SET run
     * 0 to 4.
     */
    public static final int NO_AUTOLOGIN = 0;
    public static final int AUTOLOGIN_WALTER_IAKTA= 1;
    public static final int AUTOLOGIN_U1_GSM = 2;
    public static final int AUTOLOGIN_TEST = 3;
    public static final int AUTOLOGIN_SET = 4;

    /**
     * AUTOLOGIN_WIND has the same value 4 as AUTOLOGIN_SET, so the two cannot be told apart by
     * value.
     */
    public static final int AUTOLOGIN_WIND = AUTOLOGIN_SET;
    //---< -------------- >---//

}
