/*
 * An ArrayAdapter of strings, created empty with the given row layout.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class DeliveryPostcodeAdapter extends ArrayAdapter<String>{
    public DeliveryPostcodeAdapter(Context context, int resource) {
        super(context, resource);
    }
}
