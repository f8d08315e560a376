/*
 * Stand-in for the runtime class that the Android desugaring tool adds to an app; no registry here
 * serves it. It holds the one member SmsReceiver calls.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
