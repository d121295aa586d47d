/* Stand-in for FMOD's Java part (no registry here serves it): the native stand-in in stubs/native needs no set-up from Java, so init and close do nothing. */
package org.fmod;

import android.content.Context;

public class FMOD {
    public static void init(Context context) {
    }

    public static void close() {
    }
}
