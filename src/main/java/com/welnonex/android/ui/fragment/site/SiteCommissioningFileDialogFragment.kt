/*
 * Builds an alert dialog around a RecyclerView whose adapter reads the files list. The files are
 * fetched on a plain thread while the host activity's progress dialog shows. On the UI thread they
 * are then added to that list, or a failure is shown as a toast.
 */
package com.welnonex.android.ui.fragment.site

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnonex.android.R
import com.welnonex.android.api.GridPointProvider
import com.welnonex.android.api.dto.CommissioningFile
import com.welnonex.android.ui.activity.BaseActivity
import com.welnonex.android.ui.adapter.CommissioningFileAdapter

/** Lists the commissioning files of the site in the "site_id" argument; a tapped file is opened. */
class SiteCommissioningFileDialogFragment : DialogFragment(), CommissioningFileAdapter.OnFileItemClickCallback {
    companion object {
        /**
         * The activity goes into a field, not the arguments, so after the fragment is recreated
         * the field is null and loadFiles falls back to requireActivity.
         */
        fun newInstance(activity: BaseActivity) = SiteCommissioningFileDialogFragment().apply { baseActivity = activity }
    }

    private var baseActivity: BaseActivity? = null
    private val files = ArrayList<CommissioningFile>()
    /**
     * The adapter holds this same list object, so adding to files and notifying is enough to show
     * the new rows.
     */
    private val adapter = CommissioningFileAdapter(files, this)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // Loading starts on each onCreateDialog; requireArguments throws without arguments, and a
        // missing site_id reads as 0.
        loadFiles(requireArguments().getLong("site_id"))
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.commissioning_files)
            .setView(list)
            .setNegativeButton(R.string.close, null)
            .create()
    }

    private fun loadFiles(siteId: Long) {
        // The cast throws when the host activity is not a BaseActivity.
        val activity = baseActivity ?: requireActivity() as BaseActivity
        activity.showProgressDialog(R.string.Wait_please)
        Thread {
            val loaded = try {
                Result.success(GridPointProvider.getInstance().getCommissioningFiles(siteId))
            } catch (e: Exception) {
                Result.failure(e)
            }
            // The progress dialog is hidden on either outcome; a failure shows the exception's
            // message as a long toast.
            activity.runOnUiThread {
                activity.hideProgressDialog()
                loaded.onSuccess {
                    files.addAll(it)
                    adapter.notifyDataSetChanged()
                }.onFailure { Toast.makeText(activity, it.localizedMessage, Toast.LENGTH_LONG).show() }
            }
        }.start()
    }

    override fun onFileViewClick(item: CommissioningFile) {
        // ACTION_VIEW lets the system choose the app that opens the file's url.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url)))
    }
}
