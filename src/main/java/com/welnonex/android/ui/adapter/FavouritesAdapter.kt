package com.welnonex.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.welnonex.android.R

/**
 * BaseAdapter for rows built from list_item_premise, with a ViewHolder cached in each row's tag.
 */
class FavouritesAdapter (private val mContext: Context) : BaseAdapter() {
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)


    override fun getCount(): Int {
        return 0
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        val holder: ViewHolder
        val view: View

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            holder = ViewHolder()

            // Passing the parent with attachToRoot false keeps the layout's params without
            // attaching; the ListView attaches the row itself.
            view = mInflater.inflate(R.layout.list_item_premise, parent, false)
            holder.itemText = view.findViewById(R.id.item_name)
            holder.itemDescription = view.findViewById(R.id.item_description)
            holder.itemLocation = view.findViewById(R.id.item_location)

            // The reuse branch below reads this tag back. It assumes every convertView was first
            // inflated here.
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
            // Get the ViewHolder back to get fast access to the TextViews.
        }

        return view
    }

    private class ViewHolder {
        var itemText: TextView? = null
        var itemDescription: TextView? = null
        var itemLocation: TextView? = null
    }
}
