/* Stand-in for FMOD's Java part (no registry here serves it): the native stand-in in stubs/native needs no set-up from Java, so init and close keep only the context. */
package org.fmod;

import android.content.Context;

public class FMOD {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void close() {
        context = null;
    }
}
