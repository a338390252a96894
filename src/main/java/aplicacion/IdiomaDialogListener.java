/*
 * Handles a choice in the language dialog. Picking the option that is already selected does
 * nothing and leaves the dialog open. A new choice logs an IDIOMA_ event, stores the language id,
 * marks the session ready, resets NewsRepository and refreshes the settings before dismissing the
 * dialog.
 */
package aplicacion;

import android.content.DialogInterface;

import welraRen.NewsRepository;

// LanguagePickerClickListener

class IdiomaDialogListener implements DialogInterface.OnClickListener {
  final LanguagePickerClickListener owner;
  final String[] items;
  IdiomaDialogListener(LanguagePickerClickListener _owner, String[] _items) { owner = _owner; items = _items; }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    if(which!=owner.activity.selectedOption) {
        owner.activity.analytics.sendEvent("configuracion", "IDIOMA_" + items[which]);
        owner.activity.settings.setIdiomaId(items[which]);
        owner.activity.settings.setSessionReady(true);
        final NewsRepository repository = NewsRepository.getInstance(owner.activity);
        repository.reset(owner.activity);
        owner.activity.refreshSettings(true);
        dialog.dismiss();
    }
  }
}
