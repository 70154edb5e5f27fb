/*
 * Binds a caller-owned list of CommissioningFile items to RecyclerView rows. Each row shows the
 * file name without its extension, and a tap on the row hands the item to the click callback. The
 * adapter reads the list by position on every bind, so the caller must notify the adapter after
 * changing it.
 */
package com.welnonex.android.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welnonex.android.R
import com.welnonex.android.api.dto.CommissioningFile

class CommissioningFileAdapter(val dataList: ArrayList<CommissioningFile>, val mClickCallback: OnFileItemClickCallback) : RecyclerView.Adapter<CommissioningFileAdapter.ReportViewHolder>() {

    interface OnFileItemClickCallback{
        fun onFileViewClick(item: CommissioningFile)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_commissioning_file, parent, false)
        return ReportViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ReportViewHolder, position: Int) {
        val item = dataList[position]
        // The !! throws a NullPointerException if a file has no name.
        var name = item.fileName!!
        // Strip the file extension for display
        if(name.indexOf(".") > 0){
            // The guard above needs a dot after the first character, so ".config" stays whole;
            // lastIndexOf cuts at the final dot, turning "report.v2.pdf" into "report.v2".
            val index = name.lastIndexOf(".")
            name = name.substring(0, index)
        }
        holder.itemName.text = name
        // Rebinding a recycled holder replaces its listener, so a tap always reports the item now
        // shown.
        holder.llCommFile.setOnClickListener {
            mClickCallback.onFileViewClick(item)
        }
    }

    inner class ReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var itemName: TextView = itemView.findViewById(R.id.item_name_file)
        var llCommFile: LinearLayout = itemView.findViewById(R.id.ll_comm_file)
    }

    override fun getItemCount() = dataList.size
}
