/*
 * Applies a pick from the widget's category dialog, then redraws the preview and closes the
 * dialog.
 */
package aplicacion;

import android.content.DialogInterface;

class WidgetConfigDialogListener implements DialogInterface.OnClickListener {
    final WidgetConfiguracionNoticiasActivity activity;

    WidgetConfigDialogListener(WidgetConfiguracionNoticiasActivity widgetConfiguracionNoticiasActivity) {
        this.activity = widgetConfiguracionNoticiasActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String categoryName = this.activity.categories[i];
        int found = 0;
        // The loop stops at the first match above index 0; with no match the selection and label
        // stay as they were. With labels A, B, C and "B" picked, selectedCategory becomes 1.
        for (int index = 0; index < this.activity.categoryLabels.length && found == 0; index++) {
            if (categoryName.equals(this.activity.categoryLabels[index])) {
                this.activity.selectedCategory = index;
                this.activity.selectedCategoryView.setText(categoryName);
                found = index;
            }
        }
        this.activity.updateWidgetPreview();
        dialogInterface.dismiss();
    }
}
