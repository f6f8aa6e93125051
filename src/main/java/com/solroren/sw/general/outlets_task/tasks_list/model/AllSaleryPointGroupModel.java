/*
 * Row shape for a group of sale points keyed by task template id, with a children count and the
 * outlet id.
 */
package com.solroren.sw.general.outlets_task.tasks_list.model;

import com.solroren.sw.corelib.db.collection.Column;

public class AllSaleryPointGroupModel {
    @Column(name = "Name")
    public String Name;
    @Column(name = "Address")
    public String Address;

    @Column(id = true, name = "TaskTemplateId")
    public String TaskTemplateId;

    @Column(name = "children")
    public Integer children;

    @Column(name = "Ol_Id")
    public Long ol_id;
}
