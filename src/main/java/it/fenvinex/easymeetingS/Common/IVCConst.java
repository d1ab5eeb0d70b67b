package it.fenvinex.easymeetingS.Common;

/**
 * Holds the program's shared settings as public static final fields: protocol result codes, role
 * and presence values, log levels, ports and timeouts with their allowed minimum and maximum,
 * window sizes, chat bit flags, SSL and X.509 error numbers, and eight-digit feature version
 * stamps. The class has no methods of its own and no instance state, so callers read the public
 * fields directly. Every field is a compile-time constant, so the compiler copies its value into
 * each class that reads it, and a changed value only reaches those classes when they are
 * recompiled too. Several defaults and minimums are defined in terms of other fields, so changing
 * one value can move others with it.
 */
public class IVCConst {
	public final static String LOG_DIR = "Log";
	public final static String PROXYFOUNDNAME = "___PXY___";
	public final static int MAX_LINE_PER_GRID = 10000;

	public final static int CONNECTING_TRIES = 0;
	/**
	 * The long connecting delay is five times the normal one, 100 ms against 20 ms, and the tries
	 * count starts at 0.
	 */
	public final static int CONNECTING_DELAY_START = 1;
	public final static int CONNECTING_DELAY_LONG = 100; // 100 ms
	public final static int CONNECTING_DELAY = 20; // 20 ms

	// QHPPT session flag
	public final static int EAUTH_OK = 0;
	/**
	 * Authentication results run without gaps from 0 (success) to 12, then resume at 16 and go up
	 * to 20. No code here has the value 13, 14 or 15, so a switch that maps these numbers to
	 * messages needs a default branch for any other value a peer sends.
	 */
	public final static int EAUTH_USER_NOT_EXIST = 1;
	public final static int EAUTH_WRONG_PWD = 2;
	public final static int EAUTH_CONF_NOT_EXIST = 3;
	public final static int EAUTH_USER_CANNOT_PART = 4;
	public final static int EAUTH_USER_CANNOT_SPK = 5;
	public final static int EAUTH_ALREADY_SPK = 6;
	public final static int EAUTH_ALREADY_USER = 7;
	public final static int EAUTH_DUPLICATE_SOCK = 8;
	public final static int EAUTH_INTERNAL_ERROR = 9;
	public final static int EAUTH_USER_CANNOT_PASV = 10;
	public final static int EAUTH_CONF_COMPLETE = 11;
	public final static int EAUTH_MAX_CONF = 12;
	public final static int EAUTH_CLIENT_HAS_NOT_VIDEOCODEC = 16;
	public final static int EAUTH_CLIENT_HAS_NOT_AUDIOCODEC = 17;
	public final static int EAUTH_INVALID_PIN = 18;
	public final static int EAUTH_PIN_UNDEFINED = 19;
	public final static int EAUTH_PIN_EMPTY = 20;

	// participant role
	public final static int ROLE_CLI = 1;
	/**
	 * Roles start at 1; no role constant uses 0.
	 */
	public final static int ROLE_SPK = 2;
	public final static int ROLE_PASV = 3;

	// version type
	public final static int VERSION_NX = 0;
	/**
	 * The two version types pair by name with the COND_DEFAULT_SERVER_NX and
	 * COND_DEFAULT_SERVER_FREE host defaults further down.
	 */
	public final static int VERSION_FREE = 1;

	/**
	 * A negative default id, the same -1 held by CONDAGENT_DEFAULT_CONFID and
	 * CONDAGENT_DEFAULT_DBID, so code that checks for a real id must not accept -1 as one.
	 */
	public final static int DEFAULT_ID = -1;

	private final static String DEFAULT_STR = "";

	// UDP log
	public static final int LOG_UDP_MASTER_DEACTIVE = 0;
	/**
	 * Master and slave both use 1 for active and 0 for inactive, but their defaults differ. The
	 * master default resolves to 1 (active) and the slave default resolves to 0 (inactive).
	 */
	public static final int LOG_UDP_MASTER_ACTIVE = 1;
	public static final int LOG_UDP_MASTER_DEFAULT_ACTIVE = LOG_UDP_MASTER_ACTIVE;
	public static final int LOG_UDP_SLAVE_DEACTIVE = 0;
	public static final int LOG_UDP_SLAVE_ACTIVE = 1;
	public static final int LOG_UDP_SLAVE_DEFAULT_ACTIVE = LOG_UDP_SLAVE_DEACTIVE;
	public static final int LOG_UDP_MASTER_DEFAULT_BC = 0;
	public static final int LOG_UDP_SLAVE_DEFAULT_BC = 0;
	public static final int LOG_UDP_DEFAULT_PORT = 8011;
	public static final String LOG_UDP_SLAVE_DEFAULT_REMOTE_ADDRESS = "127.0.0.1";
	public static final int LOG_UDP_DEFAULT_BUFFER = 8192;

	// Application Type
	public final static int APPTYPE_CLIENT = 0;
	/**
	 * Application types are numbered 0 to 2, with the client as 0.
	 */
	public final static int APPTYPE_SERVER = 1;
	public final static int APPTYPE_SERVICE = 2;

	public static final String PRJNAME = "easymeeting\ufffd";
	/**
	 * Built by joining two constants, so it is itself a compile-time constant and changes whenever
	 * PRJNAME does.
	 */
	public static final String CLIENT_CAPTION_HEAD = PRJNAME + " Client";

	// default value for log
	public static final int DEFAULT_LOG_LEVEL = 2;
	/**
	 * Levels rise in severity from 0 (trace) to 6 (critical), and LOG_NUMBER_OF_LEVEL is one past
	 * the highest, so a level is valid when 0 <= level < 7. DEFAULT_LOG_LEVEL is the literal 2. It
	 * equals LOG_INFO but is not tied to it, so renumbering the levels would not move the default.
	 */
	public static final int LOG_NUMBER_OF_LEVEL = 7;
	public static final int LOG_TRACE = 0;
	public static final int LOG_DEBUG = 1;
	public static final int LOG_INFO = 2;
	public static final int LOG_NOTICE = 3;
	public static final int LOG_WARNING = 4;
	public static final int LOG_ERROR = 5;
	public static final int LOG_CRITICAL = 6;

	public final static int COMPANY_LICENSE_DEFAULT_TIMER = 5;
	/**
	 * 3600 * 24 is evaluated at compile time to 86400.
	 */
	public final static int LICENSE_DEFAULT_TIMER = 3600 * 24;

	// messages in user forms
	public final static String DEFAULT_MSG_UDPPORT_BUSY = "The following UDP port is already in use:";
	/**
	 * Both messages end in a colon with no trailing space, so any text joined after them needs its
	 * own leading space.
	 */
	public final static String DEFAULT_MSG_TCPPORT_BUSY = "The following TCP port is already in use:";

	// define a default hideen for command's buttons at startup
	public final static int CONDAGENT_DEFAULT_HIDE_CLIENT_FOR_CHECK = -5000;
	public final static int CONDAGENT_DEFAULT_HIDE_CLIENT = -10000;

	// menu state
	public final static boolean MENU_CLOSED = true;
	/**
	 * Menu state is a boolean in which true means closed and false means opened. Both defaults
	 * below resolve to false, the opened state.
	 */
	public final static boolean MENU_OPENED = false;

	public final static boolean TOP_MENU_DEFAULT = MENU_OPENED;
	public final static boolean BOTTOM_MENU_DEFAULT = MENU_OPENED;

	// define width and height of (agent)client window
	public final static int CONDAGENT_DEFAULT_WIDTH_CLIENT = 352;
	/**
	 * Default client window size. The width and height also act as the minimum sizes through
	 * CONDAGENT_WIDTH_CLIENT_MIN and CONDAGENT_HEIGHT_CLIENT_MIN, so lowering either default also
	 * lowers the allowed minimum.
	 */
	public final static int CONDAGENT_DEFAULT_HEIGHT_CLIENT = 602;

	public final static int CONDAGENT_DEFAULT_LEFT_CLIENT = 330;
	public final static int CONDAGENT_DEFAULT_TOP_CLIENT = 114;
	public final static int CONDAGENT_DEFAULT_MSG_TIMER = 1;
	public final static int CONDAGENT_DEFAULT_RESP_TIMER = 5;
	public final static int CONDAGENT_DEFAULT_CONN_TIMER = 1;
	public final static int CONDAGENT_DEFAULT_LOGIN_TIMER = 5;
	public final static int CONDAGENT_DEFAULT_EM_TIMER = 10;
	// timer to try duplicate-connection after "no mouse pointer" funz
	public final static int CONDAGENT_END_CONF_FUNZ_EM_TIMER = 1; // min-value

	public final static boolean CONDAGENT_DEFAULT_CONFIRM_QUIT = true;
	public final static boolean CONDAGENT_DEFAULT_AUTOLOGIN = false;
	public final static int CONDAGENT_DEFAULT_AUTOSTART = 1;
	public final static boolean CONDAGENT_DEFAULT_BADGE_NOTIF = true;
	public final static boolean CONDAGENT_DEFAULT_APPLYTOCONF = true;
	public final static int CONDAGENT_DEFAULT_MAX_AGENT_NUMBER = 50;
	public final static String CONDAGENT_DEFAULT_OSVER = "";
	public final static String CONDAGENT_DEFAULT_HELPPATH = "";

	public final static int CONDAGENT_DEFAULT_IP_SELECT_TIMEOUT = 1;
	public final static int CONDAGENT_DEFAULT_IP_CONN_CNT = 1;
	/**
	 * Given as the plain word none rather than an empty string, so a comparison against it must
	 * use that exact text.
	 */
	public final static String CONDAGENT_DEFAULT_IP_NONETWORK = "none";

	// define sizes for "search client's panel"
	public final static int CONDAGENT_DEFAULT_WIDTH_SEARCH = 505;
	/**
	 * The search panel's 505 by 473 default is also its minimum through the _SEARCH_MIN fields;
	 * its maximum is 1040 by 754.
	 */
	public final static int CONDAGENT_DEFAULT_HEIGHT_SEARCH = 473;
	/**
	 * The default 0 has the same value as CONDAGENT_SORT_BY_NAME, but it is a literal and is not
	 * linked to that constant.
	 */
	public final static int CONDAGENT_DEFAULT_SORT_BY = 0;

	// define default timeout of response (anonimous)
	public final static String CONDAGENT_DEFAULT_RESULT_MSG = "";
	public final static String CONDAGENT_DEFAULT_ERRORMSG = "";

	public final static int CONDAGENT_DEFAULT_CHAT_TIMEOUT = 30;
	/**
	 * Chat and invite timeouts both default to 30. That matches COND_DEFAULT_CHAT_TIMEOUT and lies
	 * inside the cond bounds of 1 to 60.
	 */
	public final static int CONDAGENT_DEFAULT_INVITE_TIMEOUT = 30;

	// default resource name to save cookie for "ping before login"
	public final static String CONDAGENT_DEFAULT_COOKIE = "";

	// define sound settings
	public final static int CONDAGENT_DEFAULT_JOIN = 0;
	public final static int CONDAGENT_DEFAULT_STATUS = 1;
	public final static int CONDAGENT_DEFAULT_LANGUAGE = 0;
	/**
	 * Ring and ring-chat both default to true, the same value as CONDAGENT_RING_ENABLED and
	 * CONDAGENT_RINGCHAT_ENABLED.
	 */
	public final static boolean CONDAGENT_DEFAULT_RING = true;
	public final static boolean CONDAGENT_DEFAULT_RINGCHAT = true;
	/**
	 * The last-packet default 0 equals CONDAGENT_NOTLAST_PACKET, and the want-update default 1 two
	 * lines below equals CONDAGENT_WANTUPDATE_YES.
	 */
	public final static int CONDAGENT_DEFAULT_LAST_PACKET = 0;
	public final static int CONDAGENT_DEFAULT_REJECT_RESULT = 0;
	public final static int CONDAGENT_DEFAULT_WANTUPDATE = 1;
	public final static String CONDAGENT_DEFAULT_LASTUPDATEASK = "nd";

	public final static int CONDAGENT_DEFAULT_RESPONSE = 0;

	// default value for private chat and event
	public final static int CONDAGENT_DEFAULT_WIDTH_CHAT = 600;
	/**
	 * The chat window's 600 by 384 default is also its minimum; its maximum is 1040 by 754.
	 */
	public final static int CONDAGENT_DEFAULT_HEIGHT_CHAT = 384;

	public final static int CONDAGENT_DEFAULT_LEFT_CHAT = 245;
	public final static int CONDAGENT_DEFAULT_TOP_CHAT = 265;

	public final static String CONDAGENT_DEFAULT_CONF_TITLE = "";
	public final static int CONDAGENT_DEFAULT_CONFID = -1;
	/**
	 * The videoconference mode default 0 is the same number as CONDAGENT_VIDEOCONF_MODE_AUTO.
	 */
	public final static int CONDAGENT_DEFAULT_VIDEOCONF_MODE = 0;
	public final static int CONDAGENT_DEFAULT_CONF_LENGTH = -1;
	/**
	 * The plain conference length defaults to -1, while the real length defaults to 2880.
	 * COND_MAX_CONF_LENGTH, at 14400, is five times 2880.
	 */
	public final static int CONDAGENT_DEFAULT_REAL_CONF_LENGTH = 2880;

	// videoconference mode
	public final static int CONDAGENT_VIDEOCONF_MODE_AUTO = 0;
	/**
	 * Videoconference modes are 0 auto, 1 forced external and 2 forced internal.
	 */
	public final static int CONDAGENT_VIDEOCONF_MODE_FORCE_EXTERNAL = 1;
	public final static int CONDAGENT_VIDEOCONF_MODE_FORCE_INTERNAL = 2;

	// default value for private file transfer
	public final static int CONDAGENT_DEFAULT_WIDTH_SCHAT = 360;
	/**
	 * The schat window's 360 by 290 default is also its minimum, and its maximum is 1040 by 754.
	 * Its default position of 245, 265 is the same as the chat window's.
	 */
	public final static int CONDAGENT_DEFAULT_HEIGHT_SCHAT = 290;

	public final static int CONDAGENT_DEFAULT_LEFT_SCHAT = 245;
	public final static int CONDAGENT_DEFAULT_TOP_SCHAT = 265;

	// default value of contacts
	public final static int CONDAGENT_DEFAULT_DBID = -1;

	// default invite status and response
	public final static int CONDAGENT_DEFAULT_INVITE_RES = 0;
	public final static String CONDAGENT_DEFAULT_FORCEGROUP = "";

	// default call request state
	public final static int CONDAGENT_DEFAULT_CALLREQ_RES = 0;
	/**
	 * The call-request result and flag both default to 0, the same number as CONDAGENT_CALLREQ_OK
	 * and CONDAGENT_CALLREQ_NOTCHECK.
	 */
	public final static int CONDAGENT_DEFAULT_CALLREQ_FLAG = 0;
	public final static String CONDAGENT_DEFAULT_CALLREQ_ROOM = "";

	/**
	 * Refresh preference uses 0 for differential and 1 for complete. This default is the literal
	 * 1, while CONDAGENT_DEFAULT_CR_PI below is bound to CONDAGENT_PREF_REFRESH_COMPL by name and
	 * so follows it if it changes.
	 */
	public final static int CONDAGENT_DEFAULT_PREF_REFRESH_COMPL = 1;
	public final static int CONDAGENT_PREF_REFRESH_DIFF = 0;
	public final static int CONDAGENT_PREF_REFRESH_COMPL = 1;

	// default value auto-accept status
	public final static int CONDAGENT_DEFAULT_CR_PI = CONDAGENT_PREF_REFRESH_COMPL;

	// default search neRX.exe server
	public final static int CONDAGENT_DEFAULT_KERBEROS = 0;
	public final static String CONDAGENT_DEFAULT_KERBNAME = "";
	public final static String CONDAGENT_DEFAULT_GROUP_FIXED = "";
	public final static String CONDAGENT_DEFAULT_NAME_TOSEARCH = "";
	public final static String CONDAGENT_DEFAULT_SURNAME_TOSEARCH = "";

	// default grp presence
	public final static int CONDAGENT_DEFAULT_GRPCHATPRESENT = 1;
	/**
	 * The presence default 1 equals CONDAGENT_GRPCHAT_ARE_PRESENT.
	 */
	public final static int CONDAGENT_GRPCHAT_ARE_NOTPRESENT = 0;
	public final static int CONDAGENT_GRPCHAT_ARE_PRESENT = 1;

	// group tags and states
	public final static String CONDAGENT_GROUP_MAIN_TAG = "M";
	/**
	 * Group tags and states are one-letter strings, so values read from input must be compared
	 * with equals: == on strings compares references, not text.
	 */
	public final static String CONDAGENT_GROUP_NORMAL_TAG = "N";
	public final static String CONDAGENT_GROUP_OPEN = "O";
	public final static String CONDAGENT_GROUP_CLOSE = "C";

	// default export contacts status filter (all)
	public final static int CONDAGENT_DEFAULT_CONTACTS_STATUS_FILTER = 0;

	public final static int CONDAGENT_RING_DISABLED = 0;
	public final static boolean CONDAGENT_RING_ENABLED = true;
	public final static boolean CONDAGENT_RINGCHAT_DISABLED = false;
	public final static boolean CONDAGENT_RINGCHAT_ENABLED = true;

	public final static boolean CONDAGENT_DEFAULT_USE_SYSTEM_SOUNDS = false;

	/**
	 * Packet markers use 1 for the last packet and 0 for any other packet.
	 */
	public final static int CONDAGENT_LAST_PACKET = 1;
	public final static int CONDAGENT_NOTLAST_PACKET = 0;
	/**
	 * The online and all filters are negative, -1 and -2, while available is the positive value 1.
	 */
	public final static int CONDAGENT_FILTER_ONLINE = -1;
	public final static int CONDAGENT_FILTER_ALL = -2;
	public final static int CONDAGENT_FILTER_AVAILABLE = 1;

	public static final int CONDAGENT_WANTUPDATE_YES = 1;
	public static final int CONDAGENT_WANTUPDATE_NO = 0;

	public final static int CONDAGENT_IN_NOCOND_CONF = 4;
	public final static int CONDAGENT_IN_COND_CONF = 3;

	/**
	 * Web port bounds run from 1024 to 65535, the highest port number. The default 8015 lies
	 * inside them and equals COND_DEFAULT_CUWIF_PORT.
	 */
	public final static int CONDAGENT_MIN_WEB_PORT = 1024;
	public final static int CONDAGENT_MAX_WEB_PORT = 65535;
	public final static int CONDAGENT_DEFAULT_WEB_PORT = 8015;
	public final static int CONDAGENT_DEFAULT_WEB_TIMEOUT = 15;

	/**
	 * Presence codes are not contiguous: offline 0, online 1, do-not-disturb 2, not present 101,
	 * not available 102, plus the marker 5555. An array indexed by status therefore cannot use
	 * these values directly.
	 */
	public final static int CONDAGENT_OFFLINE = 0;
	public final static int CONDAGENT_ONLINE = 1;
	public final static int CONDAGENT_DONOTDISTURB = 2;
	public final static int CONDAGENT_NOT_PRESENT = 101;
	public final static int CONDAGENT_NOT_AVAILABLE = 102;
	public final static int CONDAGENT_NOTOFFLINE = 5555;

	/**
	 * Message origin uses 0 for agent and 1 for server.
	 */
	public final static int CONDAGENT_MESSAGE_FROM_AGENT = 0;
	public final static int CONDAGENT_MESSAGE_FROM_SERVER = 1;

	/**
	 * The COND_CHAT_FLAG values are single bits (1, 2, 4 and 8), so a message state combines them
	 * with bitwise OR and tests them with AND. For example, sent plus delivered gives 3, and 3 &
	 * COND_CHAT_FLAG_READ is 0, meaning not read. The group-enable and kind values are plain
	 * numbers, not bits.
	 */
	public final static int COND_CHAT_GRP_NOTEN = 0;
	public final static int COND_CHAT_GRP_EN = 1;
	public final static int COND_CHAT_FLAG_SENT = 1;
	public final static int COND_CHAT_FLAG_DELIVERED = 2;
	public final static int COND_CHAT_FLAG_READ = 4;
	public final static int COND_CHAT_FLAG_FILE_DOWN = 8;
	public final static int COND_CHAT_KIND_NORM = 0;
	public final static int COND_CHAT_KIND_FILE = 1;
	public final static int COND_CHAT_KIND_GEOPOS = 2;
	public final static int COND_CHAT_KIND_VCARD = 3;
	public final static int COND_CHAT_KIND_SRV = 4;
	/**
	 * Automatic download is on for files, audio and images and off for video.
	 */
	public final static boolean COND_CHAT_FILE_AUTO_DOWN = true;
	public final static boolean COND_CHAT_AUDIO_AUTO_DOWN = true;
	public final static boolean COND_CHAT_IMG_AUTO_DOWN = true;
	public final static boolean COND_CHAT_VIDEO_AUTO_DOWN = false;

	// Valori di default del chat table
	// Info Base
	public final static int COND_DEFAULT_CHAT_GRP_EN = COND_CHAT_GRP_EN; // 0-1
	// Info Messaggi in ingresso (eventualmente sovrascivibile dalla scheda
	// apposita)
	public final static int COND_DEFAULT_CHAT_FLAG = 0;
	/**
	 * A chat row therefore defaults to grouping enabled (1), no flag bits set (0), normal kind (0)
	 * and a timeout of 30.
	 */
	public final static int COND_DEFAULT_CHAT_KIND = COND_CHAT_KIND_NORM;
	public final static int COND_DEFAULT_CHAT_TIMEOUT = 30;

	// Memory disposal
	public static final int MAX_LEN_DNS = 255;
	/**
	 * Length limits: 255 for DNS names, the longest full domain name DNS permits; 256 for email
	 * and long text; 128 for medium text; 64 for short text; 1024 (1024 * 1) for messages; and
	 * 8192 (1024 * 8) for web links.
	 */
	public static final int MAX_LEN_EMAIL = 256;
	public static final int MAX_LEN_LONG = 256;
	public static final int MAX_LEN_MEDIUM = 128;
	public static final int MAX_LEN_MESSAGE = 1024 * 1;
	public static final int MAX_LEN_WEBLINK = 1024 * 8;
	public static final int MAX_LEN_SHORT = 64;

	// M2M command results
	public final static int ERR_USER_WRONG = 1;
	/**
	 * M2M command error codes run from 1 to 8. None of them is 0, so a zero result is not one of
	 * these errors.
	 */
	public final static int ERR_PASS_WRONG = 2;
	public final static int ERR_ALREADY_USER = 3;
	public final static int ERR_VERSION_WRONG = 4;
	public final static int ERR_EXCEED_LIC = 5;
	public final static int ERR_INTERNAL_ERROR = 6;
	public final static int ERR_GENERIC_ERROR = 7;
	public final static int ERR_KERB_WRONG = 8;

	/**
	 * SSL setup codes use 0 for success and negative numbers from -1 down to -34 for failures, so
	 * a result < 0 test separates failure from success within this group.
	 */
	public final static int SSL_ERR_OK = 0; // nothing to deploy
	/**
	 * Equal to SSL_ERR_KEY_PASS at -13, so it marks the end of the codes from -1 to -13. For
	 * example, -7 (expired certificate) lies inside that range, while -14 (failed global init)
	 * lies outside it.
	 */
	public final static int SSL_LAST_CHECKED_ERR = -13; // last code to check
														// errors
	public final static int SSL_ERR_GENERIC = -1; // else
	public final static int SSL_ERR_VERSION = -2; // not supported version
													// (SSLv3, but definitely
													// upgrade to a >TLSv1.1
													// version asap)
													// (update OpenSSL)
	public final static int SSL_ERR_NOT_CACERT = -3; // not setted ca cert file
														// [ports
														// CM+AE+CC+DR]
	public final static int SSL_ERR_BAD_CACERT = -4; // invalid CA cert file
														// [ports CM+AE+CC+DR]
	public final static int SSL_ERR_NOT_CERT = -5; // not setted cert file
													// [ports CM+AE+CC+DR]
	public final static int SSL_ERR_BAD_CERT = -6; // self-signed cert or
													// invalid cert file [ports
													// CM+AE+CC+DR]
	public final static int SSL_ERR_CERT_EXPIRED = -7; // expired certificate
														// or bad system date
														// [ports
														// CM+AE+CC+DR]
	public final static int SSL_ERR_CERT_NOT_YET_VALID = -8; // bad system date
																// [ports
																// CM+AE+CC+DR]
	public final static int SSL_ERR_NOT_KEY = -9; // not setted key file [ports
													// CM+AE+CC+DR]
	public final static int SSL_ERR_BAD_KEY = -10; // invalid key file or not
													// follow the cert file
													// (there is a cert) [ports
													// CM+AE+CC+DR]
	public final static int SSL_ERR_CHK_PRIV_KEY = -11; // possibly bad key
														// (not follow the cert
														// file) (there is a
														// cert)
	public final static int SSL_ERR_KEY_MISMATCH = -12; // key does not match
														// the cert
	public final static int SSL_ERR_KEY_PASS = -13; // not valid key password
	/**
	 * Codes from -14 onward lie past SSL_LAST_CHECKED_ERR. They cover library setup steps: init,
	 * error strings, context, DH and ECDH parameters, cipher and password.
	 */
	public final static int SSL_ERR_INIT = -14; // global failed init
	public final static int SSL_ERR_LES = -15; // load error strings [or all
												// ssl]
	public final static int SSL_ERR_CTXNEW = -16; // fail in creating OpenSSL
													// context
	public final static int SSL_ERR_SSLCTX_NIL = -17; // nil OpenSSL context
														// during creating my
														// ciphers
	public final static int SSL_ERR_DH = -18; // fail in creating DH params
	public final static int SSL_ERR_ECDH_PARAMS = -19; // fail in creating ECDH
														// params or invalid
														// params
	public final static int SSL_ERR_AMS = -20; // fail in "algorithm ONLY in
												// mode" string
	public final static int SSL_ERR_CIPHER = -21; // fail in set the ciphers
	public final static int SSL_ERR_PASSWD = -22; // fail in set the password
	/**
	 * Codes -23 to -26 concern a CA directory and a CRL file, not the single CA file of -3 and -4.
	 */
	public final static int SSL_ERR_NOT_CADIR = -23; // not setted ca dir [port
														// HTTP+WRTC]
	public final static int SSL_ERR_BAD_CADIR = -24; // invalid CA files in ca
														// dir [port HTTP+WRTC]
	public final static int SSL_ERR_NOT_CRL = -25; // not setted crl file [port
													// HTTP+WRTC]
	public final static int SSL_ERR_BAD_CRL = -26; // invalid CRL in crl file
													// [port HTTP+WRTC]
	public final static int SSL_ERR_NO_PRIV_KEY = -27; // no priv key included
														// in the .p12 file
	public final static int SSL_ERR_INTERNAL = -28; // maybe fine: internal =
													// midd cfg not shared (1)
	public final static int SSL_ERR_STORE = -29; // maybe fine: store = midd
													// cfg not shared (2)
	public final static int SSL_ERR_PARAM = -30; // maybe fine: param = midd
													// cfg not shared (3)
	public final static int SSL_ERR_EX_DATA = -31; // maybe fine: ex-data =
													// midd cfg not shared (4)
	public final static int SSL_ERR_BAD_FORMAT = -32; // bad dhware format in
														// memory [ports
														// CC+AE]
	public final static int SSL_ERR_BAD_CAMODE = -33; // internal ca mode error
														// code (should not
														// happens...)

	// ssl amount to disposal error codes
	public final static int SSL_ERR_OTHER = -34; // maybe fine (►client_mother
													// alone only)

	// X509 Errors
	public final static int X509_V_OK = 0;
	/**
	 * X.509 verification results follow OpenSSL's X509_V_ naming, with 0 for success and positive
	 * failure codes from 1 to 64; no constant here has the value 55. Unlike the SSL_ERR group
	 * these are non-negative, so the two groups share only 0, which both use for success.
	 */
	public final static int X509_V_ERR_UNSPECIFIED = 1;
	public final static int X509_V_ERR_UNABLE_TO_GET_ISSUER_CERT = 2;
	public final static int X509_V_ERR_UNABLE_TO_GET_CRL = 3;
	public final static int X509_V_ERR_UNABLE_TO_DECRYPT_CERT_SIGNATURE = 4;
	public final static int X509_V_ERR_UNABLE_TO_DECRYPT_CRL_SIGNATURE = 5;
	public final static int X509_V_ERR_UNABLE_TO_DECODE_ISSUER_PUBLIC_KEY = 6;
	public final static int X509_V_ERR_CERT_SIGNATURE_FAILURE = 7;
	public final static int X509_V_ERR_CRL_SIGNATURE_FAILURE = 8;
	public final static int X509_V_ERR_CERT_NOT_YET_VALID = 9;
	public final static int X509_V_ERR_CERT_HAS_EXPIRED = 10;
	public final static int X509_V_ERR_CRL_NOT_YET_VALID = 11;
	public final static int X509_V_ERR_CRL_HAS_EXPIRED = 12;
	public final static int X509_V_ERR_ERROR_IN_CERT_NOT_BEFORE_FIELD = 13;
	public final static int X509_V_ERR_ERROR_IN_CERT_NOT_AFTER_FIELD = 14;
	public final static int X509_V_ERR_ERROR_IN_CRL_LAST_UPDATE_FIELD = 15;
	public final static int X509_V_ERR_ERROR_IN_CRL_NEXT_UPDATE_FIELD = 16;
	public final static int X509_V_ERR_OUT_OF_MEM = 17;
	public final static int X509_V_ERR_DEPTH_ZERO_SELF_SIGNED_CERT = 18;
	public final static int X509_V_ERR_SELF_SIGNED_CERT_IN_CHAIN = 19;
	public final static int X509_V_ERR_UNABLE_TO_GET_ISSUER_CERT_LOCALLY = 20;
	public final static int X509_V_ERR_UNABLE_TO_VERIFY_LEAF_SIGNATURE = 21;
	public final static int X509_V_ERR_CERT_CHAIN_TOO_LONG = 22;
	public final static int X509_V_ERR_CERT_REVOKED = 23;
	public final static int X509_V_ERR_INVALID_CA = 24;
	public final static int X509_V_ERR_PATH_LENGTH_EXCEEDED = 25;
	public final static int X509_V_ERR_INVALID_PURPOSE = 26;
	public final static int X509_V_ERR_CERT_UNTRUSTED = 27;
	public final static int X509_V_ERR_CERT_REJECTED = 28;
	public final static int X509_V_ERR_SUBJECT_ISSUER_MISMATCH = 29;
	public final static int X509_V_ERR_AKID_SKID_MISMATCH = 30;
	public final static int X509_V_ERR_AKID_ISSUER_SERIAL_MISMATCH = 31;
	public final static int X509_V_ERR_KEYUSAGE_NO_CERTSIGN = 32;
	public final static int X509_V_ERR_UNABLE_TO_GET_CRL_ISSUER = 33;
	public final static int X509_V_ERR_UNHANDLED_CRITICAL_EXTENSION = 34;
	public final static int X509_V_ERR_KEYUSAGE_NO_CRL_SIGN = 35;
	public final static int X509_V_ERR_UNHANDLED_CRITICAL_CRL_EXTENSION = 36;
	public final static int X509_V_ERR_INVALID_NON_CA = 37;
	public final static int X509_V_ERR_PROXY_PATH_LENGTH_EXCEEDED = 38;
	public final static int X509_V_ERR_KEYUSAGE_NO_DIGITAL_SIGNATURE = 39;
	public final static int X509_V_ERR_PROXY_CERTIFICATES_NOT_ALLOWED = 40;
	public final static int X509_V_ERR_INVALID_EXTENSION = 41;
	public final static int X509_V_ERR_INVALID_POLICY_EXTENSION = 42;
	public final static int X509_V_ERR_NO_EXPLICIT_POLICY = 43;
	public final static int X509_V_ERR_DIFFERENT_CRL_SCOPE = 44;
	public final static int X509_V_ERR_UNSUPPORTED_EXTENSION_FEATURE = 45;
	public final static int X509_V_ERR_UNNESTED_RESOURCE = 46;
	public final static int X509_V_ERR_PERMITTED_VIOLATION = 47;
	public final static int X509_V_ERR_EXCLUDED_VIOLATION = 48;
	public final static int X509_V_ERR_SUBTREE_MINMAX = 49;
	public final static int X509_V_ERR_APPLICATION_VERIFICATION = 50;
	public final static int X509_V_ERR_UNSUPPORTED_CONSTRAINT_TYPE = 51;
	public final static int X509_V_ERR_UNSUPPORTED_CONSTRAINT_SYNTAX = 52;
	public final static int X509_V_ERR_UNSUPPORTED_NAME_SYNTAX = 53;
	public final static int X509_V_ERR_CRL_PATH_VALIDATION_ERROR = 54;
	public final static int X509_V_ERR_SUITE_B_INVALID_VERSION = 56;
	public final static int X509_V_ERR_SUITE_B_INVALID_ALGORITHM = 57;
	public final static int X509_V_ERR_SUITE_B_INVALID_CURVE = 58;
	public final static int X509_V_ERR_SUITE_B_INVALID_SIGNATURE_ALGORITHM = 59;
	public final static int X509_V_ERR_SUITE_B_LOS_NOT_ALLOWED = 60;
	public final static int X509_V_ERR_SUITE_B_CANNOT_SIGN_P_384_WITH_P_256 = 61;
	public final static int X509_V_ERR_HOSTNAME_MISMATCH = 62;
	public final static int X509_V_ERR_EMAIL_MISMATCH = 63;
	public final static int X509_V_ERR_IP_ADDRESS_MISMATCH = 64;

	/**
	 * These library error numbers are large positive values, outside both the negative SSL_ERR
	 * range and the 0 to 64 X.509 range. SSL_ERR_HANDSHAKE_FAILURE and SSL_ERR_NO_TLS12 carry the
	 * SSL_ERR prefix, but a result < 0 test would not catch them.
	 */
	public final static int OPENSSL_ERR_KEY_MISMATCH = 185073780;
	public final static int OPENSSL_ERR_KEY_PASS = 101077092;
	public final static int OPENSSL_ERR_KEY_CORRUPT = 151441510;
	public final static int SSL_ERR_HANDSHAKE_FAILURE = 336151568; // tls1.2
																	// handshake
																	// fail
	public final static int SSL_ERR_NO_TLS12 = 336130315;

	/**
	 * License expiry mode uses 0 for unlimited and 1 for expiry by date.
	 */
	public final static int LICENSE_EXPMODE_UNLIMITED = 0;
	public final static int LICENSE_EXPMODE_DATE = 1;

	// global options in agent.ini
	// client
	public final static boolean COND_COMM_TYPE_AUTO = true;
	/**
	 * Communication type as a boolean, with true meaning automatic. The tab form
	 * COND_TAB_COMM_TYPE_AUTO is the int 0, so converting between the two forms needs an explicit
	 * mapping: auto is true in one form and 0 in the other.
	 */
	public final static boolean COND_COMM_TYPE_MANUAL = false;

	/**
	 * Lost-call codes run from 2 to 4. COND_MAX_LOST_CALL further down is 50.
	 */
	public static final int COND_LOST_CALL_END = 2;
	public static final int COND_LOST_CALL_PERS = 3;
	public static final int COND_LOST_CALL_NOTPERS = 4;

	public static final int TOGGLEOVERLAY = 26;

	/**
	 * The header declares ISO-8859-1, so any text written after it must be encoded in that charset
	 * to be read as declared. Characters outside that charset need XML character references.
	 */
	public static final String XML_DEFAULT_HEADER = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";

	/**
	 * Core connection state uses 0 for not connected and 1 for connected.
	 */
	public final static int CONDAGENT_CORE_NOT_CONNECTED = 0;
	public final static int CONDAGENT_CORE_CONNECTED = 1;

	/**
	 * Audio and H.323 call results share the same three numbers: 0 for OK, and 1 and 2 for the two
	 * refusal causes.
	 */
	public final static int CONDAGENT_AUDIOCALL_OK = 0;
	public final static int CONDAGENT_AUDIOCALL_REFUSED_NOGTW = 1;
	public final static int CONDAGENT_AUDIOCALL_REFUSED_INTPROB = 2;

	public final static int CONDAGENT_H323CALL_OK = 0;
	public final static int CONDAGENT_H323CALL_REFUSED_NOGTW = 1;
	public final static int CONDAGENT_H323CALL_REFUSED_INTPROB = 2;

	/**
	 * Join results run from 0 to 8, with one number for each combination of the ALLBUSY, NOMAIL
	 * and NOTERM conditions; they are not bit flags. ALLBUSY is 2 and NOMAIL is 4, yet
	 * ALLBUSY_NOMAIL is 3, so the conditions cannot be combined or tested with bitwise operators.
	 */
	public final static int CONDAGENT_JOIN_OK = 0;
	public final static int CONDAGENT_JOIN_FAILED = 1;
	public final static int CONDAGENT_JOIN_ALLBUSY = 2;
	public final static int CONDAGENT_JOIN_ALLBUSY_NOMAIL = 3;
	public final static int CONDAGENT_JOIN_NOMAIL = 4;
	public final static int CONDAGENT_JOIN_ALLBUSY_NOTERM = 5;
	public final static int CONDAGENT_JOIN_ALLBUSY_NOMAIL_NOTERM = 6;
	public final static int CONDAGENT_JOIN_NOTERM = 7;
	public final static int CONDAGENT_JOIN_NOMAIL_NOTERM = 8;

	/**
	 * Anonymous call results use 0 for OK and 1 for refused.
	 */
	public final static int CONDAGENT_ANONCALL_OK = 0;
	public final static int CONDAGENT_ANONCALL_REFUSED_INTPROB = 1;

	/**
	 * These call-request values form several groups that reuse numbers. 0 is CALLREQ_OK,
	 * CALLREQ_NOTCHECK and POSTINVITE, and 1 is CALLREQ, CALLREQ_CHECK and CALLREQ_NORESOURCE, so
	 * a value can only be read against the group of the field that holds it.
	 */
	public final static int CONDAGENT_CALLREQ = 1;
	public final static int CONDAGENT_CALLREQ_OK = 0;
	public final static int CONDAGENT_CALLREQ_NOTCHECK = 0;
	public final static int CONDAGENT_CALLREQ_CHECK = 1;
	public final static int CONDAGENT_CALLREQ_AGENTINVITED = 4;
	public final static int CONDAGENT_CALLREQ_AGENTCALLING = 5;
	public final static int CONDAGENT_CALLREQ_NORESOURCE = 1;
	public final static int CONDAGENT_CALLREQ_DBPROBLEM = 2;
	public final static int CONDAGENT_CALLREQ_INTPROBLEM = 3;
	/**
	 * The post-invite results are neither in name order nor combined as bits: ALLBUSY is 6, NOMAIL
	 * is 9 and ALLBUSY_NOMAIL is 8. Each combination must therefore be matched as its own code.
	 */
	public final static int CONDAGENT_CALLREQ_POSTINVITE_NOMAIL = 9;
	public final static int CONDAGENT_CALLREQ_POSTINVITE_ALLBUSY = 6;
	public final static int CONDAGENT_CALLREQ_POSTINVITE_NOTERM = 13;
	public final static int CONDAGENT_CALLREQ_POSTINVITE_ALLBUSY_NOTERM = 11;
	public final static int CONDAGENT_CALLREQ_POSTINVITE_NOMAIL_NOTERM = 14;
	public final static int CONDAGENT_CALLREQ_POSTINVITE_ALLBUSY_NOMAIL = 8;
	public final static int CONDAGENT_CALLREQ_POSTINVITE_ALLBUSY_NOMAIL_NOTERM = 12;
	/**
	 * Taken together, NORESOURCE, DBPROBLEM, INTPROBLEM, AGENTINVITED, AGENTCALLING, the seven
	 * POSTINVITE results, NOGTW and GENERIC_ERROR each hold one distinct number from 1 to 14.
	 */
	public final static int CONDAGENT_CALLREQ_NOGTW = 10;
	public final static int CONDAGENT_CALLREQ_GENERIC_ERROR = 7;
	public final static int CONDAGENT_POSTINVITE = 0;

	/**
	 * Outcomes 0 to 4 are results, while the negative values -1 and -2 are the sent and to-send
	 * states.
	 */
	public final static int CONDAGENT_INVITE_OK = 0;
	public final static int CONDAGENT_INVITE_REFUSED_EXPRESS = 1;
	public final static int CONDAGENT_INVITE_REFUSED_TIMEOUT = 2;
	public final static int CONDAGENT_INVITE_REFUSED_BUSY = 3;
	public final static int CONDAGENT_INVITE_REFUSED_NOTPRESENT = 4;
	public final static int CONDAGENT_INVITE_SENT = -1;
	public final static int CONDAGENT_INVITE_TOSEND = -2;

	/**
	 * Response modes are 0 manual, 1 ANO and 2 AYES, declared in a different order from their
	 * numbers.
	 */
	public final static int CONDAGENT_RESPONSE_MANUAL = 0;
	public final static int CONDAGENT_RESPONSE_AYES = 2;
	public final static int CONDAGENT_RESPONSE_ANO = 1;

	/**
	 * Wait states are 5, 6 and 7, for call reply, call join and invite reply.
	 */
	public final static int CONDAGENT_WAITFOR_CALL_REPLY = 5;
	public final static int CONDAGENT_WAITFOR_CALL_JOIN = 6;
	public final static int CONDAGENT_WAITFOR_INVITE_REPLY = 7;

	// client's preference for chatarea
	public final static int CONDAGENT_SORT_BY_NAME = 0;
	/**
	 * Sort order uses 0 for name and 1 for surname.
	 */
	public final static int CONDAGENT_SORT_BY_SURNAME = 1;

	// client splitter
	public final static int CONDAGENT_TREE_CONTACTS = 6;
	/**
	 * Splitter tree ids are 6, 7 and 8, for contacts, group and terminal.
	 */
	public final static int CONDAGENT_TREE_GROUP = 7;
	public final static int CONDAGENT_TREE_TERMINAL = 8;

	// language
	public final static int CONDAGENT_MAX_LANG = 4;
	public final static int CONDAGENT_MAX_STATUS = 7;

	// min and max width and height for client, chat and event and contacts and
	// searches window
	public final static int CONDAGENT_WIDTH_CLIENT_MIN = CONDAGENT_DEFAULT_WIDTH_CLIENT;
	public final static int CONDAGENT_WIDTH_CLIENT_MAX = 1040;
	public final static int CONDAGENT_HEIGHT_CLIENT_MIN = CONDAGENT_DEFAULT_HEIGHT_CLIENT;
	public final static int CONDAGENT_HEIGHT_CLIENT_MAX = 754;

	/**
	 * Chat window bounds: 600 to 1040 wide and 384 to 754 high.
	 */
	public final static int CONDAGENT_WIDTH_CHAT_MIN = CONDAGENT_DEFAULT_WIDTH_CHAT;
	public final static int CONDAGENT_WIDTH_CHAT_MAX = 1040;
	public final static int CONDAGENT_HEIGHT_CHAT_MIN = CONDAGENT_DEFAULT_HEIGHT_CHAT;
	public final static int CONDAGENT_HEIGHT_CHAT_MAX = 754;

	/**
	 * Search window bounds: 505 to 1040 wide and 473 to 754 high.
	 */
	public final static int CONDAGENT_WIDTH_SEARCH_MIN = CONDAGENT_DEFAULT_WIDTH_SEARCH;
	public final static int CONDAGENT_WIDTH_SEARCH_MAX = 1040;
	public final static int CONDAGENT_HEIGHT_SEARCH_MIN = CONDAGENT_DEFAULT_HEIGHT_SEARCH;
	public final static int CONDAGENT_HEIGHT_SEARCH_MAX = 754;

	/**
	 * Schat window bounds: 360 to 1040 wide and 290 to 754 high.
	 */
	public final static int CONDAGENT_WIDTH_SCHAT_MIN = CONDAGENT_DEFAULT_WIDTH_SCHAT;
	public final static int CONDAGENT_WIDTH_SCHAT_MAX = 1040;
	public final static int CONDAGENT_HEIGHT_SCHAT_MIN = CONDAGENT_DEFAULT_HEIGHT_SCHAT;
	public final static int CONDAGENT_HEIGHT_SCHAT_MAX = 754;

	/**
	 * Disconnect reasons run from 0 (user) to 10 (unknown) without gaps, so a table indexed by
	 * reason needs 11 entries.
	 */
	public final static int DISCONNECTING_BY_USER = 0;
	public final static int DISCONNECTING_BY_SERVER = 1;
	public final static int DISCONNECTING_BY_WRONG_SERVER = 2;
	public final static int DISCONNECTING_BY_WRONG_PORT = 3;
	public final static int DISCONNECTING_BY_NETWORK_FAILURE = 4;
	public final static int DISCONNECTING_BY_NO_NETWORK = 5;
	public final static int DISCONNECTING_BY_SUSPENSION = 6;
	public final static int DISCONNECTING_BY_PROXY_ERROR = 7;
	public final static int DISCONNECTING_BY_TOO_MANY_TRIES = 8;
	public final static int DISCONNECTING_BY_PING_FAILED = 9;
	public final static int DISCONNECTING_BY_UNKNOWN = 10;

	// FBK Default values for CONDAGENT_INI
	public final static int COND_DEFAULT_NEW_LOGIN = 0;
	/**
	 * Each port default lies inside its bounds below. Hear 8014, cuwif 8015, cond hear 8013,
	 * control hear 8016 and TLS hear 9014 all fall within 1024 to 65535, and HTTP 443 and proxy
	 * 8080 fall within 1 to 65535.
	 */
	public final static int COND_DEFAULT_TCPPING_ENABLE = 1;
	public final static int COND_DEFAULT_HEAR_PORT = 8014;
	public final static int COND_DEFAULT_CUWIF_PORT = 8015;
	public final static int COND_DEFAULT_COND_HEAR_PORT = 8013;
	public final static int COND_DEFAULT_CTRL_HEAR_PORT = 8016;
	public final static int COND_DEFAULT_HEAR_TLS_PORT = 9014;
	public final static int COND_DEFAULT_HTTP_PORT = 443;
	public final static int COND_DEFAULT_CTRL_ENABLED = 0;
	public final static int COND_DEFAULT_PROXY_PORT = 8080;
	/**
	 * Bound by name to LOG_INFO (2) and LOG_DEBUG (1), so these defaults follow any renumbering of
	 * those levels.
	 */
	public final static int COND_DEFAULT_RELEASE_LOG = LOG_INFO;
	public final static int COND_DEFAULT_DEBUG_LOG = LOG_DEBUG;
	/**
	 * Each timeout default lies inside its bounds. Ping 60 and hear 60 fall within 1 to 300, cuwif
	 * 30 within 1 to 300, and chat and invite 30 within 1 to 60. The 30 messages to show fall
	 * within 1 to 150.
	 */
	public final static int COND_DEFAULT_PING_TIMEOUT = 60;
	public final static int COND_DEFAULT_HEAR_TIMEOUT = 60;
	public final static int COND_DEFAULT_CUWIF_TIMEOUT = 30;
	public final static int COND_DEFAULT_MSG_TOSHOW = 30;
	public final static int COND_DEFAULT_ENABLED = 1;
	public final static int COND_DEFAULT_OP_CHAT = 1;
	public final static boolean COND_DEFAULT_USE_PROXY_AUTH = false;
	public final static String COND_DEFAULT_PROXY_USER = "";
	public final static String COND_DEFAULT_PROXY_PASS = "";
	public final static String COND_DEFAULT_SERVER_FREE = "cluster1.conference.example"; // must
																						// be
																						// overwritten
																						// when
																						// config
	public final static String COND_DEFAULT_SERVER_FREE_DOMAIN = "cluster"; // must
																			// be
																			// overwritten
																			// when
																			// config
	public final static String COND_DEFAULT_SERVER_NX = "server1.conference.example"; // must
																					// be
																					// overwritten
																					// when
																					// config
	public final static String COND_DEFAULT_SERVER_NX_DOMAIN = "server"; // must
																			// be
																			// overwritten
																			// when
																			// config
	public final static String COND_DEFAULT_PROXY_ADDR = "192.168.12.2";
	/**
	 * These three defaults name constants declared further down. Java accepts this forward
	 * reference only because the names are qualified with IVCConst. Because the targets are
	 * compile-time constants, the fields resolve to 0 (FBK mode), 0 (auto tab) and 0 (no secure
	 * mode).
	 */
	public final static int COND_DEFAULT_COMM_MODE = IVCConst.COND_COMM_MODE_FBK;
	public final static int COND_DEFAULT_TAB_COMM_TYPE = IVCConst.COND_TAB_COMM_TYPE_AUTO;
	public final static int COND_DEFAULT_COMM_SECURE = IVCConst.COND_COMM_SECURE_NONE;
	public final static int COND_DEFAULT_SECOND_SERVER_EN = 0;
	public final static String COND_DEFAULT_USER = "";
	public final static String COND_DEFAULT_PASS = "";
	public final static String COND_DEFAULT_CTRL_ADDRESS = "192.168.12.51";

	/**
	 * Bound to COND_COMM_TYPE_AUTO, so this default resolves to true.
	 */
	public static final boolean COND_DEFAULT_COMM_TYPE = COND_COMM_TYPE_AUTO;
	public static final boolean COND_DEFAULT_EN_SAVE_CHAT = true;
	public static final boolean COND_DEFAULT_SET_PROXY_MANUALLY = false;
	public static final boolean COND_DEFAULT_USE_PROXY = false;
	public static final boolean COND_DEFAULT_USE_SEARCHLIMIT = true;
	/**
	 * The SSL default 0 lies inside COND_MIN_USE_SSL 0 and COND_MAX_USE_SSL 1.
	 */
	public static final int COND_DEFAULT_USE_SSL = 0;
	public static final int COND_DEFAULT_INVITE_TIMEOUT = 30;
	public static final int COND_DEFAULT_INVITE_TIMEOUT_CHOICE = 1;

	public static final int COND_DEFAULT_ROOT_COMPANY = -555;

	// minima per cond
	public final static int COND_MIN_HTTP_PORT = 1;
	/**
	 * Listening ports have a floor of 1024, below which ports are privileged on common systems.
	 * The HTTP and proxy ports may go down to 1, so values such as 443 are accepted.
	 */
	public final static int COND_MIN_HEAR_PORT = 1024;
	public final static int COND_MIN_CUWIF_PORT = 1024;
	public final static int COND_MIN_COND_HEAR_PORT = 1024;
	public final static int COND_MIN_CTRL_HEAR_PORT = 1024;
	public final static int COND_MIN_HEAR_TLS_PORT = 1024;
	public final static int COND_MIN_PROXY_PORT = 1;
	public final static int COND_MIN_PING_TIMEOUT = 1;
	public final static int COND_MIN_INVITE_TIMEOUT = 1;
	public final static int COND_MIN_CHAT_TIMEOUT = 1;
	public final static int COND_MIN_HEAR_TIMEOUT = 1;
	public final static int COND_MIN_CUWIF_TIMEOUT = 1;
	public final static int COND_MIN_MSG_TOSHOW = 1;
	public final static int COND_MIN_TCPPING_ENABLE = 0;
	public final static int COND_MIN_ENABLED = 0;
	public final static int COND_MIN_USE_SSL = 0;
	// massime per cond
	public final static int COND_MAX_GROUP_MODE = 1;
	/**
	 * Two-valued settings (TCP ping, enabled, SSL and group mode) are bounded to 0 and 1.
	 */
	public final static int COND_MAX_TCPPING_ENABLE = 1;
	public final static int COND_MAX_ENABLED = 1;
	public final static int COND_MAX_HTTP_PORT = 65535;
	public final static int COND_MAX_HEAR_PORT = 65535;
	public final static int COND_MAX_CUWIF_PORT = 65535;
	public final static int COND_MAX_COND_HEAR_PORT = 65535;
	public final static int COND_MAX_CTRL_HEAR_PORT = 65535;
	public final static int COND_MAX_HEAR_TLS_PORT = 65535;
	/**
	 * 65535 is the highest TCP or UDP port number.
	 */
	public final static int COND_MAX_PROXY_PORT = 65535;

	public final static int COND_MAX_PING_TIMEOUT = 300;
	public final static int COND_MAX_INVITE_TIMEOUT = 60;
	public final static int COND_MAX_CHAT_TIMEOUT = 60;
	/**
	 * 5 * 60 and 60 * 5 both evaluate to 300, the same ceiling as COND_MAX_PING_TIMEOUT.
	 */
	public final static int COND_MAX_HEAR_TIMEOUT = 5 * 60;
	public final static int COND_MAX_CUWIF_TIMEOUT = 60 * 5;
	public final static int COND_MAX_MSG_TOSHOW = 150;

	public final static int COND_MAX_TALK_TUBE = 50;
	public final static int COND_MAX_CONF_LENGTH = 14400;
	public final static int COND_MAX_LOST_CALL = 50;
	public final static int COND_MAX_USERSEARCH_MIN = 1;
	// if we want more by program
	public final static int COND_MAX_USERSEARCH_DEFAULT = 100;
	/**
	 * The user search limit is at least 1, defaults to 100 and is at most 500.
	 */
	public final static int COND_MAX_USERSEARCH_MAX = 500;
	public final static int COND_MAX_USE_SSL = 1;

	// tab definition
	public final static int COND_TAB_COMM_TYPE_AUTO = 0;
	/**
	 * Tab type uses 0 for auto and 1 for manual, stored as int values, not the booleans of
	 * COND_COMM_TYPE_AUTO and MANUAL.
	 */
	public final static int COND_TAB_COMM_TYPE_MANU = 1;

	/**
	 * Communication mode and secure mode each use 0 and 1, with 0 as the default for both.
	 */
	public final static int COND_COMM_MODE_FBK = 0;
	public final static int COND_COMM_MODE_HTTP = 1;

	public final static int COND_COMM_SECURE_NONE = 0;
	public final static int COND_COMM_SECURE_SSL = 1;

	// chat operation flag
	public final static int COND_OP_ADDGRP_CHAT = 1;
	/**
	 * Chat group operations are numbered 1 to 8, with no 0 entry.
	 */
	public final static int COND_OP_DELGRP_CHAT = 2;
	public final static int COND_OP_RENGRP_CHAT = 3;
	public final static int COND_OP_ADDUSRGRP_CHAT = 4;
	public final static int COND_OP_DELUSRGRP_CHAT = 5;
	public final static int COND_OP_ADDADMINGRP_CHAT = 6;
	public final static int COND_OP_DELADMINGRP_CHAT = 7;
	public final static int COND_OP_REFRGRP_CHAT = 8;

	/* codici gmcond e properties */
	public final static String COND_AGENT_FONT_NAME = "verdana";
	public final static int COND_AGENT_FONT_SIZE = 9;
	/**
	 * Colours are text made of a 0x prefix and eight hex digits, and the image masks further down
	 * use six. They therefore need parsing as base-16 numbers before use.
	 */
	public final static String COND_AGENT_COLOR_BLACK = "0x00000000";
	public final static String COND_AGENT_COLOR_AZURE = "0x00FEB783";
	public final static String COND_AGENT_COLOR_RED = "0x004040FF";
	public final static String COND_AGENT_FONT_NAME2 = "Tahoma";
	public final static int COND_AGENT_FONT_HEIGHT2 = -11;

	public final static int LICENSE_FILTER_CONFERENCE = 1;
	public final static String COND_SERVER_MESSAGE = "Server";
	public final static String LICENSE_ND = "n.d.";

	public static final String COND_IMAGE_MASK = "0xFF00FF";
	public static final String COND_IMAGETREE_MASK = "0xFFFFFF";
	public static final String COND_NETPARAM_NAME = "emoc";
	public static final String COND_NETPARAM_NOTA = "This is the network profile for easymeetingOnCall conferences";

	public static final String CONDAGENT_ITA_HELPPATH = "http://www.vendor-it.example/download_manuali.html";
	public static final String CONDAGENT_ENG_HELPPATH = "http://www.vendor-com.example/download_manuali.html";
	public static final String LICENSE_ENC_PASSWORD_B64TFENC = "Ny3k/621DMQyIAnDrfzPItQGb2D=";

	public static final String LICENSE_ENC_REG_PASSWORD_B64TFENC = "H9az15ohljSFhv6lGt2oVj/egL1FkuYMvYE=";
	/**
	 * Version stamps are fixed-width eight-digit strings, so comparing two of them with
	 * String.compareTo gives the same order as comparing them as numbers. Several features share
	 * one stamp.
	 */
	public static final String LAST_VERSION_WITHOUT_DELEGATE_HANDLE = "20060930";
	public static final String FIRST_VERSION_WITH_REC_INDICATOR = "20061218";
	public static final String FIRST_VERSION_WITH_SSSIZE = "20070331";
	public static final String FIRST_VERSION_WITH_NEW_VIDEOLEARNING = "20070501";
	public static final String FIRST_VERSION_WITH_NEW_DESKTOP_2 = "20070501";
	public static final String FIRST_VERSION_WITH_VIDEOLEARNING_JPEG = "20090331";
	public static final String FIRST_VERSION_WITH_MIC_STATUS = "20090331";
	public static final String FIRST_VERSION_WITH_SYNC_JPEG = "20081201";
	public static final String FIRST_VERSION_WITH_O2W = "20090430";
	public static final String FIRST_VERSION_WITH_GOCC = "20101217"; // ma solo
																	// lato
																	// client
	public static final String FIRST_VERSION_WITH_SET_BIT_RATE = "20091004"; // ma
																				// solo
																				// lato
																				// client
	public static final String FIRST_VERSION_WITH_5000_USER_PER_CONF = "20091004"; // (comp
																					// con
																					// App.Server
																					// cluster-ottimizz.
																					// Server
																					// e
																					// client
																					// devono
																					// essere
																					// almeno
																					// con
																					// questa
																					// vers.)
	public static final String FIRST_VERSION_WITH_VID = "20091004"; // (gmcond e
																	// client)
	public static final String FIRST_VERSION_WITH_REDIRECT = "20091212"; // to
																			// allow
																			// redirect
																			// server-side
																			// (client
																			// side
																			// earlier)
	public static final String FIRST_VERSION_WITH_TID = "20091212"; // to allow
																	// trasmission
																	// id
																	// binding
	public static final String FIRST_VERSION_WITH_USE_SURNAME = "20091212"; // to
																			// allow
																			// use
																			// surname
																			// as
																			// primary
																			// order
																			// name
	public static final String FIRST_VERSION_WITH_THEORA_H264_VC1_VP8 = "20091212"; // to
																					// allow
																					// THEORA
																					// H264
																					// codecs
																					// and
																					// VP8.
	public static final String FIRST_VERSION_WITH_ADDANDCALLGW = "20111220"; // for
																				// License.addgw()
																				// and
																				// License.callgw()
	public static final String FIRST_VERSION_WITH_VIDEOPOINTER = "20111220"; // for
																				// special
																				// videolearning
																				// vp!
	public static final String FIRST_VERSION_WITH_P2W = "20111220"; // video2web
																	// + addgw
	public static final String FIRST_VERSION_WITH_MOREAGENTS = "20111220"; // >
																			// 300
																			// agents
	public static final String FIRST_VERSION_WITH_FSTORAGE = "20111220"; // ilclient
																			// si
																			// appoggia
																			// al
																			// CC
																			// per
																			// l'inv
																			// download
																			// chat
																			// files
	public static final String FIRST_VERSION_WITH_AES256 = "20140515"; // aes256
																		// handeshake
																		// +
																		// plate+wpwd
																		// +
																		// serv
																		// da
																		// 2014
	public static final String FIRST_VERSION_WITH_COND_MOREAGENTS = "20120515";
	public static final String FIRST_VERSION_WITH_COND_UPD_DUP = "20140515"; // updater
																				// dups
																				// handeshake

	public static final String FIRST_VERSION_WITH_MNG_GROUP_CL = "20120914";
	public static final String FIRST_VERSION_WITH_MNG_GROUP_SRV = "20120914"; // new
																				// message
																				// to
																				// anonimous
	public static final String FIRST_VERSION_WITH_COND_ANONIMOUS = "20120914"; // new
																				// msg
																				// and
																				// custom
																				// db
																				// for
																				// anon.
	public static final String FIRST_VERSION_WITH_BOOKINGLIST_RESET = "20120914"; // reset
																					// lista
																					// booking
																					// quando
																					// ag
																					// in
																					// pausa
																					// prima
																					// di
																					// chatroom
																					// CC
																					// admin
	public static final String FIRST_VERSION_WITH_GW_LIC_UPDATE = "20120914"; // aggiorna/modifica
																				// un
																				// gw
																				// esistente
																				// in
																				// base
																				// alla
																				// licenza
																				// esistente

	public static final String FIRST_VERSION_WITH_COND_PREF_REFRE_DIFF = "20111003";
	public static final String FIRST_VERSION_WITH_COND_SAVE_PREF_REPLY = "20111003"; // supporto
																					// x
																					// pulsante
																					// sempre
																					// o
																					// mai
																					// (no
																					// privati)
	public static final String FIRST_VERSION_WITH_SNAPSHOT_REQ = "20111003";
	public static final String FIRST_VERSION_WITH_CTRL_DESK_DELEGATE = "20111003";
	public static final String FIRST_VERSION_WITH_COND_SEARCH_LIMIT = "20110615"; // supporto
																					// per
																					// disabilitare
																					// il
																					// limite
																					// di
																					// ricerca
	public static final String FIRST_VERSION_WITH_COND_SCHEDULER_LINK = "20110615"; // supporto
																					// al
																					// client
																					// di
																					// email
																					// es
																					// atmos
	public static final String FIRST_VERSION_WITH_COND_CONN_STOP = "20110615"; // supporto
																				// al
																				// client
																				// di
																				// disconnect(LOGOUT
																				// esplicito)
	public static final String FIRST_VERSION_WITH_COND_CALL_ENABLE = "20110615"; // supporto
																					// al
																					// client
																					// di
																					// enablecallall
																					// /
																					// disablcalell/est
	public static final String FIRST_VERSION_WITH_COND_CUSTOM_TIMEOUT = "20070504"; // modalistiche
																					// di
																					// salvataggio
																					// chat,audio,image...
	public static final String FIRST_VERSION_WITH_COND_STOPCALL_SRV = "20130930";
	public static final String FIRST_VERSION_WITH_COND_STOPCALL_CL = "20130527";

	public static final String FIRST_VERSION_WITH_COND_H323_LOCATION_SRV = "20130930";
	public static final String FIRST_VERSION_WITH_COND_H323_LOCATION_CL = "20130527";

	public static final String FIRST_VERSION_WITH_COND_NEWINVITE_SRV = "20130930";
	public static final String FIRST_VERSION_WITH_COND_NEWINVITE_CL = "20130726";

	public static final String FIRST_VERSION_WITH_COND_WEBSTORAGE = "20150630";

	public final static String LAST_VERSION_WITHOUT_CLIENT_SPECT = "20140131"; // per
																				// cond_client
																				// desktop

	public static final int MAX_ELIC = 9;

	/**
	 * The database version stamp uses the same eight-digit format, so the same string comparison
	 * applies to it.
	 */
	public static final String DATABASE_CURRENT_VERSION = "20150630";

	public final static String FIRST_VERSION_WITH_LKC_SMS2 = "20140515";
	public final static String FIRST_VERSION_WITH_CLIENT_SMS2 = "20140131";
	public final static String FIRST_VERSION_WITH_CUSTOM_AUDIOBAUD = "20140131";
	public final static String FIRST_VERSION_WITH_CLIENT_PROXY_COLLAPSED = "20140131";
	public final static String FIRST_VERSION_WITH_CLIENT_AES256 = "20140515";

	public final static String FIRST_VERSION_WITH_CLIENT_ENTER_PASV = "20140131";
	public final static String FIRST_VERSION_WITH_AGENT_PROXY_COLLAPSED = "20140515";
	public final static String FIRST_VERSION_WITH_CHANGE_LANG = "20140515";

	/**
	 * M2M settings follow the same min, max and default pattern as the cond settings. TCP ping
	 * defaults to 1 within 0 and 1, and the ping timeout defaults to 60 within 1 to 300.
	 */
	public final static int M2M_MIN_TCPPING_ENABLE = 0;
	public final static int M2M_MAX_TCPPING_ENABLE = 1;
	public final static int M2M_DEFAULT_TCPPING_ENABLE = 1;

	public final static int M2M_MIN_PING_TIMEOUT = 1;
	public final static int M2M_MAX_PING_TIMEOUT = 300;
	public final static int M2M_DEFAULT_PING_TIMEOUT = 60;

	/**
	 * The plain hear port defaults to 8010 and the TLS hear port to 9010, both within 1024 to
	 * 65535. They are 1000 apart, the same gap as the cond pair 8014 and 9014.
	 */
	public final static int M2M_MIN_HEAR_PORT = 1024;
	public final static int M2M_MAX_HEAR_PORT = 65535;
	public final static int M2M_DEFAULT_HEAR_PORT = 8010;

	/**
	 * The hear timeout default of 60 lies within 1 to 300, the same bounds as the ping timeout.
	 */
	public final static int M2M_MIN_HEAR_TIMEOUT = 1;
	public final static int M2M_MAX_HEAR_TIMEOUT = 300;
	public final static int M2M_DEFAULT_HEAR_TIMEOUT = 60;

	public final static int M2M_MIN_HEAR_TLS_PORT = 1024;
	public final static int M2M_MAX_HEAR_TLS_PORT = 65535;
	public final static int M2M_DEFAULT_HEAR_TLS_PORT = 9010;

	/**
	 * License version numbers run from 2 to 5 in declaration order.
	 */
	public final static int LICENSE_DEFAULT_VER_20050215 = 2;
	public final static int LICENSE_DEFAULT_VER_20080229 = 3; // license not
																// supported
	public final static int LICENSE_DEFAULT_VER_20100405 = 4; // license not
																// supported
	public final static int LICENSE_DEFAULT_VER_20111003 = 5;
	public final static String LICENSE_DEFAULT_OLD_DATE_PC = "1980-01-01";
	public final static String LICENSE_DEFAULT_EXPDATE = "--";
	public final static String LICENSE_DEFAULT_REQ_FILE = "RequestKey.erq";
	public final static String LICENSE_DEFAULT_REG_FILE = "RegistrationKey.erg";
	/**
	 * Each file-dialog filter is a description and a pattern joined by a vertical bar.
	 */
	public final static String LICENSE_DEFAULT_REQ_FILE_FLT = "Request key files (*.erq)|*.ERQ";
	public final static String LICENSE_DEFAULT_REG_FILE_FLT = "Registration key files (*.erg)|*.ERG";
	/**
	 * License message targets use 1 for popup and 0 for log.
	 */
	public final static int LICENSE_DEFAULT_MSG_TO_POPUP = 1;
	public final static int LICENSE_DEFAULT_MSG_TO_LOG = 0;

	// Direction
	public final static int FILE_UNSPEC = -1;
	/**
	 * Transfer direction uses 0 for sending, 1 for receiving and -1 for unspecified.
	 */
	public final static int FILE_SENDING = 0;
	public final static int FILE_RECEIVING = 1;
}
