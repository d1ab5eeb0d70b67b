/*
 * Loads, holds and saves the app's user, language, connection and proxy settings in one private
 * SharedPreferences file, always opened through an ObscuredSharedPreferences wrapper. The
 * singleton constructor calls LoadSettings at once, which copies stored keys into the public
 * fields, clamps the log level and, on any exception, falls back to ResetDefaultSettings while
 * keeping the current language. SaveSettings writes the general fields back but not the password,
 * while SaveLoginData writes the login values with the password encoded by Easymeeting's
 * SSLCryptoEncode; LoadSettings decodes it with SSLCryptoDecode after making sure the coreengine
 * library is loaded. The menu-state and last-login helpers each take a caller's Context and touch
 * a single key.
 */
package it.fenvinex.easymeetingS.Common.Manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import it.fenvinex.easymeetingS.Common.IVCConst;
import it.fenvinex.easymeetingS.Common.Logger;
import it.fenvinex.easymeetingS.Config;
import it.fenvinex.easymeetingS.Easymeeting;
import it.fenvinex.easymeetingS.ObscuredSharedPreferences;
import it.fenvinex.easymeetingS.Utility;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsManager {
    /**
     * Created lazily by getInstance; the first creation also runs LoadSettings.
     */
    private static SettingsManager instance;

    /**
     * Easymeeting singleton: its androidContext opens the preferences file and its SSLCrypto
     * methods encode and decode the stored password.
     */
    private Easymeeting em = null;
    private static final String TAG = "SETTINGS_MNG";
    /**
     * Every method here reads and writes this same file, so keys must stay unique across all
     * settings groups.
     */
    private static final String MY_PREFS_FILE_NAME = "emprefs";
    private static final String KEY_CONF = "__KEY_CONF__";
    private static final String KEY_USERNAME = "__KEY_USERNAME__";
    private static final String KEY_PASSWORD = "__KEY_PASSWORD__";
    private static final String KEY_SERVER = "__KEY_SERVER__";
    private static final String KEY_PIN = "__KEY_PIN__";
    /**
     * Stored as the text "true" or "false" rather than as a boolean; see setLastLoginSuccessful.
     */
    private static final String KEY_SUCCESFUL_LOGIN = "__SUCC_LOGIN__";
    private static final String KEY_DISCONNECT_BY_USER = "__KEY_DISCONNECT_BY_USER__";
    private static final String KEY_TOP_MENU = "top_menu";
    private static final String KEY_BOTTOM_MENU = "bottom_menu";

    public static final String KEY_SETTINGS_VERSION = "settings_version";
    public static final String KEY_VERSION_TYPE = "version_type";
    public static final String KEY_LOG_LEVEL = "log_level";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_CONFIRM_QUIT ="confirm_quit";
    public static final String KEY_COM_MODE ="com_mode";
    public static final String KEY_CAMERA_MODE ="camera_mode";
    public static final String KEY_NEW_LAYOUT = "new_layout";

    public static final String KEY_USE_SSL = "use_ssl";
    public static final String KEY_FBK_PORT = "fbk_port";
    public static final String KEY_FBK_TIMEOUT = "fbk_timeout";
    public static final String KEY_FBK_PING_TIMEOUT = "fbk_ping_timeout";
    public static final String KEY_FBK_CLIENT_PORT = "fbk_client_port";
    public static final String KEY_TLS_PORT = "tls_port";
    public static final String KEY_TLS_CLIENT_PORT = "tls_client_port";
    public static final String KEY_HTTP_SERVER_PORT = "http_server_port";
    public static final String KEY_HTTP_USE_PROXY = "http_use_proxy";
    public static final String KEY_HTTP_SET_PROXY_MANUALLY = "http_set_proxy_manually";
    public static final String KEY_HTTP_PROXY_IP = "http_proxy_ip";
    public static final String KEY_HTTP_PROXY_PORT = "http_proxy_port";
    public static final String KEY_HTTP_USE_PROXY_AUTH = "http_use_proxy_auth";
    public static final String KEY_HTTP_PROXY_USER = "http_proxy_user";

    /**
     * Zero means nothing has been saved yet; LoadSettings turns it into 1 and saves the full set
     * once.
     */
    public int SettingsVersion;

    public String UserName;
    public String UserPass;
    public String Room;
    public String ServerAddress;


    public int VersionType = 0;
    public int LogLevel;
    public int Language;

    public int OSLanguage;                                                                          // index of the language detected from the OS locale
    /**
     * Set only by ResetDefaultSettings and read by LoadSettings to decide whether OSLanguage
     * should follow the stored Language.
     */
    private boolean FOSLangNotInApplLang;                                                           // true if OS Language is different from Application Languages

    private boolean TopMenuClosed;                                                                  // true if menu top is closed
    private boolean BottomMenuClosed;                                                               // true if menu bottom is closed

    // CONECTION
    public boolean ConfirmQuit;

    public int ComMode;
    public int CameraModeSet;

    public boolean newLayout = false;
    public boolean UseTLS;
    public Integer FbkServerPort;
    public int FbkTimeout;
    public int FbkPingTimeout;
    public int FbkClientServerPort;
    // TLS settings
    public int TlsServerPort;
    public int TlsClientServerPort;

    // HTTP settings
    public Integer HttpServerPort;
    public boolean HttpUseProxy;
    public boolean HttpSetProxyManually;
    public String HttpProxyIP;
    public int HttpProxyPort;
    public boolean HttpUseProxyAuth;
    public String HttpProxyUser;

    /**
     * Synchronized so concurrent first calls build a single instance; because the constructor
     * loads settings, Easymeeting should already have its context when this is first called.
     */
    public static synchronized SettingsManager getInstance(){
        if (instance == null) instance = new SettingsManager();
        return instance;
    }

    /**
     * The boolean from LoadSettings is dropped here, so a failed load leaves whatever LoadSettings
     * or its reset fallback assigned.
     */
    public SettingsManager() {

        em = Easymeeting.getInstance();

        LoadSettings();
    }

    /**
     * Reads a smaller set of keys using the names "user_name" and "user_pass" instead of the KEY_
     * constants used by LoadSettings.
     */
    public boolean LoadSettings_old() {
        if(em.androidContext == null) {
            Logger.e(TAG, "cannot perforn LoadSettings() because androidContext is null");
            return(false);
        }

        try {
            SharedPreferences prefs = new ObscuredSharedPreferences(
                    em.androidContext,
                    em.androidContext.getSharedPreferences(MY_PREFS_FILE_NAME, Context.MODE_PRIVATE));
            SettingsVersion = prefs.getInt(KEY_SETTINGS_VERSION, 0);
            UserName = prefs.getString("user_name", "");
            prefs.getString("user_pass", "");
            VersionType = prefs.getInt(KEY_VERSION_TYPE, 0);
            LogLevel = prefs.getInt(KEY_LOG_LEVEL, IVCConst.DEFAULT_LOG_LEVEL);
            // A stored level below 2 is raised to 2 and committed immediately, so the next load
            // already sees 2.
            if (LogLevel < 2) {
                LogLevel = 2;
                prefs.edit().putInt(KEY_LOG_LEVEL, LogLevel).commit();
            }
            Language = prefs.getInt(KEY_LANGUAGE, Language);
            if ((ComMode < 0) && (ComMode > 1)) ComMode = 0;
            // First load with no stored version: mark version 1 and persist the whole current
            // state.
            if (SettingsVersion == 0) {
                SettingsVersion = 1;
                SaveSettings();
            }
        } catch (Exception ex) {
            Logger.e(TAG, "ERROR: " + ex.getMessage());
            return(false);
        }
        return(true);
    }

    /**
     * Assigns in-memory defaults to every setting without writing them to storage; callers must
     * call SaveSettings to persist them. With keepLang true the current Language survives, but
     * OSLanguage is still recomputed from the device locale.
     */
    public void ResetDefaultSettings(boolean keepLang){

        // the language in use, put back at the end when keepLang asks to keep it
        int keptLanguage = Language;
        try {
            UserName = "";
            UserPass = "";
            Room = "";
            LogLevel = IVCConst.DEFAULT_LOG_LEVEL;
            Language = 0;
            OSLanguage = 0;
            if(!keepLang) this.ResetDefaultLanguage();
            ConfirmQuit = true;
            ComMode = Config.DEFAULT_COM_MODE;
            CameraModeSet = 0;
            UseTLS = false;
            // Free versions default to the cluster host, the others to the server host;
            // LoadSettings uses the same choice for its fallback.
            if(VersionType == IVCConst.VERSION_FREE)
                ServerAddress = "cluster1.videoconf.example";
            else
                ServerAddress = "server1.videoconf.example";

            FbkServerPort = 8014;
            FbkTimeout = 60;
            FbkPingTimeout = 60;
            FbkClientServerPort = Config.DEFAULT_FBK_PORT;
            TlsServerPort = 9014;
            TlsClientServerPort = Config.DEFAULT_TLS_PORT;
            HttpServerPort = Config.DEFAULT_HTTP_PORT;
            HttpUseProxy = false;
            HttpSetProxyManually = false;
            HttpProxyIP = "192.168.12.2";
            HttpProxyPort = 8080;
            HttpUseProxyAuth = false;
            HttpProxyUser = "";

            // The list order fixes the index: en 0, it 1, es 2, fr 3, ar 4. For example, a default
            // locale with language "it" gives index 1, whatever its country.
            String locale = Locale.getDefault().getLanguage().toLowerCase();
            ArrayList<String> LanguageCodes = new ArrayList<>();
            LanguageCodes.add("en");
            LanguageCodes.add("it");
            LanguageCodes.add("es");
            LanguageCodes.add("fr");
            LanguageCodes.add("ar");
            Language = 0;
            // A locale outside the list leaves Language at 0 and sets the flag, for example "de"
            // gives Language 0, OSLanguage 0 and FOSLangNotInApplLang true.
            if(LanguageCodes.contains(locale)) {
                this.OSLanguage = Language = LanguageCodes.indexOf(locale);
                FOSLangNotInApplLang = false;
            }
            else {
                this.OSLanguage = Language;
                FOSLangNotInApplLang = true;
            }

            // Restored after the locale lookup so that lookup cannot override a language the
            // caller asked to keep.
            if(keepLang) Language = keptLanguage;

            TopMenuClosed = false;
            BottomMenuClosed = false;
        }catch (Exception ex){
            // Failures are only logged; fields assigned before the exception keep their new
            // values.
            Log.e(TAG, "ResetDefaultSettings ERROR: " + ex.getMessage());
            Utility.appendLog(TAG, ex.getMessage(), Config.LOG_ERROR);
        }
    }

    private void ResetDefaultLanguage(){
        this.Language = 0;
    }

    /**
     * Reads every general setting from the preferences file, decoding the password on the way,
     * then clamps LogLevel and saves once on a first run. Any exception resets to defaults with
     * the language kept and returns false.
     */
    public boolean LoadSettings() {
        // Without a context and before the native library has been loaded, returns false and
        // leaves every field unchanged.
        if(em.androidContext == null && !Utility.CheckNativeLib()) {
            Logger.e(TAG, "cannot perforn LoadSettings() because state.androidContext is null");
            return(false);
        }

        try {
            SharedPreferences prefs = new ObscuredSharedPreferences(
                    em.androidContext,
                    em.androidContext.getSharedPreferences(MY_PREFS_FILE_NAME, Context.MODE_PRIVATE));
            SettingsVersion = prefs.getInt(KEY_SETTINGS_VERSION, 0);
            UserName = prefs.getString(KEY_USERNAME, "");
            // Holds the encoded form written by SaveLoginData; an absent key yields an empty
            // string, which is still passed to the decoder below.
            String hashedPswd = prefs.getString(KEY_PASSWORD, "");

            // The decode call below needs the coreengine library loaded and the engine
            // initialized, so this runs init and OpaqueInitTF first and records the load in
            // alreadyLoadedLib.
            if(!Utility.CheckNativeLib()) {
                System.loadLibrary("coreengine");
                em.alreadyLoadedLib = true;
                em.init();
                em.OpaqueInitTF();
            }

            UserPass = em.SSLCryptoDecode(hashedPswd);
            Room = prefs.getString(KEY_CONF, "");
            VersionType = prefs.getInt(KEY_VERSION_TYPE, 0);
            LogLevel = prefs.getInt(KEY_LOG_LEVEL, IVCConst.DEFAULT_LOG_LEVEL);
            // The current field value is the fallback, so a missing key keeps whatever language
            // was set before this load.
            this.Language = prefs.getInt(KEY_LANGUAGE, this.Language);
            // When the OS language is not among the app languages, OSLanguage mirrors the stored
            // choice instead of the locale default.
            if(FOSLangNotInApplLang) this.OSLanguage = this.Language;
            ConfirmQuit = prefs.getBoolean(KEY_CONFIRM_QUIT, true);
            ComMode = prefs.getInt(KEY_COM_MODE, Config.DEFAULT_COM_MODE);
            CameraModeSet = prefs.getInt(KEY_CAMERA_MODE, 0);
            newLayout = prefs.getBoolean(KEY_NEW_LAYOUT, false);

            // With Config.USESSL off, TLS is forced off whatever the stored flag says.
            if(Config.USESSL)
                UseTLS = prefs.getBoolean(KEY_USE_SSL, false);
            else
                UseTLS = false;

            if(VersionType == IVCConst.VERSION_FREE)
                ServerAddress = prefs.getString(KEY_SERVER, "cluster1.videoconf.example");
            else
                ServerAddress = prefs.getString(KEY_SERVER, "server1.videoconf.example");

            // These fallbacks match the values in ResetDefaultSettings, so a missing key loads the
            // same value a reset would assign.
            FbkServerPort = prefs.getInt(KEY_FBK_PORT, 8014);
            FbkTimeout = prefs.getInt(KEY_FBK_TIMEOUT, 60);
            FbkPingTimeout = prefs.getInt(KEY_FBK_PING_TIMEOUT, 60);
            FbkClientServerPort = prefs.getInt(KEY_FBK_CLIENT_PORT, Config.DEFAULT_FBK_PORT);
            TlsServerPort = prefs.getInt(KEY_TLS_PORT, 9014);
            TlsClientServerPort = prefs.getInt(KEY_TLS_CLIENT_PORT, Config.DEFAULT_TLS_PORT);
            HttpServerPort = prefs.getInt(KEY_HTTP_SERVER_PORT, Config.DEFAULT_HTTP_PORT);
            HttpUseProxy = prefs.getBoolean(KEY_HTTP_USE_PROXY, false);
            HttpSetProxyManually = prefs.getBoolean(KEY_HTTP_SET_PROXY_MANUALLY, false);
            HttpProxyIP = prefs.getString(KEY_HTTP_PROXY_IP, "192.168.12.2");
            HttpProxyPort = prefs.getInt(KEY_HTTP_PROXY_PORT, 8080);
            HttpUseProxyAuth = prefs.getBoolean(KEY_HTTP_USE_PROXY_AUTH, false);
            HttpProxyUser = prefs.getString(KEY_HTTP_PROXY_USER, "");

            // Keeps LogLevel within LOG_TRACE..LOG_CRITICAL: a stored value below LOG_TRACE
            // becomes LOG_TRACE, one above LOG_CRITICAL becomes LOG_CRITICAL.
            if(LogLevel < Config.LOG_TRACE)
                LogLevel = Config.LOG_TRACE;

            if(LogLevel > Config.LOG_CRITICAL)
                LogLevel = Config.LOG_CRITICAL;

            if((this.Language < 0) && (this.Language > 4))
                this.Language = 0;

            // SaveSettings runs here before the menu flags are read, and it does not write the
            // password or the menu keys.
            if (SettingsVersion == 0) {
                SettingsVersion = 1;
                SaveSettings();
            }
            // Absent keys mean both menus start open.
            TopMenuClosed = prefs.getBoolean(KEY_TOP_MENU, false);
            BottomMenuClosed = prefs.getBoolean(KEY_BOTTOM_MENU, false);

        } catch (Exception ex) {
            Log.e(TAG, "LoadSettings ERROR: " + ex.getMessage());
            Utility.appendLog(TAG, ex.getMessage(), Config.LOG_ERROR);
            // Any failure, including a library load or decode error, resets to defaults but keeps
            // the language that was in effect when the exception was thrown.
            ResetDefaultSettings(true);
            return(false);
        }
        return(true);
    }

    /**
     * Writes the general settings, each in its own edit and synchronous commit, so an exception
     * partway leaves the earlier keys already written. The password, version type and menu flags
     * are not written here.
     */
    public boolean SaveSettings() {
        if(em.androidContext == null) {
            Logger.e(TAG, "cannot perforn SaveSettings() because androidContext is null");
            return(false);
        }

        try {
            SharedPreferences prefs = new ObscuredSharedPreferences(
                    em.androidContext,
                    em.androidContext.getSharedPreferences(MY_PREFS_FILE_NAME, Context.MODE_PRIVATE));
            prefs.edit().putString(KEY_USERNAME, UserName).commit();
            prefs.edit().putString(KEY_CONF, Room).commit();
            prefs.edit().putInt(KEY_SETTINGS_VERSION, SettingsVersion).commit();
            prefs.edit().putInt(KEY_LOG_LEVEL, LogLevel).commit();
            prefs.edit().putInt(KEY_LANGUAGE, this.Language).commit();
            prefs.edit().putBoolean(KEY_CONFIRM_QUIT, ConfirmQuit).commit();
            prefs.edit().putInt(KEY_CAMERA_MODE, CameraModeSet).commit();
            prefs.edit().putBoolean(KEY_NEW_LAYOUT, newLayout).commit();
            prefs.edit().putInt(KEY_COM_MODE, ComMode).commit();
            prefs.edit().putBoolean(KEY_USE_SSL, UseTLS).commit();
            prefs.edit().putString(KEY_SERVER, ServerAddress).commit();
            // FbkServerPort and HttpServerPort are Integer fields, unboxed for putInt.
            prefs.edit().putInt(KEY_FBK_PORT, FbkServerPort).commit();
            prefs.edit().putInt(KEY_FBK_TIMEOUT, FbkTimeout).commit();
            prefs.edit().putInt(KEY_FBK_PING_TIMEOUT, FbkPingTimeout).commit();
            prefs.edit().putInt(KEY_FBK_CLIENT_PORT, FbkClientServerPort).commit();
            prefs.edit().putInt(KEY_TLS_PORT, TlsServerPort).commit();
            prefs.edit().putInt(KEY_TLS_CLIENT_PORT, TlsClientServerPort).commit();
            prefs.edit().putInt(KEY_HTTP_SERVER_PORT, HttpServerPort).commit();
            prefs.edit().putBoolean(KEY_HTTP_USE_PROXY, HttpUseProxy).commit();
            prefs.edit().putBoolean(KEY_HTTP_SET_PROXY_MANUALLY, HttpSetProxyManually).commit();
            prefs.edit().putString(KEY_HTTP_PROXY_IP, HttpProxyIP).commit();
            prefs.edit().putInt(KEY_HTTP_PROXY_PORT, HttpProxyPort).commit();
            prefs.edit().putBoolean(KEY_HTTP_USE_PROXY_AUTH, HttpUseProxyAuth).commit();
            prefs.edit().putString(KEY_HTTP_PROXY_USER, HttpProxyUser).commit();
        } catch (Exception ex) {
            Log.e(TAG, "ERROR: " + ex.getMessage());
            Utility.appendLog(TAG, ex.getMessage(), Config.LOG_ERROR);
            return(false);
        }
        return(true);
    }

    /**
     * Stores only what a login needs: user, encoded password, room, server and one port chosen by
     * connection mode. The guard checks controllerActivity, although the file is opened through
     * androidContext.
     */
    public boolean SaveLoginData() {
        if(em.controllerActivity == null) {
            Logger.e(TAG, "cannot perforn SaveLoginData() because state.controllerActivity is null");
            return(false);
        }

        try {
            // Encoding happens before the file is opened, so an encoding exception returns false
            // with nothing written.
            String encryptedPwd = em.SSLCryptoEncode(UserPass);
            SharedPreferences prefs = new ObscuredSharedPreferences(
                    em.androidContext,
                    em.androidContext.getSharedPreferences(MY_PREFS_FILE_NAME, Context.MODE_PRIVATE));
            prefs.edit().putString(KEY_USERNAME, UserName).commit();
            prefs.edit().putString(KEY_PASSWORD, encryptedPwd).commit();
            prefs.edit().putString(KEY_CONF, Room).commit();
            prefs.edit().putString(KEY_SERVER, ServerAddress).commit();
            // ComMode 0 saves the fbk port; any other mode saves the TLS port when UseTLS is set,
            // else the HTTP port. For example, ComMode 1 with UseTLS false writes HttpServerPort.
            if(ComMode == 0)
                prefs.edit().putInt(KEY_FBK_PORT, FbkServerPort).commit();
            else {
                if(UseTLS)
                    prefs.edit().putInt(KEY_TLS_PORT, TlsServerPort).commit();
                else
                    prefs.edit().putInt(KEY_HTTP_SERVER_PORT, HttpServerPort).commit();
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "ERROR: " + ex.getMessage());
            Utility.appendLog(TAG, ex.getMessage(), Config.LOG_ERROR);
            return(false);
        }

        return(true);
    }

    /**
     * Uses the caller's Context instead of em's, so it works without the singleton's context being
     * set.
     */
    public void setLastLoginSuccessful(Context mContext, boolean successful) {
        SharedPreferences prefs = new ObscuredSharedPreferences(
                mContext,
                mContext.getSharedPreferences(MY_PREFS_FILE_NAME, Context.MODE_PRIVATE));
        prefs.edit().putString(KEY_SUCCESFUL_LOGIN, successful ? "true" : "false").commit();
    }

    public boolean isLastLoginSuccessful(Context mContext){
        SharedPreferences prefs = new ObscuredSharedPreferences(
                mContext,
                mContext.getSharedPreferences(MY_PREFS_FILE_NAME, Context.MODE_PRIVATE));
        // Compared case-insensitively, with a missing key counting as false.
        return "true".equalsIgnoreCase(prefs.getString(KEY_SUCCESFUL_LOGIN, "false"));
    }

    /**
     * Writes the flag as the text form of the boolean under KEY_TOP_MENU, through the caller's
     * Context.
     */
    public void saveTopMenuStatus(Context mContext, boolean close) {
        SharedPreferences prefs = new ObscuredSharedPreferences(
                mContext,
                mContext.getSharedPreferences(MY_PREFS_FILE_NAME, Context.MODE_PRIVATE));
        prefs.edit().putString(KEY_TOP_MENU, close+"").commit();
    }

    /**
     * Refreshes the cached TopMenuClosed field from storage and returns it; a missing key reads as
     * false, meaning open.
     */
    public boolean getTopMenuStatus(Context mContext){
        SharedPreferences prefs = new ObscuredSharedPreferences(
                mContext,
                mContext.getSharedPreferences(MY_PREFS_FILE_NAME, Context.MODE_PRIVATE));
        TopMenuClosed = prefs.getBoolean(KEY_TOP_MENU, false);
        return TopMenuClosed;
    }

    /**
     * Same as saveTopMenuStatus, under KEY_BOTTOM_MENU.
     */
    public void saveBottomMenuStatus(Context mContext, boolean close) {
        SharedPreferences prefs = new ObscuredSharedPreferences(
                mContext,
                mContext.getSharedPreferences(MY_PREFS_FILE_NAME, Context.MODE_PRIVATE));
        prefs.edit().putString(KEY_BOTTOM_MENU, close+"").commit();
    }

    /**
     * Refreshes BottomMenuClosed from storage and returns it; a missing key reads as false.
     */
    public boolean getBottomMenuStatus(Context mContext) {
        SharedPreferences prefs = new ObscuredSharedPreferences(
                mContext,
                mContext.getSharedPreferences(MY_PREFS_FILE_NAME, Context.MODE_PRIVATE));
        BottomMenuClosed = prefs.getBoolean(KEY_BOTTOM_MENU, false);
        return BottomMenuClosed;
    }
}
