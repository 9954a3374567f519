package com.melvovio.app.shadows;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1 reads the Android API level through the system class loader, which under Robolectric holds
 * the uninstrumented android-all (its Build cannot initialize there): answer with the sandbox's level.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        // Read here, Build is the sandbox's instrumented class, so this gives the SDK level the
        // test runs under.
        return Build.VERSION.SDK_INT;
    }
}
