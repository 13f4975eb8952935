/**
 * Stand-in for the Alipay SDK (com.alipay.sdk): answers unpaid (cancelled) unless a test sets it paid;
 * a paid order's notice is posted to the order's notify_url first, as the pay service does.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean testPaid;

    /** Test hook: only a test's own call may make Alipay payments succeed. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    /** Blocks until the payment is answered; call it off the main thread. resultStatus "9000" = paid, "6001" = cancelled. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (testPaid) {
            notifyPaid(orderInfo);
            result.put("resultStatus", "9000");
            // The paid result here is the order string itself, while the real SDK returns the
            // signed pay response as JSON.
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        }
        return result;
    }

    /** Posts the paid notice of the order ("out_trade_no=…&total_amount=…&notify_url=…") to its notify_url. */
    public static void notifyPaid(String orderInfo) {
        try {
            Map<String, String> order = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    order.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            String url = order.get("notify_url");
            if (url == null || !url.startsWith("http")) {
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                // Only these three unsigned fields are sent; the real Alipay notice also carries a
                // signature and the trade's other fields.
                out.write(("out_trade_no=" + URLEncoder.encode(String.valueOf(order.get("out_trade_no")), "UTF-8")
                        + "&total_amount=" + URLEncoder.encode(String.valueOf(order.get("total_amount")), "UTF-8")
                        + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
            }
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            // a lost notice leaves the order unpaid
        }
    }
}
