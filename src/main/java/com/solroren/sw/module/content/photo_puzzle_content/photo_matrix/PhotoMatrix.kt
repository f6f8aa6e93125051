/*
 * Models a photo-puzzle grid as rows of Child cells, each NONE (hidden), EMPTY (a slot where a
 * photo may be added) or ADDED (holding a photo Uri). The secondary constructor builds the grid
 * from content files through listToMatrix, which places the photos, opens slots around them and
 * then trims the grid with updateMatrixAfterDelete. updateMatrix records a captured photo and
 * opens neighbouring slots within the vertical and horizontal limits. cameraPreviewData first
 * grows the grid and then collects the four neighbouring photos. The selection lives in
 * selectedPositions, which every Child reads through the isSelected function it is given;
 * markRangeAsDeleted acts on that selection, clears it and reshapes the grid.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix

import android.content.ContentResolver
import android.net.Uri
import android.text.TextUtils
import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.sw.module.content.photo_puzzle_content.utils.HorizontalPhotoLimit
import com.solroren.sw.module.content.photo_puzzle_content.utils.VerticalPhotoLimit
import com.solroren.sw.module.content.photo_puzzle_content.widgets.MatrixPreview
import com.solroren.sw.module.content.photo_puzzle_content.widgets.PhotoResult
import com.solroren.sw.module.content.photo_puzzle_content.widgets.Position
import java.io.File
import java.io.Serializable

/**
 * The no-argument constructor keeps the default grid from createMatrix: two rows of two cells,
 * with only the top-left cell an EMPTY slot.
 */
class PhotoMatrix constructor() {

    /**
     * One photo's placement as read from a content file: its Uri, its (row, column) cell and its
     * status fields, which initMatrixWithPhoto later copies into an ADDED Child.
     */
    data class Positions(
        var path: Uri,
        var position: Pair<Int, Int>,
        var photoStatus: Int = 0,
        var photoStatusReason: String
    ) : Serializable

    /**
     * One grid cell. It does not store whether it is selected; isSelectedFn is
     * PhotoMatrix.isSelected, so isSelected() reflects the shared selectedPositions list at the
     * moment it is called.
     */
    data class Child(
        var type: Type,
        private val isSelectedFn: (row: Int, column: Int) -> Boolean,
        var content: Uri? = null,
        var photoStatus: Int = 0,
        var photoStatusReason: String = "",
        val row: Int,
        val column: Int,
        val stitchStatus: Int = 0
    ) : Serializable {
        fun isSelected() = isSelectedFn(row, column)

        enum class Type {
            NONE, EMPTY, ADDED
        }
    }

    /**
     * Selected cells as Position(row, column); updateSelection toggles entries and
     * markRangeAsDeleted consumes and clears them.
     */
    val selectedPositions = mutableListOf<Position>()
    /**
     * Indexed as matrix[row][column]. After expandMatrix, rows can differ in length, so every read
     * checks bounds against the row's own size.
     */
    var matrix: MutableList<MutableList<Child>> = createMatrix()
        private set

    private var canAddPhoto: Boolean = true

    /**
     * canAddPhoto is set first because listToMatrix uses it for sizing and for opening neighbour
     * slots. An empty model gives a 1x1 grid holding one EMPTY slot.
     */
    constructor(model: List<ContentFileModel>, canAddPhoto: Boolean) : this() {
        this.canAddPhoto = canAddPhoto
        matrix = if (model.isNotEmpty()) {
            listToMatrix(model)
        } else
            createMatrix(
                w = 1,
                h = 1
            )
    }

    /**
     * Builds h rows of w NONE cells and then makes [0][0] EMPTY so there is a first slot to fill.
     * With h = 0 the grid has no row 0, and the assignment to m[0][0] throws.
     */
    private fun createMatrix(
        w: Int = 2,
        h: Int = 2
    ): MutableList<MutableList<Child>> {
        val m = mutableListOf<MutableList<Child>>()
        repeat(h) { r ->
            m.add(
                r,
                MutableList(w) { c ->
                    Child(
                        Child.Type.NONE,
                        ::isSelected,
                        row = r,
                        column = c
                    )
                }
            )
        }
        m[0][0] = Child(Child.Type.EMPTY, ::isSelected, row = 0, column = 0)
        return m
    }


    /**
     * Stores the photo only when the cell exists and the path is non-empty, then opens
     * neighbouring slots whether or not it was stored. The upper and left neighbours open whenever
     * they are NONE; the lower and right ones open only if VerticalPhotoLimit or
     * HorizontalPhotoLimit accepts the new index. Example: a photo at (0,1) in a 2x2 grid opens
     * (1,1) if row 1 passes the vertical limit, and (0,0) if it is NONE; column 2 does not exist,
     * so nothing happens on the right.
     */
    fun updateMatrix(photoResult: PhotoResult): List<List<Child>> {
        val row = photoResult.position.first
        val col = photoResult.position.second
        if (checkIndices(matrix, row, col))
            photoResult.path?.let {
                if (it.toString().isNotEmpty()) {
                    matrix[row][col].content = photoResult.path
                    matrix[row][col].type = Child.Type.ADDED
                }
            }
        if (checkIndices(matrix, row - 1, col) && row != 0) {
            if (matrix[row - 1][col].type == Child.Type.NONE) {
                matrix[row - 1][col].type = Child.Type.EMPTY
            }
        }
        if (checkIndices(matrix, row + 1, col))
            if (matrix[row + 1][col].type == Child.Type.NONE)
                matrix[row + 1][col].type =
                    if (VerticalPhotoLimit.check(row + 1)) Child.Type.EMPTY
                    else Child.Type.NONE

        if (checkIndices(matrix, row, col - 1) && col != 0) {
            if (matrix[row][col - 1].type == Child.Type.NONE) {
                matrix[row][col - 1].type = Child.Type.EMPTY
            }
        }
        if (checkIndices(matrix, row, col + 1))
            if (matrix[row][col + 1].type == Child.Type.NONE)
                matrix[row][col + 1].type =
                    if (HorizontalPhotoLimit.check(col + 1)) Child.Type.EMPTY
                    else Child.Type.NONE

        return matrix
    }

    /**
     * Grows the grid so the cells below and to the right of (row, col) exist. A row sized to the
     * widest row is appended when row is at or past the last index. Each row whose last index is
     * <= col then gets one NONE cell. Example: expandMatrix(1,1) on a 2x2 grid appends a third row
     * of two cells, and then every row gets a third cell, giving 3x3.
     */
    private fun expandMatrix(row: Int = 1, col: Int = 0): List<List<Child>> {
        if (matrix.lastIndex <= row) {
            val maxRowElement = getMaxRowElement()
            val list1 = MutableList(maxRowElement) { c ->
                Child(
                    Child.Type.NONE,
                    ::isSelected,
                    row = row + 1,
                    column = c
                )
            }
            matrix.add(list1)
        }
        repeat(matrix.size) {
            if (matrix[it].lastIndex <= col) {
                matrix[it].add(
                    Child(
                        Child.Type.NONE,
                        ::isSelected,
                        row = it,
                        column = col + 1
                    )
                )
            }
        }
        return matrix
    }

    /**
     * Toggles (x, y) and returns the live selectedPositions list itself, so callers see later
     * changes. Matching relies on Position equality, as isSelected does.
     */
    fun updateSelection(x: Int, y: Int): List<Position> = selectedPositions.apply {
        if (isSelected(x, y)) remove(Position(x, y)) else add(Position(x, y))
    }

    private fun isSelected(x: Int, y: Int) = Position(x, y) in selectedPositions

    /**
     * Only the list needs clearing, because each Child's isSelected() reads it on every call.
     */
    fun resetSelection(): List<List<Child>> {
        selectedPositions.clear()
        return matrix
    }

    /**
     * Width of the widest row, or 0 for an empty grid.
     */
    private fun getMaxRowElement(): Int {
        return matrix.map { it.size }.maxOrNull() ?: 0
    }

    /**
     * Bottom-most row and right-most column that hold an ADDED cell, taken independently, so the
     * pair need not be a photo's own cell. It is (0,0) when there are no photos. Example: photos
     * at (2,0) and (0,3) give (2,3).
     */
    private fun maxIndex(): Pair<Int, Int> {
        val listRow = mutableListOf<Int>()
        val listCol = mutableListOf<Int>()
        for (r in matrix.indices) {
            matrix[r].indices
                .forEach { c ->
                    if (matrix[r][c].type == Child.Type.ADDED) {
                        listCol.add(c)
                        listRow.add(r)
                    }
                }
        }
        return Pair(listRow.maxOrNull() ?: 0, listCol.maxOrNull() ?: 0)
    }

    /**
     * Bounds-checked read in which x is the row and y the column. The column bound uses row x's
     * own length, and any position outside the grid returns null.
     */
    fun getValue(x: Int, y: Int): Child? {
        val maxRow = matrix.size
        val maxCol = matrix.getOrElse(x) { listOf() }.size
        return if (x < 0 || x >= maxRow || y < 0 || y >= maxCol) {
            null
        } else {
            matrix[x][y]
        }
    }

    /**
     * Each selected cell that exists has its photo deleted and is reset to an empty slot with
     * cleared status; selections outside the grid are skipped. The selection is then cleared,
     * since updateMatrixAfterDelete may remove the rows and columns it pointed to.
     */
    fun markRangeAsDeleted(contentResolver: ContentResolver) {
        selectedPositions.forEach {
            val (r, c) = it
            if (checkIndices(matrix, r, c)) {
                matrix[r][c].also { child ->
                    child.content?.let { contentUri ->
                        deletePhoto(contentResolver, contentUri)
                    }
                    child.content = null
                    child.type = Child.Type.EMPTY
                    child.photoStatus = 0
                    child.photoStatusReason = ""
                }
            }
        }
        selectedPositions.clear()
        updateMatrixAfterDelete()
    }

    /**
     * A file: Uri is deleted from disk and counts as 1 on success; any other Uri goes through
     * ContentResolver.delete, which returns the number of rows removed. The result is only logged:
     * the caller clears the cell either way.
     */
    private fun deletePhoto(contentResolver: ContentResolver, path: Uri) {
        val fdelete = if (path.scheme == ContentResolver.SCHEME_FILE) {
            if (path.path?.let { File(it).delete() } == true) 1 else 0
        } else contentResolver.delete(path, null, null)
        if (fdelete == 1) {
            println("file Deleted :$path")
        } else {
            println("file not Deleted :$path")
        }
    }

    /**
     * Shrinks the grid to fit the remaining photos. Taking the furthest photo row and column from
     * maxIndex, EMPTY cells beyond them stay EMPTY when the cell above or to the left holds a
     * photo. Cells in rows below that extent must also pass both photo limits; any other EMPTY
     * cell becomes NONE. Example: with the only photo at (0,0) of a 3x3 grid, row and column 2 are
     * then removed, leaving a 2x2 grid in which (0,1) and (1,0) can stay slots.
     */
    private fun updateMatrixAfterDelete() {
        val maxIndices = maxIndex()
        for (r in maxIndices.first + 1 until matrix.size) {
            for (c in matrix[r].indices) {
                if (matrix[r][c].type == Child.Type.EMPTY) {
                    if (
                        (r != 0 && matrix[r - 1][c].type == Child.Type.ADDED) ||
                        checkBottom(r, c) ||
                        (c != 0 && matrix[r][c - 1].type == Child.Type.ADDED) ||
                        checkRightElement(c, r)
                    ) {
                        matrix[r][c].type =
                            if (
                                VerticalPhotoLimit.check(r) &&
                                HorizontalPhotoLimit.check(c)
                            ) Child.Type.EMPTY
                            else Child.Type.NONE
                    } else matrix[r][c].type = Child.Type.NONE
                }
            }
        }
        // Second pass, over the columns right of the photo extent in every row; this pass checks
        // no photo limit.
        for (r in matrix.indices) {
            for (c in maxIndices.second + 1 until matrix[r].size) {
                if (matrix[r][c].type == Child.Type.EMPTY)
                    if (
                        (r != 0 && matrix[r - 1][c].type == Child.Type.ADDED) ||
                        checkBottom(r, c) ||
                        (c != 0 && matrix[r][c - 1].type == Child.Type.ADDED) ||
                        checkRightElement(c, r)
                    ) {
                        matrix[r][c].type = Child.Type.EMPTY
                    } else matrix[r][c].type = Child.Type.NONE
            }
        }

        // Trimming comes after both passes, so the passes still see the cells that are about to be
        // removed.
        removeEmptyElements(maxIndices)

        // With no photos left, every cell is hidden and [0][0] is reopened so one slot remains.
        // maxIndex returned (0,0) in that case, so the grid is already at most 2x2.
        if (!isMatrixContainsPhotos()) {
            matrix
                .flatten()
                .forEach { it.type = Child.Type.NONE }
            matrix[0][0].type = Child.Type.EMPTY
        }
    }

    private fun isMatrixContainsPhotos() =
        matrix.flatten().firstOrNull() { it.type == Child.Type.ADDED } != null

    /**
     * Removes rows from index first + 2 onward and, in each row, cells from index second + 2
     * onward, leaving one spare row and column past the photo extent. Example: maxIndices (1,0) on
     * a 4x3 grid leaves 3 rows of 2 cells.
     */
    private fun removeEmptyElements(maxIndices: Pair<Int, Int>) {
        for (r in maxIndices.first until matrix.size) {
            while (matrix.size > maxIndices.first + 2) {
                matrix.removeAt(maxIndices.first + 2)
            }
        }
        for (c in matrix.indices) {
            while (matrix[c].size > maxIndices.second + 2) {
                matrix[c].removeAt(maxIndices.second + 2)
            }
        }
    }

    private fun checkBottom(rIndex: Int, cIndex: Int) =
        ((rIndex < 0 || rIndex >= matrix.size)) && matrix[rIndex + 1][cIndex].type == Child.Type.ADDED

    private fun checkRightElement(cIndex: Int, rIndex: Int) =
        (cIndex < 0 || cIndex >= matrix[rIndex].size) && matrix[rIndex][cIndex + 1].type == Child.Type.ADDED

    /**
     * Photo Uris in row-major order (row 0 left to right, then row 1, and so on); cells with null
     * content are dropped.
     */
    fun convertToList(): List<Uri> = matrix
        .flatten()
        .filter { it.type == Child.Type.ADDED }
        .mapNotNull { it.content }

    /**
     * Sizes the grid from the largest row and column index, with one spare row and column when
     * photos can be added. Example: a furthest index of (1,1) gives a 3x3 grid, or 2x2 otherwise.
     * The field is assigned here because initMatrixWithPhoto and updateMatrixAfterDelete work on
     * matrix directly.
     */
    private fun listToMatrix(model: List<ContentFileModel>): MutableList<MutableList<Child>> {
        val matrixPositions: List<Positions> = findMatrixPosition(model)
        val maxRow = getMaxValues(matrixPositions).first
        val maxCol = getMaxValues(matrixPositions).second
        matrix =
            if (canAddPhoto) createMatrix(
                w = maxCol + 2,
                h = maxRow + 2
            ) else createMatrix(
                w = maxCol + 1,
                h = maxRow + 1
            )

        initMatrixWithPhoto(matrixPositions)
        updateMatrixAfterDelete()
        return matrix
    }

    /**
     * Each position becomes an ADDED Child with the photo's Uri and status. When photos can be
     * added, each of its four neighbours that exists and holds no photo becomes EMPTY. A later
     * photo may overwrite a cell marked EMPTY earlier, and updateNeighbour never downgrades an
     * ADDED cell.
     */
    private fun initMatrixWithPhoto(position: List<Positions>) {
        for (elem in position) {
            val row = elem.position.first
            val col = elem.position.second
            matrix[row][col] = Child(
                Child.Type.ADDED,
                ::isSelected,
                elem.path,
                elem.photoStatus,
                elem.photoStatusReason,
                row,
                col
            )
            if (canAddPhoto) {
                updateNeighbour(row - 1, col)
                updateNeighbour(row + 1, col)
                updateNeighbour(row, col - 1)
                updateNeighbour(row, col + 1)
            }
        }
    }

    private fun updateNeighbour(row: Int, col: Int) {
        if (checkIndices(matrix, row, col) && matrix[row][col].type != Child.Type.ADDED)
            matrix[row][col].type = Child.Type.EMPTY
    }

    /**
     * Every cell whose content equals path gets the new status. The reason text is replaced only
     * when qualityStatus is neither null nor empty, since TextUtils.isEmpty treats null as empty.
     */
    fun updateMatrixWithPhotoStatus(path: Uri, photoStatus: Int, qualityStatus: String?) {
        matrix.flatten().filter { it.content == path }
            .forEach {
                it.photoStatus = photoStatus
                if (!TextUtils.isEmpty(qualityStatus))
                    it.photoStatusReason = qualityStatus.toString()
            }
    }

    /**
     * An empty model leaves the current grid untouched, unlike the constructor, which falls back
     * to a 1x1 grid.
     */
    fun reInitMatrix(model: List<ContentFileModel>) {
        if (model.isNotEmpty())
            matrix = listToMatrix(model)
    }

    /**
     * Largest row and largest column, taken separately; (0,0) for an empty list.
     */
    private fun getMaxValues(matrixPositions: List<Positions>): Pair<Int, Int> {
        val maxRow = matrixPositions.map { it.position.first }.maxOrNull() ?: 0
        val maxCol = matrixPositions.map { it.position.second }.maxOrNull() ?: 0
        return Pair(maxRow, maxCol)
    }


    /**
     * Stored positions are used only when every file has a local path and the first file's row and
     * column are both other than -1; the other files' positions are not checked.
     */
    private fun findMatrixPosition(model: List<ContentFileModel>): List<Positions> {
        val matrixPositions = mutableListOf<Positions>()
        if (checkWhetherAllContentFilesDownloaded(model)
            && (model[0].photoPuzzleRow != -1 && model[0].photoPuzzleColumn != -1)
        ) {
            for (item in model) {
                matrixPositions.add(
                    Positions(
                        path = localPathUri(item.localPath),
                        position = Pair(
                            item.photoPuzzleRow,
                            item.photoPuzzleColumn
                        ),
                        photoStatus = item.photoStatus,
                        photoStatusReason = item.photoStatusReason ?: ""
                    )
                )
            }
        } else
            // Without stored puzzle positions, photos are laid out two per row
            for (item in model) {
                // Position comes from list order: index 3 maps to (1,1) and index 4 to (2,0). A
                // missing or empty local path gives Uri.EMPTY.
                matrixPositions.add(
                    Positions(
                        path =
                        if (item.localPath.isNullOrEmpty()) Uri.EMPTY
                        else localPathUri(item.localPath),
                        position = Pair(
                            model.indexOf(item) / 2,
                            model.indexOf(item) % 2
                        ),
                        photoStatus = item.photoStatus,
                        photoStatusReason = item.photoStatusReason ?: ""
                    )
                )
            }
        return matrixPositions
    }

    private fun checkWhetherAllContentFilesDownloaded(model: List<ContentFileModel>) =
        model.all { it.localPath != null }

    /**
     * Grows the grid around (row, column) first, which changes matrix, so the right and lower
     * neighbours exist. It then returns the left, right, top and bottom neighbours' Uris in that
     * order, with null for a missing cell or one without content.
     */
    fun cameraPreviewData(pair: Pair<Int, Int>): MatrixPreview {
        expandMatrix(row = pair.first, col = pair.second)
        val leftCell: Child? = getValue(pair.first, pair.second - 1)
        val rightCell: Child? = getValue(pair.first, pair.second + 1)
        val topCell: Child? = getValue(pair.first - 1, pair.second)
        val bottomCell: Child? = getValue(pair.first + 1, pair.second)
        val stitchList = listOf(
            leftCell,
            rightCell,
            topCell,
            bottomCell
        ).map {
            it?.content
        }.toMutableList()
        return MatrixPreview(pair, stitchList)
    }

    /**
     * True only when list[first][second] exists; the column bound uses that row's own length, so
     * ragged rows are handled.
     */
    private fun <A> checkIndices(
        list: List<List<A>>,
        first: Int,
        second: Int
    ): Boolean {
        return if (first <0 || first >= list.size) {
            false
        } else if (second < 0 || second >= list[first].size) {
            false
        } else {
            true
        }
    }
}

/**
 * A file's LocalPath as a Uri: the camera and the image-recognition download write a Uri string, the
 * content download a plain file path.
 */
internal fun localPathUri(localPath: String): Uri =
    if (localPath.startsWith(File.separator)) Uri.fromFile(File(localPath)) else Uri.parse(localPath)
