// Stand-in for Facebook's app events logger (an ad service): it only logs.
package com.facebook.appevents

import android.content.Context
import android.util.Log
import java.math.BigDecimal
import java.util.Currency

class AppEventsLogger private constructor() {
    fun logPurchase(purchaseAmount: BigDecimal?, currency: Currency?) {
        Log.i("AppEventsLogger", "purchase $purchaseAmount $currency")
    }

    companion object {
        fun newLogger(context: Context) = AppEventsLogger()
    }
}
