// Replaces an outside list library (obfuscated as com.b.a.a) that can't be had: a horizontal row
// of the views its adapter (b) makes, one per item.
package com.b.a.a;

import android.content.Context;
import android.widget.LinearLayout;

public class c extends LinearLayout {
    public c(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public <T> void setAdapter(b<T> adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.items.size(); i++) {
            addView(adapter.a(new a(), i, adapter.items.get(i)));
        }
    }
}
