/*
 * Stores the application context, not the one passed in, so the static field never holds an
 * Activity.
 */
package com.oblatix.sdk.videotalk.util.gtcpu;

import android.content.Context;

/** cpu 占用统计工具，保存应用 Context */
public class ProcessUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
