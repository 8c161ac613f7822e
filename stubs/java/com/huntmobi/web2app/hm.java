// Stand-in for the HuntMobi web-to-app SDK (an ad service, not served): each call logs its
// arguments. Init answers at once with initData (none unless a test sets it) and keeps its callback,
// since the service may answer again; UserDataUpdate, EventPost and Purchase answer with the data
// they were given.
package com.huntmobi.web2app;

import android.app.Application;
import android.util.Log;
import com.huntmobi.web2app.utils.DataCallback;
import com.huntmobi.web2app.utils.OutNetCallback;
import java.util.List;

public final class hm {
    private static final String TAG = "HuntMobi";
    public static String[] initData;
    public static DataCallback initCallback;

    public static void Init(Application application, String gatewaysUrl, String eventName,
                            boolean isNewUser, String appName, DataCallback callback) {
        Log.i(TAG, "Init " + gatewaysUrl + " " + eventName + " " + isNewUser + " " + appName);
        initCallback = callback;
        callback.CallbackDealwith(initData);
    }

    public static void UserDataUpdate(String email, String associateId, String phone, OutNetCallback callback) {
        Log.i(TAG, "UserDataUpdate " + email + " " + associateId + " " + phone);
        callback.callbackDealwith(new String[] {email, associateId, phone});
    }

    public static void EventPost(String eventId, String eventName, String currency, String value,
                                 String product, List<?> args, OutNetCallback callback) {
        Log.i(TAG, "EventPost " + eventId + " " + eventName + " " + currency + " " + value + " " + product + " " + args);
        callback.callbackDealwith(new Object[] {eventId, eventName, currency, value, product, args});
    }

    public static void Purchase(String eventName, String currency, String value, String product,
                                List<?> args, String orderId, OutNetCallback callback) {
        Log.i(TAG, "Purchase " + eventName + " " + currency + " " + value + " " + product + " " + args + " " + orderId);
        callback.callbackDealwith(new Object[] {eventName, currency, value, product, args, orderId});
    }
}
