/*
 * On click, empties the given CustomEditText and hides its clearButton, which is reached directly
 * as a field of that view.
 */
package utiles;

import android.view.View;

class ClearTextListener implements View.OnClickListener
{
    final CustomEditText editText;

    ClearTextListener(CustomEditText editText)
    {
        this.editText = editText;
    }

    @Override
    public void onClick(View v)
    {
        editText.setText("");
        editText.clearButton.setVisibility(View.GONE);
    }
}
