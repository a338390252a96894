/*
 * An edit text that feeds each text change to an adapter's Filter and shows a clear button only
 * while it holds text. Filtering starts only after setAdapter stores the adapter's filter, and the
 * button is managed only after setClearButton. Before that, both fields are null and the checks in
 * onTextChanged skip them.
 */
package utiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText implements Filter.FilterListener
{
    private Filter filter;
    View clearButton;

    public CustomEditText(Context context)
    {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs,
                          int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int lengthBefore, final int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (filter != null)
        {
            filter.filter(text);
        }

        if(clearButton != null) {
            // Visibility changes only on a text edit, so a button set while the field already
            // holds text keeps its current visibility until the next change.
            if(text.toString().isEmpty())
                clearButton.setVisibility(View.GONE);
            else
                clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilterComplete(int count) {
    }

    /**
     * The type bound accepts only adapters that are both a ListAdapter and Filterable; only the
     * filter is kept, not the adapter.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter)
    {
        filter = adapter.getFilter();
    }

    public void setClearButton(ImageView clearButton){
        this.clearButton = clearButton;
        // The listener gets this field, so a click on the button can act on the field's text.
        this.clearButton.setOnClickListener(new ClearTextListener(this));
    }
}
