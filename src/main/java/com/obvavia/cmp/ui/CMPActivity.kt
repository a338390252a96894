/*
 * Hosts the consent configuration screen. onCreate applies any theme passed in the intent and
 * builds the main layer, then either starts CMP loading or, when data is already cached, calls
 * cmpLoadedResponse at once. Once data is present, the user checks run before the footer is shown
 * and the configuration view is filled.
 */
package com.obvavia.cmp.ui

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obvavia.cmp.CMP
import com.obvavia.cmp.ui.views.CMPConfigurationView
import com.obvavia.cmp.util.CMPUpdateLocale

class CMPActivity : AppCompatActivity(), CMPActivityCallback {
    private var cmpConfigurationView: CMPConfigurationView? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CMPUpdateLocale.transform(newBase))
    }

    override fun cmpLoadedResponse(loaded: Boolean) {
        if (loaded) {
            val cmpData = CMP.getCMPData(this)
            // With loaded true but no data available, nothing on the screen changes.
            cmpData?.let { data ->
                // Si tenemos los datos de CMP realizamos las comprobaciones del usuario
                CMP.setupCMPUser(this, data)

                cmpConfigurationView?.displayFooter()

                cmpConfigurationView?.setupConfigurationView(data, this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val extras = intent.extras
        val cmpTheme = extras?.getInt("cmp_theme")
        if (cmpTheme != null) {
            // setTheme must run before super.onCreate so the theme applies to every view inflated
            // afterwards.
            setTheme(cmpTheme)
        }
        super.onCreate(savedInstanceState)

        cmpConfigurationView = CMPUIManager.buildMainLayer(this)
        setContentView(cmpConfigurationView?.getmWindow())

        // Run IAB/GDPR SDK:
        if (CMP.getCMPData(this) == null) {
            CMP.start(this)
        } else {
            cmpLoadedResponse(true)
        }
    }
}
