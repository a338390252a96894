package com.obvavia.cmp.example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obvavia.cmp.CMP
import com.obvavia.cmp.CMPContext
import com.obvavia.cmp.CMPTCString
import com.obvavia.cmp.R
import com.obvavia.cmp.ui.CMPDialogCallback
import com.obvavia.cmp.util.CMPPreferences
import com.obvavia.cmp.util.CMPUtil

/**
 * The one example caller of the consent library. It starts the library (Spanish, Spain), shows
 * the consent dialog when no valid consent is stored, stores "accept" as consent to everything,
 * and prints the stored TC string with the choices decoded back from it.
 */
class CMPExampleActivity : AppCompatActivity(), CMPDialogCallback {

    private lateinit var cmp: CMPContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cmp = CMP.init(this, "es", "es", null)
        CMP.start(this)
        if (cmp.checkDialog()) {
            cmp.displayDialog(this, android.R.color.white, R.style.Theme_AppCompat_Light_Dialog, R.style.Theme_AppCompat_Light_NoActionBar)
        } else {
            printChoices()
        }
    }

    override fun aceptarTerminosFree() {
        CMP.saveConfiguration(this, true)
        printChoices()
    }

    private fun printChoices() {
        val tcString = CMPPreferences.getInstance(this).getIABTCF_TCString()
        val choices = CMPTCString(this, tcString, CMP.getCMPData(this), null)
        println("TC string: $tcString")
        println("Purposes consented: " + CMPUtil.getKeysTrueFromSparseBooleanArray(choices.purposes))
        println("Vendors consented: " + CMPUtil.getKeysTrueFromSparseBooleanArray(choices.vendors))
        println("Vendors by legitimate interest: " + CMPUtil.getKeysTrueFromSparseBooleanArray(choices.vendorsLI))
        println("Ads selection (0 none, 1 all, 2 some): " + cmp.getCmpUserSelectionForAds())
    }
}
