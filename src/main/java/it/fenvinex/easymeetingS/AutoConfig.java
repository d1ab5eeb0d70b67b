/*
 * Holds compile-time constants for build switches, client and packet identifiers, server locations
 * and build dates. BuildConfig copies several of them. Because they are constant expressions the
 * compiler inlines them, so classes that read them must be recompiled after a change.
 */
package it.fenvinex.easymeetingS;

public class AutoConfig {
    public static final boolean USE_BUNDLE_CERTS = false;
    public static final boolean GROUPCHAT_VERSION = true;
    public static final boolean DEBUG_VERSION = false;
    public static final boolean HUSHMEETING_VERSION = false;
    public static final String CLIENT_KIND = "NXS";
    public static final String PACKET_VERSION = "20210226";
    public static final boolean HOST_CHECK_ENABLED = false;
    public static final String HUSHMEETING_SERVER = "server1.conference.example";
    public final static String HUSHMEETING_FS_SERVER = "https://203.0.113.10";

    public final static String BUILD_DATE = "2021/02/26 16:31:50";
    public final static String HUSHMEETING_BUILD_DATE = "2021/02/26 16:31:50";
}
