package lk.slt.selfcare.util.listener

/**
 * Receives the button a message dialog was closed with, together with the message's actionId.
 */
interface MessageCallback {
    /**
     * Messenger calls at most one of these for each dialog.
     */
    fun onMessagePositiveClick(actionId: Int)
    fun onMessageNegativeClick(actionId: Int)
    fun onMessageDismissal(actionId: Int)
}
