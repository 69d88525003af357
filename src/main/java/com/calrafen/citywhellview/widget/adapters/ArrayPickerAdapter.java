package com.calrafen.citywhellview.widget.adapters;

import android.content.Context;

/**
 * Array based picker adapter.
 */
public class ArrayPickerAdapter<T> extends AbstractPickerTextAdapter {
	
	// items
	private T[] items;

	/**
	 * Constructor
	 * @param context the current context
	 * @param items the items
	 */
    public ArrayPickerAdapter(Context context, T[] items) {
        super(context);
        
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
    	// An out-of-range index returns null instead of throwing. CharSequence items are returned
    	// as they are, so any styling is kept; other types go through toString().
    	if (index >= 0 && index < items.length) {
    		T item = items[index];
    		if (item instanceof CharSequence) {
    			return (CharSequence) item;
    		}
    		return item.toString();
    	}
    	return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
