// Stand-in for Fabric's Kit (crash reporting service; not served by any registry).
package io.fabric.sdk.android;

/**
 * Empty, unlike Fabric's generic Kit with abstract methods.
 */
public abstract class Kit {
}
