/*
 * List helpers for grids: transposing ragged rows, splitting a flat sequence into rows at
 * separator items, and mapping with both indices.
 */
@file:JvmName("ImageStitcherExtension")

package com.solroren.sw.module.content.image_stitcher

/**
 * Transposes with padding: [[1, 2, 3], [4]] with a null def gives [[1, 4], [2, null], [3, null]].
 */
fun <T>List<List<T>>.rotate(def: T? = null): List<List<T?>> {
	val size = map { it.size }.maxOrNull() ?: 0
	return (0 until size).mapTo(mutableListOf()) { i ->
		(0 until this.size).mapTo(mutableListOf()) { j ->
			if(j in 0 until this.size && i in 0 until this[j].size) this[j][i] else def
		}
	}
}

/**
 * Separators are dropped and start new rows: [1, 0, 2, 3, 0] split on 0 gives [[1], [2, 3], []].
 */
fun <T>Iterable<T>.splitBy(predicate: (T) -> Boolean) =
	fold(mutableListOf<MutableList<T>>(mutableListOf())) { rows, v ->
		if(predicate(v)) rows.apply { add(mutableListOf()) } else rows.apply { last().add(v) }
	}.map { it.toList() }

fun <T, R> Iterable<Iterable<T>>.transformIndexed(transform: (T, Int, Int) -> R) =
	mapIndexed { i, list ->
		list.mapIndexed { j, v -> transform(v, i, j) }
	}
