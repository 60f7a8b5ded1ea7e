/*
 * Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView library, not served by any
 * registry): the creator the list asks for the menu of a row. Only the member the app calls.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
