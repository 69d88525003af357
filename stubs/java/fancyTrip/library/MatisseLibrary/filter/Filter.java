package fancyTrip.library.MatisseLibrary.filter;

import android.content.Context;

import fancyTrip.library.MatisseLibrary.internal.entity.Item;

/**
 * Stand-in for the Matisse picker's selection filter (given with addFilter): asked before an item
 * is ticked whether it may be picked.
 */
public abstract class Filter {

    /**
     * Returns null when the item may be picked, otherwise the reason shown to the user (the item
     * then stays unticked).
     */
    public abstract String filter(Context context, Item item);
}
