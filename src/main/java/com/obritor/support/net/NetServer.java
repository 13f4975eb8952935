/*
 * Runs each request on a shared thread pool. start copies the NAction into a Call and registers it
 * in the global PENDING set and in this instance's mCalls. A worker then fetches and parses the
 * answer and posts the delivery back to the main thread. A Call's done flag settles the race
 * between delivery and cancellation, because finish succeeds only once. The optional response
 * cache is global, kept in memory and keyed by url plus the encoded text fields.
 */
package com.obritor.support.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.UIUpdateHandler;
import com.obritor.support.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs requests on background threads and reports to the handler on the main thread:
 * requestStart, then nofityUpdate (any server answer) or loadFaild (no usable answer), then
 * requestFinish. A cancelled request reports requestCancel and nothing else.
 */
public class NetServer {
    /**
     * Shared by every NetServer; a cached pool adds a thread per concurrent request and reuses
     * idle ones.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Calls from all instances whose callbacks are not yet delivered; a Call leaves this set only
     * through finish.
     */
    private static final Set<Call> PENDING = Collections.newSetFromMap(new ConcurrentHashMap<Call, Boolean>());
    /**
     * Last successful response text per url and form fields, kept for the life of the process. It
     * is read only when a later request with the same key fails at the network or HTTP level.
     */
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final UIUpdateHandler mHandler;
    /**
     * Calls of this instance still open for cancellation; every access synchronizes on the list
     * itself, because start, delivery and cancel can run on different threads.
     */
    private final List<Call> mCalls = new ArrayList<>();
    /**
     * Read when a request starts, so changing it affects only later requests.
     */
    private boolean mUseCache;

    public NetServer(Context context, UIUpdateHandler handler) {
        mHandler = handler;
    }

    /**
     * Requests started whose callbacks have not been delivered on the main thread yet. An answer
     * dropped from the main queue unrun (a test's looper reset) no longer counts.
     */
    public static int pendingCount() {
        // A call whose delivery was posted but is no longer queued on its Handler is finished here
        // and so leaves PENDING. A call whose delivery is still null is on the worker or being
        // posted, and stays counted.
        for (Call c : PENDING) {
            Runnable r = c.delivery;
            if (r != null && !c.main.hasCallbacks(r))
                c.finish();
        }
        return PENDING.size();
    }

    public void requestAsynGet(NAction action) {
        start(action, false);
    }

    public void requestAsynPost(NAction action) {
        start(action, true);
    }

    public void useCache(boolean use) {
        mUseCache = use;
    }

    public void cancelRequest(int requestCode) {
        cancel(requestCode, false);
    }

    public void cancelAllRequest() {
        cancel(0, true);
    }

    /**
     * Finishes and removes every matching call of this instance, then reports requestCancel once
     * if at least one call had not been delivered. For example, two open calls with code 5 give a
     * single requestCancel; a code with no open call gives none.
     */
    private void cancel(int requestCode, boolean all) {
        boolean any = false;
        synchronized (mCalls) {
            Iterator<Call> it = mCalls.iterator();
            while (it.hasNext()) {
                Call c = it.next();
                if (all || c.requestCode == requestCode) {
                    // The |= does not short-circuit, so finish runs on every matching call.
                    any |= c.finish();
                    it.remove();
                }
            }
        }
        if (any)
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    mHandler.requestCancel();
                }
            });
    }

    private void start(NAction action, boolean post) {
        // The Call snapshots the action now, so the NAction can be reused or changed as soon as
        // this returns.
        final Call call = new Call(action, post, mUseCache, mMain);
        PENDING.add(call);
        synchronized (mCalls) {
            mCalls.add(call);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Called from the main thread, this runs inline before the worker starts. Posted
                // from another thread, it is skipped if the call was already cancelled or
                // delivered.
                if (!call.done.get())
                    mHandler.requestStart();
            }
        });
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                // execute returns a bean rather than throwing for network or parse errors; on
                // failure its status is Integer.MIN_VALUE.
                final BaseBean bean = call.execute();
                Runnable deliver = new Runnable() {
                    @Override
                    public void run() {
                        // Losing to cancel drops the answer silently, since cancel has already
                        // reported requestCancel for this call.
                        if (!call.finish())
                            return;
                        synchronized (mCalls) {
                            mCalls.remove(call);
                        }
                        // Integer.MIN_VALUE is the failure marker from execute. Any status the
                        // server sent, including 0 or a negative number, counts as an answer and
                        // goes to nofityUpdate.
                        if (bean.status != Integer.MIN_VALUE) {
                            mHandler.nofityUpdate(call.requestCode, bean);
                        } else {
                            // The marker is reset, so loadFaild receives status 0 together with
                            // the message set by failed.
                            bean.status = 0;
                            mHandler.loadFaild(call.requestCode, bean);
                        }
                        mHandler.requestFinish();
                    }
                };
                mMain.post(deliver);
                call.delivery = deliver;
            }
        });
    }

    private void runOnMain(Runnable r) {
        // On the main thread the callback runs before the calling method returns; from other
        // threads it is queued.
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            mMain.post(r);
    }

    /**
     * One request; url and params are taken when it starts.
     */
    private static class Call {
        final String url;
        final int requestCode;
        final Type type;
        final List<Map.Entry<String, Object>> params;
        final boolean post;
        final boolean useCache;
        final Handler main;
        final AtomicBoolean done = new AtomicBoolean();
        volatile Runnable delivery;

        Call(NAction action, boolean post, boolean useCache, Handler main) {
            url = action.url;
            requestCode = action.requestCode;
            type = action.type;
            params = flat(action.params);
            this.post = post;
            this.useCache = useCache;
            this.main = main;
        }

        /**
         * True only for the first caller; the call stops being pending.
         */
        boolean finish() {
            if (done.compareAndSet(false, true)) {
                PENDING.remove(this);
                return true;
            }
            return false;
        }

        /**
         * A failed call gives status Integer.MIN_VALUE.
         */
        BaseBean execute() {
            String key = useCache ? url + "?" + fields() : null;
            String text;
            try {
                text = http();
                if (useCache)
                    CACHE.put(key, text);
            } catch (IOException e) {
                Logger.E(e);
                // Any IOException, including the one http throws for a status other than 200,
                // falls back to the cached text when caching is on.
                text = useCache ? CACHE.get(key) : null;
                if (text == null)
                    return failed("网络连接失败,请检查网络");
            }
            try {
                // The body must be a JSON object; an array or plain text throws here and is
                // reported as a parse failure.
                JsonObject obj = JsonParser.parseString(text).getAsJsonObject();
                BaseBean bean = new BaseBean();
                // A missing or null status becomes 0 and a missing msg becomes null; a status that
                // is not a number throws and becomes a parse failure.
                bean.status = obj.has("status") && !obj.get("status").isJsonNull() ? obj.get("status").getAsInt() : 0;
                bean.msg = obj.has("msg") && !obj.get("msg").isJsonNull() ? obj.get("msg").getAsString() : null;
                JsonElement data = obj.get("data");
                // With a type set, data is converted by JsonDeal, and a conversion error only
                // leaves data null without failing the call. Without a type, a primitive gives its
                // text and an object or array gives its JSON text; for example {"a":1} becomes the
                // string {"a":1}.
                if (type != null)
                    bean.data = JsonDeal.parse(data, type);
                else if (data != null && !data.isJsonNull())
                    bean.data = data.isJsonPrimitive() ? data.getAsString() : data.toString();
                return bean;
            } catch (RuntimeException e) {
                Logger.E(url + " " + text);
                return failed("数据解析失败");
            }
        }

        private static BaseBean failed(String msg) {
            BaseBean bean = new BaseBean();
            bean.status = Integer.MIN_VALUE;
            bean.msg = msg;
            return bean;
        }

        private String http() throws IOException {
            boolean multipart = false;
            for (Map.Entry<String, Object> e : params)
                multipart |= post && e.getValue() instanceof File;
            String url = this.url;
            if (!post) {
                String query = fields();
                // Joined with & if the url already has a query; for example "h/p?a=1" plus id=3
                // gives "h/p?a=1&id=3".
                if (query.length() > 0)
                    url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setUseCaches(false);
                if (post) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // The boundary depends on the clock. It goes into the header and between the
                    // parts, so both places must use this same string.
                    String boundary = "----obritor" + System.currentTimeMillis();
                    conn.setRequestProperty("Content-Type", multipart
                            ? "multipart/form-data; boundary=" + boundary
                            : "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    if (multipart)
                        writeMultipart(new DataOutputStream(out), boundary);
                    else
                        out.write(fields().getBytes("UTF-8"));
                    out.close();
                }
                int code = conn.getResponseCode();
                // Any status other than 200, such as 201 or 404, throws and so takes the
                // network-failure path, cache fallback included.
                if (code != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + code + " " + url);
                return read(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        }

        /**
         * Writes one part per entry in params order, then the closing boundary that ends with
         * "--". File contents are copied in 8 KB chunks rather than read whole.
         */
        private void writeMultipart(DataOutputStream out, String boundary) throws IOException {
            for (Map.Entry<String, Object> e : params) {
                out.writeBytes("--" + boundary + "\r\n");
                if (e.getValue() instanceof File) {
                    File f = (File) e.getValue();
                    out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                            + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(f);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1)
                            out.write(buf, 0, n);
                    } finally {
                        in.close();
                    }
                } else {
                    out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                            + e.getValue()).getBytes("UTF-8"));
                }
                out.writeBytes("\r\n");
            }
            out.writeBytes("--" + boundary + "--\r\n");
            out.flush();
        }

        /**
         * Text fields as form-urlencoded text; files are left out.
         */
        private String fields() {
            // Keys and values are URL-encoded as UTF-8, with spaces becoming "+". For example,
            // name "a b" and id 3 give "name=a+b&id=3". Values that are not files are turned into
            // text with String.valueOf.
            StringBuilder sb = new StringBuilder();
            try {
                for (Map.Entry<String, Object> e : params) {
                    if (e.getValue() instanceof File)
                        continue;
                    if (sb.length() > 0)
                        sb.append('&');
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            } catch (IOException ignored) {
            }
            return sb.toString();
        }

        /**
         * Arrays and collections become one entry per element under the same key.
         */
        private static List<Map.Entry<String, Object>> flat(Map<String, Object> map) {
            List<Map.Entry<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                Object v = e.getValue();
                // For example, key "id" with the list [1, null, 2] gives entries id=1 and id=2,
                // because null elements are dropped. A primitive int[] is not an Object[], so it
                // stays a single value.
                Collection<?> values = v instanceof Object[] ? Arrays.asList((Object[]) v)
                        : v instanceof Collection ? (Collection<?>) v : null;
                if (values == null) {
                    list.add(new AbstractMap.SimpleEntry<>(e.getKey(), v));
                } else {
                    for (Object o : values)
                        if (o != null)
                            list.add(new AbstractMap.SimpleEntry<>(e.getKey(), o));
                }
            }
            return list;
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1)
                    bos.write(buf, 0, n);
            } finally {
                in.close();
            }
            return bos.toString("UTF-8");
        }
    }
}
