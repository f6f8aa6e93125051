package com.solroren.sw.module.content.photo_puzzle_content.widgets

/** A cell of the photo matrix: column x and row y. */
data class Position(val x: Int, val y: Int)
