// Stand-in for the Crashlytics kit of the Fabric SDK: a kit that Fabric.with accepts, nothing more.
package com.crashlytics.android;

/**
 * Empty here, unlike the Fabric Crashlytics kit, which reports crashes.
 */
public class Crashlytics {
}
