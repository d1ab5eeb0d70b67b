/*
 * Stand-in for the Fabric crash-reporting SDK (not served by any registry): with() starts none
 * of the kits it is given, so no crash is ever reported.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
