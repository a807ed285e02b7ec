/*
 * Holds fixed codes in one object: package and summary type ids, response type ids for each get or
 * post request, and two status codes for a connection timeout and no internet. No two Int codes
 * share a value, even across groups, so one Int can tell which request or case a result belongs
 * to.
 */
package lk.slt.selfcare.util.config

object Constant
{
    const val PACKAGE_TYPE_STANDARD = 767
    const val PACKAGE_TYPE_SPECIAL = 768
    const val PACKAGE_TYPE_BEYOND = 769

    const val SUMMARY_TYPE_STANDARD = 787
    const val SUMMARY_TYPE_TOTAL = 788
    const val SUMMARY_TYPE_EXTRA = 789

    const val RESPONSE_TYPE_GET_PACKAGE_DETAILS = 871
    const val RESPONSE_TYPE_GET_USAGE_SUMMARY = 870
    // These two are Strings, not Ints, so they can never match in a when over the Int response
    // codes.
    const val RESPONSE_TYPE_GET_DETAIL_USAGE_PREVIOUS_1 = "1"
    const val RESPONSE_TYPE_GET_DETAIL_USAGE_PREVIOUS_2 = "2"
    const val RESPONSE_TYPE_GET_PROTOCOL_HISTORY = 868
    const val RESPONSE_TYPE_GET_DETAIL_USAGE = 867
    const val RESPONSE_TYPE_CONNECTION_TIMEOUT = 865
    const val RESPONSE_TYPE_NO_INTERNET = 866
    const val RESPONSE_TYPE_GET_SUBSCRIBER_INFO = 869
    const val RESPONSE_TYPE_GET_PURCHASE_DETAILS = 872
    const val RESPONSE_TYPE_GET_HISTORY_TIME_PERIOD = 873

    const val RESPONSE_TYPE_POST_RESET_PASSWORD = 971
    const val RESPONSE_TYPE_POST_PORTAL_PASSWORD = 972
    const val RESPONSE_TYPE_POST_BROADBAND_PASSWORD = 973
    const val RESPONSE_TYPE_POST_UPDATE_CONTACT = 974
    const val RESPONSE_TYPE_POST_ADD_TO_BILL = 975

    const val RESPONSE_TYPE_POST_AUTH = 965
    const val RESPONSE_TYPE_POST_LOGIN = 966
    const val RESPONSE_TYPE_POST_REGISTER_BY_ACCOUNT = 967
    const val RESPONSE_TYPE_POST_REGISTER_BY_BROADBAND = 968
    const val RESPONSE_TYPE_POST_SUBSCRIBE_PROTOCOL = 969
    const val RESPONSE_TYPE_POST_UN_SUBSCRIBE_PROTOCOL = 970

    // UiHelper.showMessage matches STATUS_CODE_NO_INTERNET to add retry and exit buttons.
    const val STATUS_CODE_CONNECTION_TIMEOUT = 998
    const val STATUS_CODE_NO_INTERNET = 999
}
