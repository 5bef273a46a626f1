// Replaces an outside list library (obfuscated as com.b.a.a) that can't be had: the adapter of a
// c, over a list of items; a(holder, position, item) makes the view of one item.
package com.b.a.a;

import android.view.View;

import java.util.List;

public abstract class b<T> {
    final List<T> items;

    public b(List<T> items) {
        this.items = items;
    }

    public abstract View a(a holder, int position, T data);
}
