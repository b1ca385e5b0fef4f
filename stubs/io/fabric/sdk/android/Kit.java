// Stand-in for Fabric's Kit: the base of the services (Crashlytics, Answers) handed to
// Fabric.with. Crash reporting and analytics services are not rebuilt.
package io.fabric.sdk.android;

public abstract class Kit {
}
