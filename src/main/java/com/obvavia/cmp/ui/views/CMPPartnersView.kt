/*
 * Shows the partner groups as a read-only list, reusing the configuration screen's row layouts
 * with the switch hidden. The rows are built once, when the adapter is created, from the same
 * tab-3 builder the configuration screen uses, so titles and vendors appear in the same order.
 * View types 0 and 1 separate titles from vendor rows.
 */
package com.obvavia.cmp.ui.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvavia.cmp.CMPVendorList
import com.obvavia.cmp.R
import com.obvavia.cmp.model.CMPExternalVendor
import com.obvavia.cmp.model.CMPVendor
import com.obvavia.cmp.ui.CMPUIManager

/**
 * The partners list: every vendor group of the vendor list under its title, each vendor with its
 * privacy policy address.
 */
class CMPPartnersView(private val context: Context, cmpVendorList: CMPVendorList) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once. A different vendor list needs a new adapter, because nothing here rebuilds the
     * rows.
     */
    private val items: ArrayList<Any> = CMPUIManager.buildCMPVendorListTab3(cmpVendorList)

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemViewType(position: Int): Int {
        return if (items[position] is CMPTitleView) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) R.layout.cmp_item_titulo else R.layout.cmp_item
        return Holder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item is CMPTitleView) {
            holder.itemView.findViewById<TextView>(R.id.cmp_titulo).text = item.title
        } else {
            val name = holder.itemView.findViewById<TextView>(R.id.cmp_nombre)
            val description = holder.itemView.findViewById<TextView>(R.id.cmp_descripcion)
            // The shared item layout carries a switch, so it is hidden on every bind.
            holder.itemView.findViewById<View>(R.id.cmp_switch).visibility = View.GONE
            // Both vendor kinds show their name and their policyUrl.
            when (item) {
                is CMPVendor -> {
                    name.text = item.name
                    description.text = item.policyUrl
                }
                is CMPExternalVendor -> {
                    name.text = item.name
                    description.text = item.policyUrl
                }
            }
        }
    }

    /**
     * Titles are counted as rows too.
     */
    override fun getItemCount(): Int = items.size
}
