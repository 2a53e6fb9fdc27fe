// Stand-in for the platform SDK: its log service client; here a record goes to the log.
package com.videogo.ezdclog;

import com.videogo.ezdclog.params.BaseParams;
import com.videogo.util.LogUtil;
import com.videogo.util.ReflectionUtils;

public class EZDcLogManager {
    private static final EZDcLogManager INSTANCE = new EZDcLogManager();

    public static EZDcLogManager getInstance() {
        return INSTANCE;
    }

    public void submit(BaseParams params, String text) {
        LogUtil.i("EZDcLogManager", (params == null ? "{}" : ReflectionUtils.httpParams(params)) + " " + text);
    }
}
