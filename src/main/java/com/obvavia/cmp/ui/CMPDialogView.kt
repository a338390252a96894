/*
 * Builds and shows the consent dialog as soon as an instance is constructed, unless the host
 * activity is already finishing. The dialog text gets two clickable links, partners and privacy,
 * and each opens its own activity with the given theme. Accept notifies the host if it implements
 * CMPDialogCallback and then hides the dialog, while configuration opens CMPActivity only when
 * online. Back hides the dialog and finishes the host activity, and each action logs an event
 * through CMPEventsFirebase.
 */
package com.obvavia.cmp.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import com.google.android.material.snackbar.Snackbar
import com.obvavia.cmp.R
import com.obvavia.cmp.util.CMPEventsFirebase
import com.obvavia.cmp.util.CMPUtil

/**
 * Constructing an instance shows the dialog at once, and afterwards the class only exposes
 * hideConsentDialog.
 */
class CMPDialogView(private val context: Activity, @DrawableRes imageBackground: Int, @StyleRes dialogTheme: Int, @StyleRes cmpTheme: Int) {
    /**
     * Stays null when the activity was already finishing at construction, which hideConsentDialog
     * checks before touching it.
     */
    private var dialog: Dialog? = null

    init {
        showConsentDialog(imageBackground, dialogTheme, cmpTheme)
    }

    private fun showConsentDialog(@DrawableRes imageBackground: Int, @StyleRes dialogTheme: Int, @StyleRes cmpTheme: Int) {
        if (!context.isFinishing) {
            val view = LayoutInflater.from(context).inflate(R.layout.cmp_politica, null)

            // dialogTheme styles the dialog itself, while cmpTheme is only forwarded to the
            // activities the dialog launches.
            dialog = Dialog(context, dialogTheme)
            // requestWindowFeature has to come before setContentView, because Android throws if a
            // feature is requested after content is added.
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.setContentView(view)
            view.findViewById<View>(R.id.img_background)
                    .setBackgroundResource(imageBackground)
            view.findViewById<View>(R.id.img_background)
                    .setOnClickListener { dialog?.cancel() }
            dialog?.show()
            CMPEventsFirebase.showMain(context)
            val txSocios = view.findViewById<TextView>(R.id.socios_text)
            // The link text is the cmp_link_socios string, which must occur inside socios_text for
            // the span to be placed.
            txSocios.makeLinks(Pair(context.resources.getString(R.string.cmp_link_socios), View.OnClickListener {
                CMPEventsFirebase.showSimpyVendors(context)
                val intentP = Intent(context, CMPPartnersActivity::class.java)
                intentP.putExtra("cmp_theme", cmpTheme)
                context.startActivity(intentP)
            }))
            val txTerminos = view.findViewById<TextView>(R.id.politica_text)
            txTerminos.makeLinks(Pair(context.resources.getString(R.string.cmp_link_politica), View.OnClickListener {
                CMPEventsFirebase.showPrivacyPage(context)
                val intentP = Intent(context, CMPPrivacyActivity::class.java)
                intentP.putExtra("cmp_theme", cmpTheme)
                // The value "privacy" makes CMPPrivacyActivity show the privacy title and load the
                // privacy_app.php page.
                intentP.putExtra("cmp_privacy", "privacy")
                context.startActivity(intentP)
            }))

            dialog?.setOnDismissListener { }
            dialog?.setOnCancelListener {}
            // Back hides the dialog and closes the host activity; returning true consumes every
            // key event, so other keys do nothing while the dialog is up.
            dialog?.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideConsentDialog()
                    context.finish()
                }
                true
            }
            val imgDialog = view.findViewById<View>(R.id.img_background)
            imgDialog.setOnClickListener {}
            view.findViewById<View>(R.id.confirmacion).setOnClickListener {
                CMPEventsFirebase.clicAceptarGDPR(context)
                // Hosts that don't implement CMPDialogCallback still get the dialog hidden, only
                // without the acceptance callback.
                if (context is CMPDialogCallback) {
                    (context as CMPDialogCallback).aceptarTerminosFree()
                }
                hideConsentDialog()
            }
            view.findViewById<View>(R.id.configuracion).setOnClickListener {
                // When offline, no activity starts and a long Snackbar on the dialog view reports
                // the missing connection instead.
                if (CMPUtil.isOnline(context)) {
                    CMPEventsFirebase.clicConfiguracionGDPR(context)
                    val intentC = Intent(context, CMPActivity::class.java)
                    intentC.putExtra("cmp_theme", cmpTheme)
                    context.startActivity(intentC)
                } else if (!context.isFinishing) {
                    Snackbar.make(view, R.string.cmp_conexion, Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Dismisses only a dialog that is showing and whose activity is still alive, so repeated
     * calls, or calls after the activity closes, do nothing.
     */
    fun hideConsentDialog() {
        // Activity.isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (dialog != null) {
                if (dialog!!.isShowing && !context.isFinishing && !context.isDestroyed) {
                    dialog?.dismiss()
                }
            }
        } else {
            if (dialog != null) {
                if (dialog!!.isShowing && !context.isFinishing) {
                    dialog?.dismiss()
                }
            }
        }
    }

    /**
     * Turns each given substring of the TextView's text into an underlined, cmp_azul coloured
     * clickable span that runs the paired listener.
     */
    fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(this.text)
        var startIndexOfLink = -1
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Prevents the Span from highlighting
                    Selection.setSelection((view as TextView).text as Spannable, 0)
                    view.invalidate()
                    link.second.onClick(view)
                }

                override fun updateDrawState(textPaint: TextPaint) {
                    textPaint.color = context.resources.getColor(R.color.cmp_azul)
                    textPaint.isUnderlineText = true
                }
            }
            // Each search starts one past the previous match, so several links must appear in the
            // text in the order given; e.g. a first link found at index 10 means the next search
            // begins at 11.
            startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1)
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan onClick
        // handlers.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }
}
