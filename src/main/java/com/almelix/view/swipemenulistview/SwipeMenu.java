package com.almelix.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown, left to right, behind a row of a SwipeMenuListView when it is swiped left.
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
