package app.common

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.android.billingclient.api.ProxyBillingActivityV2

/** Relays the alternative-billing-only dialog's result to the receiver the billing proxy was given. */
class AlternativeBillingResultCallback(private val activity: ProxyBillingActivityV2) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        activity.alternativeBillingReceiver?.send(result.resultCode, result.data?.extras)
        activity.finish()
    }
}

/** Relays the external payment dialog's result to the receiver the billing proxy was given. */
class ExternalPaymentResultCallback(private val activity: ProxyBillingActivityV2) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        activity.externalPaymentReceiver?.send(result.resultCode, result.data?.extras)
        activity.finish()
    }
}

/** Relays the external offer flow's result to the receiver the billing proxy was given. */
class OfferFlowResultCallback(private val activity: ProxyBillingActivityV2) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        activity.offerFlowReceiver?.send(result.resultCode, result.data?.extras)
        activity.finish()
    }
}
