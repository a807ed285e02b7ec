package lk.slt.selfcare.util.config

import android.app.DatePickerDialog
import android.content.Context
import android.support.v7.app.AlertDialog

import java.util.Calendar
import java.util.Date

import lk.slt.selfcare.model.dto.Message
import lk.slt.selfcare.model.purchasehistory.TimePeriod
import lk.slt.selfcare.util.listener.CalendarCallback
import lk.slt.selfcare.util.listener.MessageCallback

object Messenger {

    private var shownDialog: AlertDialog? = null
    // A dialog left on a closed screen must not block the messages of the next one.
    private var shownContext: Context? = null

    /**
     * Does nothing while a dialog for the same context is showing, unless forceShow is set. The
     * callback gets at most one of positive, negative or dismissal per dialog.
     */
    fun showAlertDialog(context: Context, message: Message, callback: MessageCallback?, forceShow: Boolean = false) {
        if (!forceShow && shownContext === context && shownDialog?.isShowing == true) {
            return
        }

        // Set by whichever event reports first, so the dismissal that follows a click adds no
        // second report.
        var reported = false
        fun report(action: (MessageCallback) -> Unit) {
            if (!reported) {
                reported = true
                callback?.let(action)
            }
        }

        val builder = AlertDialog.Builder(context)
            .setTitle(message.title)
            .setMessage(message.message)
        // An empty label leaves that button out of the dialog.
        if (message.positiveButton.isNotEmpty()) {
            builder.setPositiveButton(message.positiveButton) { _, _ ->
                report { it.onMessagePositiveClick(message.actionId) }
            }
        }
        if (message.negativeButton.isNotEmpty()) {
            builder.setNegativeButton(message.negativeButton) { _, _ ->
                report { it.onMessageNegativeClick(message.actionId) }
            }
        }
        // The neutral button only closes the dialog, which reports a dismissal.
        if (message.neutralButton.isNotEmpty()) {
            builder.setNeutralButton(message.neutralButton, null)
        }

        val dialog = builder.create()
        // A button's click is delivered before the dismissal it causes, so only closing without a
        // reporting button reaches the callback here.
        dialog.setOnDismissListener {
            // Clears the tracking only for the tracked dialog. When an older dialog closes after a
            // forced newer one, the newer one stays tracked.
            if (shownDialog === dialog) {
                shownDialog = null
                shownContext = null
            }
            report { it.onMessageDismissal(message.actionId) }
        }
        shownDialog = dialog
        shownContext = context
        dialog.show()
    }

    /**
     * Opens on date, or on today when date is null. Only days inside the period and the
     * fromTime/toTime range can be picked.
     */
    fun showCalendar(
        context: Context,
        date: Date?,
        timePeriod: TimePeriod,
        actionId: Int,
        callback: CalendarCallback,
        toTime: Date? = null,
        fromTime: Date? = null
    ) {
        val calendar = Calendar.getInstance()
        if (date != null) {
            calendar.time = date
        }

        val dialog = DatePickerDialog(
            context,
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val selected = Calendar.getInstance()
                // Clearing first zeroes the time, so the reported Date is midnight of the picked
                // day in the default time zone.
                selected.clear()
                // month is zero-based both from the picker and in Calendar, so it passes through
                // unchanged.
                selected.set(year, month, dayOfMonth)
                callback.onDateSelected(selected.time, actionId)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        // Bounded by the period and by the other end of the chosen range.
        var minDate = UiHelper.parseDate(timePeriod.startdate, timePeriod.dateformat)
        // For example, a period starting on the 1st with fromTime on the 10th makes the 10th the
        // earliest day.
        if (fromTime != null && fromTime.after(minDate)) {
            minDate = fromTime
        }
        var maxDate = UiHelper.parseDate(timePeriod.enddate, timePeriod.dateformat)
        if (toTime != null && toTime.before(maxDate)) {
            maxDate = toTime
        }
        dialog.datePicker.minDate = minDate.time
        dialog.datePicker.maxDate = maxDate.time

        // Cancel button, back and outside touch all cancel; the set button only dismisses.
        dialog.setOnCancelListener {
            callback.onDatePickerCanceled()
        }
        dialog.show()
    }
}
