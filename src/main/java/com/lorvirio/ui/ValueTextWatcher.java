/*
 * Copies an edit field's text, trimmed, into the "value" entry of the map at a fixed list position
 * after every change; the other two callbacks do nothing.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.HashMap;
import java.util.List;

class ValueTextWatcher implements TextWatcher {

    private Context context;
    private int position;
    private List items;

    public ValueTextWatcher(Context context, int position, List items) {
        this.context = context;
        this.position = position;
        this.items = items;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        HashMap item = (HashMap) items.get(position);
        item.put("value", editable.toString().trim());
        // Inserting the same map at position pushes the old slot to position + 1, which is then
        // removed, so the list's size and order end unchanged.
        items.add(position, item);
        items.remove(position + 1);
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {

    }
}
