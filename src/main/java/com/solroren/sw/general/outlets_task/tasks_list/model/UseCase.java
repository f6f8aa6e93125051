/*
 * Pairs a fixed id with a value that can be changed after construction.
 */
package com.solroren.sw.general.outlets_task.tasks_list.model;

public class UseCase {

    public final int id;
    public int value;

    public UseCase(int _id, int bottom) {
        id = _id;
        value = bottom;
    }
}
