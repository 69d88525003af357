package fancyTrip.library.SwipeLibrary;

/**
 * Stand-in for the swipe library's listener: told when the user has swiped a SwipeLayout fully
 * open or back closed. Both calls do nothing unless overridden.
 */
public class SimpleSwipeListener {

    public void onOpen(SwipeLayout layout) {
    }

    public void onClose(SwipeLayout layout) {
    }
}
