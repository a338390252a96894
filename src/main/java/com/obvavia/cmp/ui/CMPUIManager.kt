/*
 * Builds the flat item lists shown on three tabs of the consent configuration screen, plus thin
 * factories for the main and dialog views. Each tab list mixes CMPTitleView headers with model
 * objects taken from a CMPVendorList, so one ArrayList<Any> carries both headers and rows. Before
 * an item is added, its index field is set to its position within its own section, restarting at
 * zero after every header. These objects are changed in place, so building a tab again overwrites
 * indices set by an earlier build.
 */
package com.obvavia.cmp.ui

import android.app.Activity
import com.obvavia.cmp.CMP
import com.obvavia.cmp.CMPVendorList
import com.obvavia.cmp.R
import com.obvavia.cmp.model.CMPAbstractModel
import com.obvavia.cmp.ui.views.CMPConfigurationView
import com.obvavia.cmp.ui.views.CMPTitleView

object CMPUIManager {

    internal fun buildMainLayer(actividad: Activity): CMPConfigurationView {
        return CMPConfigurationView(actividad)
    }

    internal fun buildDialogLayer(actividad: Activity, idLottie: Int, idTexto: Int, white: Int): CMPDialogView {
        return CMPDialogView(actividad, idLottie, idTexto, white)
    }

    /**
     * Tab one has four sections in this order: purposes, special purposes, features and special
     * features. Each sits under its own header and keeps the stored key order of its collection,
     * without sorting.
     */
    @JvmStatic
    fun buildCMPVendorListTab1(cmpVendorList: CMPVendorList): ArrayList<Any> {
        val automaticList = ArrayList<Any>()

        // Header text comes from the application context registered with CMP. If no context is
        // available, resources is null and each header gets a null string rather than failing.
        val r = CMP.getAppContext()?.resources
        automaticList.add(CMPTitleView(r?.getString(R.string.cmp_propositos)))

        var n = 0
        var l = cmpVendorList.purposes.purposes.size()
        // The size check guards the do-while, which would otherwise call keyAt(0) on an empty
        // collection. An empty section still gets its header.
        if (l > 0) {
            do {
                // Items are walked by position, keyAt(n) and then a lookup by key. With three
                // purposes the indices written are 0, 1 and 2, whatever their keys are.
                val k = cmpVendorList.purposes.purposes.keyAt(n)
                cmpVendorList.purposes.purposes[k].index = n
                automaticList.add(cmpVendorList.purposes.purposes[k])
                ++n
            } while (n < l)
        }
        // n is reset before each section because both keyAt and the written index start from it.
        n = 0
        automaticList.add(CMPTitleView(r?.getString(R.string.cmp_propos_espec)))
        l = cmpVendorList.specialPurposes.specialPurposes.size()
        if (l > 0) {
            do {
                val k = cmpVendorList.specialPurposes.specialPurposes.keyAt(n)
                cmpVendorList.specialPurposes.specialPurposes[k].index = n
                automaticList.add(cmpVendorList.specialPurposes.specialPurposes[k])
                ++n
            } while (n < l)
        }
        n = 0
        automaticList.add(CMPTitleView(r?.getString(R.string.cmp_caracteristicas)))
        l = cmpVendorList.features.features.size()
        if (l > 0) {
            do {
                val k = cmpVendorList.features.features.keyAt(n)
                cmpVendorList.features.features[k].index = n
                automaticList.add(cmpVendorList.features.features[k])
                ++n
            } while (n < l)
        }
        n = 0
        automaticList.add(CMPTitleView(r?.getString(R.string.cmp_caracts_espec)))
        l = cmpVendorList.specialFeatures.specialFeatures.size()
        if (l > 0) {
            do {
                val k = cmpVendorList.specialFeatures.specialFeatures.keyAt(n)
                cmpVendorList.specialFeatures.specialFeatures[k].index = n
                automaticList.add(cmpVendorList.specialFeatures.specialFeatures[k])
                ++n
            } while (n < l)
        }
        return automaticList
    }

    /**
     * Tab two has a single section, the legitimate-interest purposes, under the same purposes
     * header as tab one.
     */
    @JvmStatic
    fun buildCMPVendorListTab2(cmpVendorList: CMPVendorList): ArrayList<Any> {
        val automaticList = ArrayList<Any>()

        val r = CMP.getAppContext()?.resources
        automaticList.add(CMPTitleView(r?.getString(R.string.cmp_propositos)))

        var n = 0
        val l = cmpVendorList.purposesLI.purposesLI.size()
        if (l > 0) {
            do {
                val k = cmpVendorList.purposesLI.purposesLI.keyAt(n)
                cmpVendorList.purposesLI.purposesLI[k].index = n
                automaticList.add(cmpVendorList.purposesLI.purposesLI[k])
                ++n
            } while (n < l)
        }
        return automaticList
    }

    /**
     * Tab three lists four vendor groups in order: consent vendors, legitimate-interest vendors,
     * additional vendors and external vendors. Each group is first copied into a list and sorted
     * by the natural ordering of CMPAbstractModel, and only then indexed. An index therefore
     * reflects sorted position rather than key order.
     */
    @JvmStatic
    fun buildCMPVendorListTab3(cmpVendorList: CMPVendorList): ArrayList<Any> {
        val automaticList = ArrayList<Any>()

        val r = CMP.getAppContext()?.resources
        automaticList.add(CMPTitleView(r?.getString(R.string.cmp_consent_expl_titulo)))

        val uno = ArrayList<CMPAbstractModel>()
        var n = 0
        var l = cmpVendorList.vendors.vendors.size()
        if (l > 0) {
            do {
                val k = cmpVendorList.vendors.vendors.keyAt(n)
                uno.add(cmpVendorList.vendors.vendors[k])
                ++n
            } while (n < l)
        }
        // Sorting comes before indexing, so the vendor that sorts first gets index 0 even if its
        // key came last.
        uno.sort()
        n = 0
        l = uno.size
        if (l > 0) {
            do {
                uno[n].index = n
                automaticList.add(uno[n])
                ++n
            } while (n < l)
        }
        // This reset serves the keyAt loop that follows, because the loop above left n at the size
        // of the sorted list.
        n = 0
        automaticList.add(CMPTitleView(r?.getString(R.string.cmp_consent_li_titulo)))

        val dos = ArrayList<CMPAbstractModel>()
        l = cmpVendorList.vendorsLI.vendorsLI.size()
        if (l > 0) {
            do {
                val k = cmpVendorList.vendorsLI.vendorsLI.keyAt(n)
                dos.add(cmpVendorList.vendorsLI.vendorsLI[k])
                ++n
            } while (n < l)
        }
        dos.sort()
        n = 0
        l = dos.size
        if (l > 0) {
            do {
                dos[n].index = n
                automaticList.add(dos[n])
                ++n
            } while (n < l)
        }
        n = 0
        automaticList.add(CMPTitleView(r?.getString(R.string.cmp_emp_no_iab_titulo)))

        val tres = ArrayList<CMPAbstractModel>()
        l = cmpVendorList.additionalVendors.additionalVendors.size()
        if (l > 0) {
            do {
                val k = cmpVendorList.additionalVendors.additionalVendors.keyAt(n)
                tres.add(cmpVendorList.additionalVendors.additionalVendors[k])
                ++n
            } while (n < l)
        }
        tres.sort()
        n = 0
        l = tres.size
        if (l > 0) {
            do {
                tres[n].index = n
                automaticList.add(tres[n])
                ++n
            } while (n < l)
        }
        n = 0
        automaticList.add(CMPTitleView(r?.getString(R.string.cmp_emp_notcf_iab_titulo)))

        val cuatro = ArrayList<CMPAbstractModel>()
        l = cmpVendorList.externalVendors.externalVendors.size()
        if (l > 0) {
            do {
                val k = cmpVendorList.externalVendors.externalVendors.keyAt(n)
                cuatro.add(cmpVendorList.externalVendors.externalVendors[k])
                ++n
            } while (n < l)
        }
        cuatro.sort()
        n = 0
        l = cuatro.size
        if (l > 0) {
            do {
                cuatro[n].index = n
                automaticList.add(cuatro[n])
                ++n
            } while (n < l)
        }
        return automaticList
    }
}
