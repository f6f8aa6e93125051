/*
 * Shows the photo matrix as a vertically paged list, one row per page, and passes the row
 * adapter's add, delete, navigation and position callbacks to the shared view model and image
 * stitcher. setupUI builds the adapter and wires up the RecyclerView. After that, observeMatrix
 * pushes each new matrix into the adapter, and content-file changes redraw every row. The view
 * binding exists only between onCreateView and onDestroyView, while retainInstance keeps the
 * fragment object itself across configuration changes.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.sw.module.content.ContentUtils
import com.solroren.sw.module.content.R
import com.solroren.sw.module.content.databinding.FragmentPreviewMatrixBinding
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.BaseMatrixFragment
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.utils.VerticalPhotoLimit

class PreviewMatrixFragment : BaseMatrixFragment() {

    /**
     * Null outside the view's lifetime, so every use goes through ?. and does nothing when no view
     * exists.
     */
    private var viewBinding: FragmentPreviewMatrixBinding? = null
    /**
     * Created in setupUI; observeMatrix and onContentFileModelChanged throw
     * UninitializedPropertyAccessException if they are called before it.
     */
    private lateinit var previewAdapter: PreviewMatrixAdapter

    override fun resId() = R.layout.fragment_preview_matrix

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps this instance across configuration changes, so its fields outlive the view and the
        // binding must be dropped in onDestroyView.
        retainInstance = true
    }

    override fun observeMatrix(matrix: List<List<PhotoMatrix.Child>>) {
        previewAdapter.matrix = matrix
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Binds to whatever view the base class returns; if that is null, the binding stays null.
        viewBinding = rootView?.let {
            FragmentPreviewMatrixBinding.bind(it)
        }
        return rootView
    }

    /**
     * Hides the support action bar each time the page is shown; a host that is not an
     * AppCompatActivity makes the cast throw.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity?)?.supportActionBar?.hide()
    }

    override fun setupUI() {
        // The adapter gets the second value of the current item, and the first value is the row
        // scrolled to below; callback positions are pairs in that same order.
        previewAdapter = PreviewMatrixAdapter(viewModel.getCurrentItem().second, object : PreviewChildAdapter.InteractionListener {
            override fun addPhoto(position: Pair<Int, Int>) {
                // An empty preview opens only when the row index passes VerticalPhotoLimit;
                // otherwise the tap is ignored.
                if (VerticalPhotoLimit.check(position.first)) {
                    openEmptyPreview(position.first, position.second)
                }
            }

            override fun deletePhoto(position: Pair<Int, Int>) {
                showDeleteDialog(position)
            }

            override fun isReview(): Boolean = viewModel.review

            override fun isDeactivated(): Boolean = viewModel.contentModel.mDeactivated

            override fun onItemChanged(position: Pair<Int, Int>) {
                viewModel.setCurrentItem(position)
            }

            override fun onBackPressed() {
                parentFragmentManager.popBackStack()
            }
        })

        viewBinding?.rvPreview?.let {
            it.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            it.adapter = previewAdapter
        }

        viewBinding?.rvPreview?.scrollToPosition(viewModel.getCurrentItem().first)

        // Snaps scrolling so each fling stops on a single row, which gives page-by-page movement.
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(viewBinding?.rvPreview)
    }

    /**
     * A null position does nothing; otherwise the model update, the stitcher removal and the view
     * model deletion run in that order for the same row and column.
     */
    override fun delete(position: Pair<Int, Int>?) {
        position?.let {
            viewModel.modelUpdate()
            imageStitcher.removeImageAt(it.first, it.second)
            viewModel.onItemDeleted(requireActivity().contentResolver, it.first, it.second)
        }
    }

    override fun showLimit() = ContentUtils.isPhotoReportLimit(activity, null, viewBinding?.parentView)

    /**
     * The new list is not read; every row and its children are redrawn instead.
     */
    override fun onContentFileModelChanged(contentFileModel: List<ContentFileModel>) {
        previewAdapter.notifyDataSetChangedWithChildren()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with RESULT_OK and non-null data reaches insertPhoto; any other
        // result is left to the base class.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data?.let {
                insertPhoto(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references, because the retained fragment outlives its view.
        viewBinding = null
    }
}
