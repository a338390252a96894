/*
 * Shows the partner list in a RecyclerView. onCreate applies the intent theme before
 * super.onCreate and sets up the toolbar, whose back arrow finishes the activity. It then either
 * starts CMP loading or, when data is already present, calls cmpLoadedResponse at once. That
 * callback hides the progress bar and binds a CMPPartnersView adapter over the CMPVendorList.
 */
package com.obvavia.cmp.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvavia.cmp.CMP
import com.obvavia.cmp.CMPVendorList
import com.obvavia.cmp.R
import com.obvavia.cmp.ui.views.CMPPartnersView
import com.obvavia.cmp.util.CMPUpdateLocale

class CMPPartnersActivity : AppCompatActivity(), CMPActivityCallback {
    /**
     * These fields stay null until setupPartnersView runs with loaded data.
     */
    private var recyclerView: RecyclerView? = null
    private var viewAdapter: RecyclerView.Adapter<*>? = null
    private var viewManager: RecyclerView.LayoutManager? = null
    private var viewDecorator: DividerItemDecoration? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CMPUpdateLocale.transform(newBase))
    }

    /**
     * A false response or missing data leaves the progress bar showing and the list empty.
     */
    override fun cmpLoadedResponse(loaded: Boolean) {
        if (loaded) {
            val cmpData = CMP.getCMPData(this)
            cmpData?.let { data ->
                // Mostramos la lista de socios
                val loading = findViewById<ProgressBar>(R.id.loading)
                // GONE, unlike INVISIBLE, also gives up the bar's layout space.
                loading.visibility = View.GONE
                setupPartnersView(data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val extras = intent.extras
        val cmpTheme = extras?.getInt("cmp_theme")
        if (cmpTheme != null) {
            setTheme(cmpTheme)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cmp_partners)

        val toolbar = findViewById<Toolbar>(R.id.cabecera)
        toolbar.title = resources.getString(R.string.cmp_partners)
        toolbar.setTitleTextColor(resources.getColor(R.color.cmp_azul))
        toolbar.setNavigationIcon(R.drawable.cmp_atras)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        // Run IAB/GDPR SDK:
        if (CMP.getCMPData(this) == null) {
            CMP.start(this)
        } else {
            cmpLoadedResponse(true)
        }
    }

    private fun setupPartnersView(cmpVendorList: CMPVendorList) {
        // Vertical linear layout with a divider between rows, built fresh from the vendor list
        // passed in.
        viewManager = LinearLayoutManager(this)
        viewAdapter = CMPPartnersView(this, cmpVendorList)
        viewDecorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val rcView = findViewById<RecyclerView>(R.id.lista_partners)
        // Tells RecyclerView that adapter changes never change its own size, so item updates skip
        // a full relayout.
        rcView.setHasFixedSize(true)
        rcView.layoutManager = viewManager
        rcView.adapter = viewAdapter
        viewDecorator?.let { rcView.addItemDecoration(it) }
        recyclerView = rcView
    }
}
