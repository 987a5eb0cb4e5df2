// Stand-in for SwipeMenuListView's SwipeMenuCreator: the library is not served to this build; fills
// the menu of each row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
