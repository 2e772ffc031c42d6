// Stand-in for Mob's SMSSDK (not served by any registry). It does the SMS service's work on this
// machine: a requested code is made at random and written to the log (tag "SMSSDK") instead of
// being sent by SMS, and a submitted code is checked against it. Results reach the registered
// EventHandlers on the main thread.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String TAG = "SMSSDK";
    private static final Random random = new SecureRandom();
    /** Codes sent and not yet used, by country and phone. */
    private static final Map<String, String> codes = new HashMap<>();
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public static void initSDK(Context context, String appKey, String appSecret) {
        Log.d(TAG, "initSDK " + context.getClass().getSimpleName() + " appKey=" + appKey);
    }

    public static void registerEventHandler(EventHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    /**
     * Makes a 4-digit code for the number and writes it to the log, where the user reads it as
     * they would read the SMS. A number the country does not allow is reported as an error.
     */
    public static void getVerificationCode(String country, String phone) {
        if (!isValidPhone(country, phone)) {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalArgumentException("invalid phone number: " + country + " " + phone));
            return;
        }
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        synchronized (codes) {
            codes.put(key(country, phone), code);
        }
        Log.i(TAG, "verification code for " + country + " " + phone + ": " + code);
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phoneData(country, phone));
    }

    /**
     * Succeeds when the code is the one last sent to the number; a code can be used once.
     */
    public static void submitVerificationCode(String country, String phone, String code) {
        String expected;
        synchronized (codes) {
            expected = codes.get(key(country, phone));
            if (expected != null && expected.equals(code)) {
                codes.remove(key(country, phone));
            }
        }
        if (expected == null) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalStateException("no code was sent to " + country + " " + phone));
        } else if (!expected.equals(code)) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalArgumentException("wrong verification code for " + country + " " + phone));
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phoneData(country, phone));
        }
    }

    /**
     * Records the registered user with the SMS service; the password is not kept.
     */
    public static void submitUserInfo(String uid, String nickname, String avatar, String phone, String password) {
        Log.i(TAG, "user info: uid=" + uid + " nickname=" + nickname + " avatar=" + avatar + " phone=" + phone);
    }

    private static boolean isValidPhone(String country, String phone) {
        if (phone == null) {
            return false;
        }
        return "+86".equals(country) ? phone.matches("1\\d{10}") : phone.matches("\\d{4,15}");
    }

    private static String key(String country, String phone) {
        return country + " " + phone;
    }

    private static HashMap<String, Object> phoneData(String country, String phone) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("phone", phone);
        data.put("country", country);
        return data;
    }

    private static void report(final int event, final int result, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
