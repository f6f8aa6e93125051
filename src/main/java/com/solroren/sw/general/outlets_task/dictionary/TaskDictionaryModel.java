/*
 * Maps one task-template row, its name, HTML description, creation date, obligation code and
 * template id, from the database.
 */
package com.solroren.sw.general.outlets_task.dictionary;

import com.solroren.sw.corelib.db.collection.Column;

public class TaskDictionaryModel {

    @Column(name = "Name")
    public String mName;

    @Column(name = "Description")
    public String mDescription;

    @Column(name = "CreationDate")
    public String mCreationDate;

    @Column(name = "ExecutionObligation")
    public int mExecutionObligation;

    @Column(name = "TaskTemplateId")
    public String mTaskTemplateId;
}
