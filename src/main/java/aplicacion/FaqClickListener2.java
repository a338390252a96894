package aplicacion;

import android.content.Intent;
import android.view.View;

class FaqClickListener2 implements View.OnClickListener {

    final ConfigAdapter.FooterViewHolder holder;
    final ConfigAdapter owner;

    FaqClickListener2(final ConfigAdapter.FooterViewHolder holder, final ConfigAdapter owner) {
        this.holder = holder;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
                holder.adapter.analytics.logEvent("footer", "faq");
                Intent intent = new Intent(holder.context, FAQActivity.class);
                // The receiving side must check this extra and request code 21 to handle the
                // result from this launch.
                intent.putExtra("configoption", true);
                holder.adapter.activity.startActivityForResult(intent, 21);
    }
}
