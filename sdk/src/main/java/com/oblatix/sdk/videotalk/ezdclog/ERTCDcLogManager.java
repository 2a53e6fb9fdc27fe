/*
 * Uploads statistics records as URL-encoded form posts only while reporting is on and a non-empty
 * address is set. Both are volatile fields, written by setEZLOG_URL and read on each submit. The
 * body is built on the caller's thread and the post is queued on a single daemon worker, so
 * uploads go out one at a time in the order they were submitted. Failures at either stage are only
 * logged; nothing is retried or reported to the caller.
 */
package com.oblatix.sdk.videotalk.ezdclog;

import android.text.TextUtils;

import com.oblatix.sdk.videotalk.statistics.ERTCDetailStatistics;
import com.oblatix.sdk.videotalk.statistics.ERTCMainStat;
import com.videogo.openapi.annotation.HttpParam;
import com.videogo.util.LogUtil;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends statistics records to the log address from the upload parameters. A record's
 * {@link HttpParam} fields (its class and all superclasses) are read on the caller's thread and
 * posted as a form on one background thread, so callers never wait on the network.
 */
public class ERTCDcLogManager {
    private static final String TAG = ERTCDcLogManager.class.getSimpleName();
    private static final ERTCDcLogManager INSTANCE = new ERTCDcLogManager();

    /**
     * The thread is a daemon so a queued upload never keeps the process from exiting; the
     * single-thread executor's unbounded queue keeps the order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ERTCDcLog");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile String mUrl;
    private volatile boolean mEnabled;

    public static ERTCDcLogManager getInstance() {
        return INSTANCE;
    }

    /** @param enabled 1 上报，其他值不上报 */
    public void setEZLOG_URL(String url, int enabled) {
        mUrl = url;
        // Any value other than 1, such as 0 or 2, turns reporting off; the URL is stored either
        // way.
        mEnabled = enabled == 1;
    }

    public void submit(ERTCDetailStatistics statistics) {
        send(statistics);
    }

    public void submit(ERTCMainStat statistics) {
        send(statistics);
    }

    private void send(Object record) {
        // Read once, so the emptiness check and the queued post use the same address even if it
        // changes in the meantime.
        final String url = mUrl;
        if (!mEnabled || TextUtils.isEmpty(url) || record == null) {
            return;
        }
        final String body;
        try {
            // Building the body now takes a snapshot of the field values, so the caller may keep
            // changing the record; a reflection error drops only this record.
            body = toForm(record);
        } catch (Exception e) {
            LogUtil.e(TAG, "failed to read " + record.getClass().getSimpleName() + ": " + e);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                post(url, body);
            }
        });
    }

    private static String toForm(Object record) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields a class declares are written before the ones it inherits; within one class the
        // order is whatever getDeclaredFields returns.
        for (Class<?> cls = record.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                HttpParam param = field.getAnnotation(HttpParam.class);
                if (param == null) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(record);
                // Null fields are left out rather than sent empty; primitive fields are never
                // null, so a float 0 is sent as 0.0.
                if (value == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                // Names and values are form-encoded as UTF-8, so a space becomes + and an & inside
                // a value becomes %26.
                form.append(URLEncoder.encode(param.name(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        return form.toString();
    }

    private static void post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int code = connection.getResponseCode();
            // Any status but 200, including other 2xx codes, is logged as a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtil.e(TAG, "upload to " + url + " failed, http " + code);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "upload to " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
