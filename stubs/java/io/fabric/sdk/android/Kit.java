/*
 * Stand-in for the Fabric crash-reporting SDK (not served by any registry): a kit that the
 * app hands to Fabric.with. It reports nothing.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
