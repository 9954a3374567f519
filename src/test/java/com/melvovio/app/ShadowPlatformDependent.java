package com.melvovio.app;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test environment only (named in robolectric.properties): RxJava 1's PlatformDependent asks the
 * system class loader for android.os.Build, whose copy there (outside Robolectric's sandbox) can't
 * start without the device's native SystemProperties. Here its start is skipped: RxJava 1 runs as
 * on a plain JVM (no Android API level), as the app's rx 1 view models need no more.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
