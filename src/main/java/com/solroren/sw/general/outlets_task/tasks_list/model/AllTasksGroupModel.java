/*
 * Row shape for a task group: template id, name, type, owner and children count, with the
 * execution obligation as a nullable Integer and the task source as an int.
 */
package com.solroren.sw.general.outlets_task.tasks_list.model;

import com.solroren.sw.corelib.db.collection.Column;

public class AllTasksGroupModel {
    @Column(name = "TaskTemplateId")
    public String TaskTemplateId;

    @Column(name = "Name")
    public String Name;

    @Column(name = "TaskType")
    public String mTaskType;

    @Column(name = "Owner")
    public String Owner;

    @Column(name = "children")
    public Integer children;

    @Column(name = "executionobligation")
    public Integer executionObligation;

    @Column(name = "Source")
    public int mSource;

    @Column(name = "HasContent")
    public boolean mHasContent;
}
