package it.fenvinex.easymeetingS;

import android.app.Activity;

/**
 * Base class of the app's own screens (login and settings). They need nothing beyond an Activity.
 */
public class EMActivity extends Activity {
}
