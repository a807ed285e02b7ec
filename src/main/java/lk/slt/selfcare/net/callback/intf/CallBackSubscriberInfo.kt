/*
 * Listener for ContSubscriberInfo.Callback: it gets the parsed SubscriberInfo on success or an
 * ErrorResponse on failure.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.subscriberinfo.SubscriberInfo

interface CallBackSubscriberInfo {

    fun onSubscriberInfoSuccess(subscriberInfo: SubscriberInfo)

    fun onSubscriberInfoError(error: ErrorResponse)

}
