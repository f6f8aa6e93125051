/*
 * Defines the grouped list contract for content screens. Each group is a ContentModel whose
 * children are ContentFileModel entries, with a per-group adapter, an Mdb add check, multiselect
 * and refresh.
 */
package com.solroren.sw.module.content.photo_puzzle_content.content

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.dbProviders.mainDb.content.ContentModel
import com.solroren.sw.module.content.adapter.ContentFileListAdapter

interface ContentAdapter {
    val groupCount: Int

    fun getItemModel(groupPosition: Int): ContentFileListAdapter?
    fun getGroup(groupPosition: Int): ContentModel
    fun getChild(groupPosition: Int, childPosition: Int): ContentFileModel
    fun getAllChildOfGroup(groupPosition: Int): ArrayList<ContentFileModel>
    fun allowAddMdb(groupPosition: Int): Boolean
    fun setItems(items: java.util.ArrayList<ContentModel>)
    fun setMultiselect(isMultiselect: Boolean)
    fun notifyDataSetChanged()
}
