// Stand-in for com.pasha.dragsort.IDragSortListener (no served artifact): told of a row moving, dropped or removed.
package com.pasha.dragsort;

public interface IDragSortListener {
    void drag(int from, int to);

    void drop(int from, int to);

    void remove(int which);
}
