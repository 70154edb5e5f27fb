/*
 * Builds a non-cancelable alert dialog that lists a site's dates as table rows, read back from the
 * arguments stored by newInstance. A commission row appears only when its value is present and
 * differs from EMPTY_DATE. The value is parsed with the first input format that accepts it and
 * shown in the locale's short date and time styles, with the time left hidden when it is midnight.
 * Pressing Close calls the done listener, if one is set.
 */
package com.welnonex.android.ui.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TableLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.welnonex.android.R
import com.welnonex.android.ui.dialog.DialogFragment

import java.text.ParseException
import java.text.SimpleDateFormat

class DatesDialogFragment : DialogFragment() {

    companion object {

        val SITE_NAME = "site_name"
        val SITE_ADDRESS = "site_address"
        val SITE_COMMISSION_DATE = "site_commission_date"
        val SITE_INSTALLATION_DATE = "site_installation_date"
        val SITE_CONTROL_DATE = "site_control_date"
        val SITE_UPDATE_DATE = "site_update_date"
        private val inFormat = "yyyy-MM-dd HH:mm:ss.SSS"
        private val inFormatDot = "yyyy-MM-dd.HH:mm:ss:SSS"
        private val dateFormat = "MM/dd/yyyy"
        private val isoDateFormat = "yyyy-MM-dd"
        /**
         * This matches inFormat; a commission or update value equal to this exact string counts as
         * no date, and its row is skipped.
         */
        val EMPTY_DATE = "1970-01-01 00:00:00.000"
        /**
         * This and the next constant are midnight as the short time style prints it in 24- and
         * 12-hour locales; a formatted time containing either stays hidden.
         */
        val EMPTY_TIME_24H = "00:00"
        val EMPTY_TIME_12H = "12:00 AM"


        fun newInstance(formatedName: String?, formattedAddress: String?, commissionDate: String?, installationDate: String?, controlDate: String?, updateDate: String?): DatesDialogFragment {
            val dialogFragment = DatesDialogFragment()
            val args = Bundle()
            args.putString(SITE_NAME, formatedName)
            args.putString(SITE_ADDRESS, formattedAddress)
            args.putString(SITE_COMMISSION_DATE, commissionDate)
            args.putString(SITE_UPDATE_DATE, updateDate)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialogBuilder = AlertDialog.Builder(activity).apply {

            val inflater = activity!!.layoutInflater
            val parent = inflater.inflate(R.layout.dates_layout, null)
            val tableLayout = parent.findViewById<TableLayout>(R.id.dates_table)

            val commissionRowLayout = inflater.inflate(R.layout.control_dates_row_layout, null)

            // Order matters because parsing stops at the first success. A value with only year,
            // month and day fails the first two patterns and is read by the ISO one, which gives
            // midnight, so its time row stays hidden.
            val formats: Array<SimpleDateFormat> = arrayOf(SimpleDateFormat(inFormat), SimpleDateFormat(dateFormat), SimpleDateFormat(isoDateFormat))

            val commissionDate = arguments!!.getString(SITE_COMMISSION_DATE)
            if (commissionDate != null && commissionDate != EMPTY_DATE) {
                commissionRowLayout.let {
                    var dateFormated = ""
                    var timeFormated = ""
                    // Try each known input format until one parses
                    for (format in formats)
                        try {
                            // On a mismatch, parse throws ParseException, which the outer catch
                            // logs before moving to the next format. If no format matches, both
                            // texts stay empty and the row shows a blank date.
                            val date = format.parse(commissionDate)
                            val dateOutputFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT)
                            val timeOutputFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT)
                            dateFormated = dateOutputFormat.format(date)

                            try {
                                timeFormated = timeOutputFormat.format(date)
                                break
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }

                    it.findViewById<TextView>(R.id.working_hours_day).setText(R.string.commission)
                    it.findViewById<TextView>(R.id.control_date).text = dateFormated
                    // Midnight is treated as no time recorded, so control_time keeps the
                    // visibility set in the layout.
                    if(!timeFormated.contains(EMPTY_TIME_24H) && !timeFormated.contains(EMPTY_TIME_12H)){
                        it.findViewById<View>(R.id.control_time).visibility = View.VISIBLE
                        it.findViewById<TextView>(R.id.control_time_text).text = timeFormated
                    }
                }
                tableLayout.addView(commissionRowLayout)
            }

            // This compares only with EMPTY_DATE, so a missing update value still adds a row. The
            // row shows "-" for both date and time.
            if(arguments!!.getString(SITE_UPDATE_DATE) != EMPTY_DATE) {
                val updateRowLayout = inflater.inflate(R.layout.control_dates_row_layout, null)
                updateRowLayout.let {
                    it.findViewById<TextView>(R.id.working_hours_day).setText(R.string.update)
                    it.findViewById<TextView>(R.id.control_date).setText("-")
                    // A lone "-" never contains "00:00", so the time view is always made visible
                    // here.
                    if(!"-".contains(EMPTY_TIME_24H)) {
                        it.findViewById<View>(R.id.control_time).visibility = View.VISIBLE
                        it.findViewById<TextView>(R.id.control_time_text).text = "-"
                    }

                }
                tableLayout.addView(updateRowLayout)
            }

            setView(parent)

            // The dialog reports completion through doneListener from DialogFragment; when the
            // listener is null, nothing is called.
            setNegativeButton(R.string.close) { _, _ ->
                doneListener?.dialogDone()
            }

            setCancelable(false)
        }
        val datesDialog = dialogBuilder.create()
        datesDialog.setCanceledOnTouchOutside(false)
        // Dialog buttons exist only once the dialog is shown, so the Close color is applied in the
        // show listener.
        datesDialog.setOnShowListener {
            val closeButton = datesDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            closeButton.setTextColor(ContextCompat.getColor(context!!, R.color.colorAccent))
        }
        return datesDialog
    }

}
