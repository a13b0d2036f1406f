// Stand-in for Android-PickerView OptionsPickerView (not served here).
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview), which no registry
 * here serves. Instead of wheels, show() lists the first level's items in an AlertDialog; a tap
 * on an item moves on to its second and third level lists when they are given, and then reports
 * the chosen indexes through the listener. Items are labelled with toString(), as the library's
 * wheels label plain objects.
 */
public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
    }

    public void show() {
        if (options1Items == null) {
            return;
        }
        choose(options1Items, (o1, v1) -> {
            List<T> level2 = options2Items != null && o1 < options2Items.size() ? options2Items.get(o1) : null;
            if (level2 == null || level2.isEmpty()) {
                report(o1, 0, 0, v1);
                return;
            }
            choose(level2, (o2, v2) -> {
                List<List<T>> level3s = options3Items != null && o1 < options3Items.size() ? options3Items.get(o1) : null;
                List<T> level3 = level3s != null && o2 < level3s.size() ? level3s.get(o2) : null;
                if (level3 == null || level3.isEmpty()) {
                    report(o1, o2, 0, v2);
                    return;
                }
                choose(level3, (o3, v3) -> report(o1, o2, o3, v3));
            });
        });
    }

    private interface Chosen {
        void on(int index, View v);
    }

    private void choose(List<T> items, Chosen chosen) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            T item = items.get(i);
            labels[i] = item == null ? "" : item.toString();
        }
        // Each level opens its own dialog after the previous tap, where the library shows every
        // level's wheel at once.
        new AlertDialog.Builder(context)
                .setItems(labels, (dialog, which) ->
                        chosen.on(which, ((AlertDialog) dialog).getListView()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void report(int options1, int options2, int options3, View v) {
        if (listener != null) {
            listener.onOptionsSelect(options1, options2, options3, v);
        }
    }
}
