/*
 * Receives the date picked in Messenger.showCalendar with its actionId, or the picker's
 * cancellation.
 */
package lk.slt.selfcare.util.listener

import java.util.Date

interface CalendarCallback {
    fun onDateSelected(date: Date, actionId: Int)
    fun onDatePickerCanceled()
}
