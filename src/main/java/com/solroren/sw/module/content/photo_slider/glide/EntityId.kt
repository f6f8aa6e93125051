/*
 * Identifies an image by entity id and entity type id, the model handed to the loader.
 */
package com.solroren.sw.module.content.photo_slider.glide

data class EntityId (val entityId: String, val entityTypeId: Int)
