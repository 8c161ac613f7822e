// Stand-in for the HuntMobi web-to-app SDK (an ad service, not served).
package com.huntmobi.web2app.utils;

public interface OutNetCallback {
    void callbackDealwith(Object data);

    void UpdateW2aDataEvent(String data);
}
