/*
 * Builds the consent configuration screen from one inflated layout and a single RecyclerView whose
 * items change with the selected tab. Nothing is listed until setupConfigurationView supplies the
 * vendor list, because showTab returns early while the list is null. The current tab is shared
 * state: showTab sets it, and the adapter combines it with each row's section index to choose
 * which CMPUserSelection getter and setter a switch uses. Switches read and write the selection
 * returned by CMP.getCMPUser on every bind and change. The footer buttons hand the save to
 * CMP.saveConfiguration and then close the activity.
 */
package com.obvavia.cmp.ui.views

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvavia.cmp.CMP
import com.obvavia.cmp.CMPUserSelection
import com.obvavia.cmp.CMPVendorList
import com.obvavia.cmp.R
import com.obvavia.cmp.model.CMPAbstractModel
import com.obvavia.cmp.model.CMPExternalVendor
import com.obvavia.cmp.model.CMPPurpose
import com.obvavia.cmp.model.CMPVendor
import com.obvavia.cmp.ui.CMPUIManager

/**
 * The configuration screen: three tabs (purposes and features, legitimate interest, partners)
 * listing every entry of the vendor list with a switch bound to the user's selection, and a footer
 * to reject everything, save the switches or accept everything.
 */
class CMPConfigurationView(private val activity: Activity) {

    /**
     * Inflated without a parent; the caller attaches it through getmWindow.
     */
    private val mWindow: View = LayoutInflater.from(activity).inflate(R.layout.cmp_configuracion, null)
    private val adapter = ItemsAdapter()
    private var cmpVendorList: CMPVendorList? = null
    /**
     * Starts at 1 and is remembered, so setupConfigurationView reopens the tab last shown.
     */
    private var tab = 1

    init {
        val lista = mWindow.findViewById<RecyclerView>(R.id.cmp_lista)
        lista.layoutManager = LinearLayoutManager(activity)
        lista.adapter = adapter

        mWindow.findViewById<View>(R.id.cmp_tab1).setOnClickListener { showTab(1) }
        mWindow.findViewById<View>(R.id.cmp_tab2).setOnClickListener { showTab(2) }
        mWindow.findViewById<View>(R.id.cmp_tab3).setOnClickListener { showTab(3) }

        // The three buttons pass false, null and true to CMP.saveConfiguration. The footer itself
        // stays as the layout sets it until displayFooter is called.
        mWindow.findViewById<View>(R.id.cmp_rechazar).setOnClickListener { save(false) }
        mWindow.findViewById<View>(R.id.cmp_guardar).setOnClickListener { save(null) }
        mWindow.findViewById<View>(R.id.cmp_aceptar).setOnClickListener { save(true) }
    }

    fun getmWindow(): View {
        return mWindow
    }

    fun displayFooter() {
        mWindow.findViewById<View>(R.id.cmp_pie).visibility = View.VISIBLE
    }

    /**
     * Hides the loading view and lists the current tab. Calling it again with a new list replaces
     * the rows.
     */
    fun setupConfigurationView(cmpVendorList: CMPVendorList, activity: Activity) {
        this.cmpVendorList = cmpVendorList
        mWindow.findViewById<View>(R.id.loading).visibility = View.GONE
        showTab(tab)
    }

    private fun showTab(tab: Int) {
        // Tab clicks before the vendor list arrives are ignored, and tab is left unchanged.
        val data = cmpVendorList ?: return
        this.tab = tab
        mWindow.findViewById<View>(R.id.cmp_tab1).isSelected = tab == 1
        mWindow.findViewById<View>(R.id.cmp_tab2).isSelected = tab == 2
        mWindow.findViewById<View>(R.id.cmp_tab3).isSelected = tab == 3
        // The whole row list is rebuilt on each tab switch.
        adapter.setItems(
            when (tab) {
                1 -> CMPUIManager.buildCMPVendorListTab1(data)
                2 -> CMPUIManager.buildCMPVendorListTab2(data)
                else -> CMPUIManager.buildCMPVendorListTab3(data)
            }
        )
    }

    private fun save(storeConsent: Boolean?) {
        CMP.saveConfiguration(activity, storeConsent)
        // The hosting activity closes right after saving, whichever button was used.
        activity.finish()
    }

    /**
     * The category of an item is its tab and the number of titles before it: tab 1 holds
     * purposes, special purposes, features and special features; tab 2 legitimate-interest
     * purposes; tab 3 vendors, legitimate-interest vendors, additional and external vendors.
     */
    private fun getValue(user: CMPUserSelection, category: Int, id: Int): Boolean {
        // Worked example: a row under the third title of tab 3 has category 3 * 10 + 2 = 32 and
        // reads the additional vendor choice. Any other number reads false.
        return when (category) {
            10 -> user.getValuePurpose(id)
            11 -> user.getValueSpecialPurpose(id)
            12 -> user.getValueFeature(id)
            13 -> user.getValueSpecialFeature(id)
            20 -> user.getValuePurposeLI(id)
            30 -> user.getValueVendor(id)
            31 -> user.getValueVendorLI(id)
            32 -> user.getValueAdditionalVendor(id)
            33 -> user.getValueExternalVendor(id)
            else -> false
        }
    }

    /**
     * An unknown category changes nothing.
     */
    private fun setValue(user: CMPUserSelection, category: Int, id: Int, value: Boolean) {
        when (category) {
            10 -> user.setValuePurpose(id, value)
            11 -> user.setValueSpecialPurpose(id, value)
            12 -> user.setValueFeature(id, value)
            13 -> user.setValueSpecialFeature(id, value)
            20 -> user.setValuePurposeLI(id, value)
            30 -> user.setValueVendor(id, value)
            31 -> user.setValueVendorLI(id, value)
            32 -> user.setValueAdditionalVendor(id, value)
            33 -> user.setValueExternalVendor(id, value)
        }
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    private inner class ItemsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<Any> = ArrayList()
        private var sections = IntArray(0)

        /**
         * Each row gets the index of the last title at or before it, counting from 0. [Title, A,
         * B, Title, C] gives [0, 0, 0, 1, 1]. Rows before any title get -1.
         */
        fun setItems(items: List<Any>) {
            this.items = items
            sections = IntArray(items.size)
            var section = -1
            for (i in items.indices) {
                if (items[i] is CMPTitleView) section++
                sections[i] = section
            }
            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int {
            // Type 0 is a title and 1 an entry; onCreateViewHolder picks the layout by these same
            // numbers.
            return if (items[position] is CMPTitleView) 0 else 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == 0) R.layout.cmp_item_titulo else R.layout.cmp_item
            return Holder(LayoutInflater.from(activity).inflate(layout, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            if (item is CMPTitleView) {
                holder.itemView.findViewById<TextView>(R.id.cmp_titulo).text = item.title
                return
            }
            val model = item as CMPAbstractModel
            holder.itemView.findViewById<TextView>(R.id.cmp_nombre).text = model.name
            holder.itemView.findViewById<TextView>(R.id.cmp_descripcion).text = when (model) {
                is CMPPurpose -> model.description
                is CMPVendor -> model.policyUrl
                is CMPExternalVendor -> model.policyUrl
                else -> ""
            }
            // Example: a row in the third section of tab 1 gets category 12, so it is a feature.
            val category = tab * 10 + sections[position]
            val switch = holder.itemView.findViewById<CompoundButton>(R.id.cmp_switch)
            val user = CMP.getCMPUser(activity)
            // The listener is cleared first. Otherwise setting isChecked on a recycled row would
            // fire the previous row's listener and write this value under the old category and id.
            switch.setOnCheckedChangeListener(null)
            // Without a stored user selection every switch shows off and cannot be changed.
            switch.isChecked = user != null && getValue(user, category, model.id)
            // A required external vendor is not the user's choice.
            switch.isEnabled = user != null && (model !is CMPExternalVendor || model.isOptional)
            // The user selection is fetched again when the switch changes rather than captured at
            // bind time. category and model.id are fixed per bind.
            switch.setOnCheckedChangeListener { _, checked ->
                CMP.getCMPUser(activity)?.let { setValue(it, category, model.id, checked) }
            }
        }

        /**
         * Titles count as rows, so the count includes the section headers.
         */
        override fun getItemCount(): Int = items.size
    }
}
