/*
 * A settings row view that inflates its own layout into itself, then reads an optional icon and
 * title from XML attributes to replace the layout's defaults. Callers reach the inflated children
 * through the public binding field or its getter. setItemValue fills the hint text shown in the
 * row.
 */
package com.dalrifen.hellochat.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import kotlin.text.StringsKt;

import com.dalrifen.hellochat.R;

import app.binding.ItemSettingViewBinding;

public final class ItemSettingView extends RelativeLayout {

    public final ItemSettingViewBinding binding;

    public ItemSettingView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ItemSettingView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public ItemSettingView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // Passing this as parent with attach true makes the binding's children direct children of
        // this RelativeLayout.
        ItemSettingViewBinding inflate = ItemSettingViewBinding.inflate(LayoutInflater.from(context), this, true);
        this.binding = inflate;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ItemSettingView, defStyleAttr, defStyleRes);
        // Index 0 is the icon and index 1 the title; a zero id, or a null title or one
        // StringsKt.isBlank accepts, leaves the layout's default.
        int resourceId = obtainStyledAttributes.getResourceId(R.styleable.ItemSettingView_itemIcon, 0);
        String string = obtainStyledAttributes.getString(R.styleable.ItemSettingView_itemTitle);
        if (resourceId != 0) {
            this.binding.itemIv.setImageResource(resourceId);
        }
        if (string != null && !StringsKt.isBlank(string)) {
            this.binding.itemTitle.setText(string);
        }
        // The TypedArray is recycled only after both values are read, since reading from it after
        // recycle is not allowed.
        obtainStyledAttributes.recycle();
    }

    public final ItemSettingViewBinding getItemSettingViewBinding() {
        return this.binding;
    }

    /**
     * Sets the text as given, with none of the blank check the title gets.
     */
    public final void setItemValue(String str) {
        this.binding.itemHintText.setText(str);
    }
}
