/*
 * Crops a photo in place. It reads the photo Uri ("photo_result") and an optional name
 * ("PHOTO_NAME") from the intent into ImageCropViewModel and loads the Uri into the crop view. The
 * crop button saves the cropped image back to that same Uri. When the crop completes, the activity
 * returns RESULT_OK with both extras. Cancelling or a failed crop deletes the photo and returns
 * RESULT_CANCELED, and a failed image load only returns RESULT_CANCELED.
 */
package com.solroren.sw.module.content.camera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.solroren.sw.module.content.databinding.ActivityCropImageBinding
import com.solroren.sw.module.content.photo_puzzle_content.utils.deletePhoto
import com.theartofdev.edmodo.cropper.CropImageView

class ImageCropActivity : AppCompatActivity(),
        CropImageView.OnSetImageUriCompleteListener,
        CropImageView.OnCropImageCompleteListener
{

    private lateinit var binding: ActivityCropImageBinding

    val viewModel by viewModels<ImageCropViewModel>()

    private val onCropClicked = View.OnClickListener {
        // Writes over the source Uri asynchronously, and the outcome arrives in
        // onCropImageComplete.
        binding.cropImageView.saveCroppedImageAsync(viewModel.fileUri)
    }

    private val onCancelClicked = View.OnClickListener {
        viewModel.fileUri.deletePhoto(contentResolver)
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCropImageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing Uri extra becomes Uri.EMPTY rather than null.
        viewModel.fileUri = intent.getParcelableExtra("photo_result") ?: Uri.EMPTY
        viewModel.photoName= intent.getStringExtra("PHOTO_NAME")

        binding.cropImageView.setImageUriAsync(viewModel.fileUri)
        binding.cropImageView.setOnSetImageUriCompleteListener(this)
        binding.cropImageView.setOnCropImageCompleteListener(this)

        binding.cropImageButtonCrop.setOnClickListener(onCropClicked)
        binding.cropImageButtonCancel.setOnClickListener(onCancelClicked)
    }

    override fun onSetImageUriComplete(view: CropImageView, uri: Uri?, error: Exception?) {
        // A successful load needs no action, and the crop button then drives the flow. A load
        // error finishes without deleting the photo.
        if (error == null) {
            return
        }
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult?) {
        handleCropResult(result)
    }

    private fun handleCropResult(result: CropImageView.CropResult?) {
        if (result == null || result.error != null) {
            onResultCancel()
        } else
            onResultOk(result)

        // Each crop outcome closes the activity after setting its result.
        finish()
    }

    private fun onResultOk(result: CropImageView.CropResult) {
        val intent = Intent()
        // The same Uri is returned because the crop was saved over the original file.
        intent.putExtra("photo_result", viewModel.fileUri)
        intent.putExtra("PHOTO_NAME", viewModel.photoName)
        setResult(RESULT_OK, intent)
    }

    private fun onResultCancel() {
        viewModel.fileUri?.deletePhoto(contentResolver)
        setResult(RESULT_CANCELED)
    }
}
