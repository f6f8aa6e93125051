package com.solroren.sw.module.content.photo_puzzle_content.utils

object FileNameConverter {
    private const val ALPHABET_SIZE = 26
    private const val MIN_ASCII_VALUE = 65

    /**
     * Generates file name for image by rows and columns
     * @param x column index, start from 0
     * @param y row index, start from 0
     * @return generated name
     */
    @JvmStatic
    fun generateName(x: Int, y: Int): String {
        // An index of -1 in either position yields an empty name.
        return if (x == -1 || y == -1) {
            ""
        }
        else {
            (if (x < ALPHABET_SIZE) (x + MIN_ASCII_VALUE).toChar().toString()
            else "${(x / ALPHABET_SIZE + MIN_ASCII_VALUE - 1).toChar()}${(x % ALPHABET_SIZE + MIN_ASCII_VALUE).toChar()}") + (y + 1)
        }
    }
}
