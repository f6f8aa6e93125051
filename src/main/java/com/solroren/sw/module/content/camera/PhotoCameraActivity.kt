/*
 * Runs a CameraX photo screen that takes one picture and returns it to the caller. onCreate reads
 * a CameraPreviewModel from the intent and waits for the first layout pass. That pass sizes the
 * container, the guidelines and the four overlay previews, asks for camera permission, and binds
 * preview and capture use cases. A capture writes to MediaStore, optionally passes through a crop
 * screen, is saved by the optional saveHelper, and is returned with metadata before the activity
 * finishes. An orientation listener re-lays the overlays per quarter turn. Touch gestures drive
 * pinch zoom, tap focus with a timed focus ring, and drag-to-adjust exposure.
 */
package com.solroren.sw.module.content.camera

import android.Manifest

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCapture.OutputFileOptions
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.sw.corelib.compat.enums.CameraConfig
import com.solroren.sw.corelib.db.binders.UserPrefs
import com.solroren.sw.corelib.ui.lock_orientation.LockOrientationHelper
import com.solroren.sw.module.content.FileSaveHelper
import com.solroren.sw.module.content.MetaData
import com.solroren.sw.module.content.R
import com.solroren.sw.module.content.databinding.ActivityPhotoCameraBinding
import com.solroren.sw.module.content.photo_puzzle_content.utils.FileCompressor
import com.solroren.sw.module.content.photo_puzzle_content.utils.SensorHelper
import com.solroren.sw.module.content.photo_puzzle_content.utils.toAndroidPair
import com.solroren.sw.module.content.photo_puzzle_content.widgets.CameraPreviewModel
import com.solroren.sw.module.content.photo_puzzle_content.widgets.PhotoResult
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

private const val EXTENSION = "jpg"
/**
 * Intent extra keys. The result intent and the crop round-trip use the same strings, written out
 * as literals.
 */
const val PHOTO_NAME = "PHOTO_NAME"
const val PHOTO_RESULT = "photo_result"
const val RESULT_OK = "RESULT_OK"
const val RESULT_CANCELED = "RESULT_CANCELED"

/**
 * Checked in onRequestPermissionsResult to pick out this activity's camera permission request.
 */
private const val REQUEST_CODE_PERMISSIONS = 10
private const val RATIO_4_3_VALUE = 4.0 / 3.0
private const val RATIO_16_9_VALUE = 16.0 / 9.0
private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

/**
 * Camera session state is shared by the lifecycle callbacks, CameraX callbacks and gesture
 * listeners. binding, model and camera are lateinit and are read by most methods.
 */
class PhotoCameraActivity : AppCompatActivity(), SeekBar.OnSeekBarChangeListener {
    /** Hi-level variables **/
    private var metaData: MetaData = MetaData()
    // Optional. When absent, prepareOutputOptions yields no options, so the capture button takes
    // no photo, and nothing is saved or listed in the result.
    private var saveHelper: FileSaveHelper<ContentFileModel>? = null
    // Cleared while a capture runs so onKeyDown swallows Back. It is set again on capture error or
    // when the crop screen is cancelled.
    private var backPressedEnabled: Boolean = true

    // Sent with the crop activity. onActivityResult switches on resultCode alone and does not
    // compare this code.
    private val CROP_IMAGE_CODE = 21

    // Internal so ActivityOrientationListener can update its target rotation. It is null until
    // bindCameraUseCases builds it.
    internal var imageCapture: ImageCapture? = null

    private lateinit var model: CameraPreviewModel

    private lateinit var binding: ActivityPhotoCameraBinding
    private lateinit var container: ConstraintLayout
    private lateinit var viewFinder: PreviewView
    // Read from viewFinder.display in startCamera, once the view is attached.
    private var displayId: Int = -1
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    private var preview: Preview? = null

    private lateinit var camera: Camera

    lateinit var photoPath: String

    // A single worker thread that receives capture callbacks and the focus-metering completion
    // listener.
    private lateinit var cameraExecutor: ExecutorService

    // Stamps the capture time and device model onto the shared metaData just before the result
    // intent is built.
    private fun fillMetaData(metaData: MetaData) =
        metaData
            .setTime(System.currentTimeMillis())
            .setCameraModel(Build.MODEL)

    // Returns the photo, the helper's recently saved files (null when there is no helper) and the
    // metadata with RESULT_OK. sendCheckQuality finishes the activity afterwards.
    private fun setResultIntent(photoModel: PhotoResult) {
        fillMetaData(metaData)
        val intent = Intent().apply {
            putExtra("photo_result", photoModel)
            putParcelableArrayListExtra(
                "ContentFragment.BUNDLE_RECENTLY_SAVED_FILES",
                saveHelper?.getRecentlySavedFiles()
            )
            putExtra("ContentFragment.BUNDLE_META_DATA", metaData)
        }
        setResult(Activity.RESULT_OK, intent)
    }

    /** View Model */
    val viewModel: PhotoCameraViewModel by viewModels()

    private lateinit var sensorHelper: SensorHelper
    private lateinit var anglesView: CanvasView

    // Precondition: the extras must carry a CameraPreviewModel under camera_preview, or
    // IllegalArgumentException is thrown. If the extras bundle itself is missing, model stays
    // unset and its first read throws.
    private fun initBundle() {
        intent.extras?.apply {
            model = this.getParcelable("camera_preview")
                ?: kotlin.run { throw IllegalArgumentException("Not data in getParcelable Flag CAMERA_PREVIEW") }
            saveHelper = this.getParcelable("BUNDLE_SAVE_HELPER")
        }
    }

    // Must run after initBundle, because grid visibility comes from model.
    private fun initMainUIComponents() {
        binding.gridGuideline.visibility = if (model.showGrid) View.VISIBLE else View.GONE
        container = findViewById(R.id.container)
        viewFinder = container.findViewById(R.id.view_finder)
    }

    // anglesView and sensorHelper exist only when photo analysis is on. onResume, onPause and the
    // capture button check the same condition before touching them.
    private fun initAccelerometer() {
        if (model.photoAnalysisEnable) {
            anglesView = CanvasView(this)

            binding.frame.addView(anglesView)
            sensorHelper = SensorHelper(anglesView, this)

            sensorHelper.prepareAccelerometer()
        }
    }

    private var viewFinderHeight: Int = 0
    private var viewFinderWidth: Int = 1

    // Runs once, from the first global layout pass, when viewFinder has measured sizes. The stored
    // sizes also feed the aspect-ratio choice in bindCameraUseCases, which starts only afterwards.
    private fun initCameraUI() {
        viewFinderHeight = viewFinder.measuredHeight
        viewFinderWidth = viewFinder.measuredWidth

        val outputPhotoSize = CameraConfig.getOutputPhotoSize()

        val cropHeightPreview = (viewFinderHeight - viewFinderHeight.toFloat()) / 2
        val offset =
            if (outputPhotoSize.width == 0) 0f else cropHeightPreview / viewFinderHeight

        binding.topInvisiblePreview.layoutParams.height = cropHeightPreview.toInt()
        binding.bottomInvisiblePreview.layoutParams.height = cropHeightPreview.toInt()

        initBorders()
        initViewPercentage(offset, viewFinderHeight.toFloat())
        initPreviewImages(viewFinderHeight.toFloat())
    }

    // Fits the container to the output ratio (width over height). For example, 4000x3000 gives
    // 1.33; a 1080x2340 container has a height ratio of 2.17, which is not below 1.33, so its
    // height becomes 1080 × 1.33 = 1440.
    private fun initBorders() {
        val outputPhotoSize = CameraConfig.getOutputPhotoSize()
        val cameraRatio = outputPhotoSize.width.toFloat() / outputPhotoSize.height

        val screenHeightRatio = container.measuredHeight / container.measuredWidth.toFloat()
        if (screenHeightRatio < cameraRatio) {
            container.layoutParams.width = (container.measuredHeight / cameraRatio).toInt()
        } else {
            container.layoutParams.height = (container.measuredWidth * cameraRatio).toInt()
        }
    }

    // If permission is missing, the camera starts later from onRequestPermissionsResult.
    private fun requestPermissionsAndStartCamera() {
        // Request camera permissions
        if (allPermissionsGranted()) {
            viewFinder.post { startCamera() }
        } else {
            ActivityCompat.requestPermissions(
                this@PhotoCameraActivity, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS
            )
        }
    }

    // model.percentage holds start, end, top and bottom insets as fractions. End and bottom are
    // measured from the far edge, so an end value of 0.2 puts that guideline at 0.8.
    private fun initViewPercentage(offset: Float, photoHeight: Float) {
        binding.guidelineStart.setGuidelinePercent(model.percentage[0])
        binding.guidelineEnd.setGuidelinePercent(1 - model.percentage[1])
        binding.guidelineTop.setGuidelinePercent(
            verticalPreviewCalculation(
                model.percentage[2],
                offset,
                photoHeight
            )
        )
        binding.guidelineBottom.setGuidelinePercent(
            1 - verticalPreviewCalculation(
                model.percentage[3],
                offset,
                photoHeight
            )
        )
    }

    // Turns an inset fraction of the photo height into a fraction of the viewfinder height,
    // shifted by offset. For example, offset 0, percentage 0.25 and photoHeight equal to
    // viewFinderHeight give 0.25.
    private fun verticalPreviewCalculation(
        percentage: Float,
        offset: Float,
        photoHeight: Float
    ) = (offset + (percentage * photoHeight / viewFinderHeight))

    // All four overlays start hidden. initImageRotate0 shows the ones that have a preview Uri once
    // the activity is resumed.
    private fun initPreviewImages(imageHeight: Float) {
        initVisibility(View.GONE, binding.leftPreviewImage, binding.rightPreviewImage, binding.topPreviewPicture, binding.bottomPreviewPicture)
        initImageRotate0()
        initImageAlpha(
            model.alpha,
            binding.leftPreviewImage,
            binding.rightPreviewImage,
            binding.topPreviewPicture,
            binding.bottomPreviewPicture
        )
        binding.gridGuideline.layoutParams.height = imageHeight.toInt()
    }

    private fun initImageAlpha(alpha: Float, vararg view: ImageView) {
        view.forEach {
            it.alpha = alpha
        }
    }

    private fun initVisibility(visibility: Int, vararg view: View) {
        view.forEach {
            it.visibility = visibility
        }
    }

    // Memory and disk caches are skipped, so a file rewritten under the same Uri loads afresh. The
    // image is turned by rotateRotationAngle through RotateTransformation.
    private fun initPreview(photoPath: Uri?, previewImage: ImageView, rotateRotationAngle: Float = 0f) {
        if (photoPath.toString().isNotEmpty()) {
            previewImage.visibility = View.VISIBLE
            Glide.with(this@PhotoCameraActivity)
                .load(photoPath)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(RotateTransformation(rotateRotationAngle))
                .into(previewImage)
        } else {
            previewImage.visibility = View.GONE
        }
    }

    // Locked in onResume and unlocked in onPause, using the portraitOnly strategy.
    private val lockOrientationHelper = LockOrientationHelper().apply {
        setApplyOrientationStrategy(LockOrientationHelper.ApplyStrategy.portraitOnly())
    }

    // Re-lays the preview images whenever the device turns to another quarter
    private val orientationEventListener by lazy {
        object : OrientationEventListener(this) {
            /**
             * Starts null, so the first known reading always re-lays the overlays.
             */
            private var currentRotation: Rotation? = null

            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) return
                // For example, a reading of 90° falls in 45..134 and gives ROTATION_270. Unlike
                // ActivityOrientationListener, this listener leaves the capture target rotation
                // unchanged.
                val rotation = when (orientation) {
                    in 45..134 -> Rotation.ROTATION_270
                    in 135..224 -> Rotation.ROTATION_180
                    in 225..314 -> Rotation.ROTATION_90
                    else -> Rotation.ROTATION_0
                }
                if (rotation == currentRotation) return
                currentRotation = rotation
                when (rotation) {
                    Rotation.ROTATION_0 -> initImageRotate0()
                    Rotation.ROTATION_90 -> initImageRotation90()
                    Rotation.ROTATION_180 -> initImageRotate180()
                    Rotation.ROTATION_270 -> initImageRotation270()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        lockOrientationHelper.lockOrientation(this)

        if (model.photoAnalysisEnable) {
            sensorHelper.registerListener()
        }

        // Paired with disable in onPause, so readings arrive only while the activity is resumed.
        orientationEventListener.enable()
    }

    override fun onPause() {
        lockOrientationHelper.unlockOrientation(this)

        super.onPause()

        if (model.photoAnalysisEnable) {
            sensorHelper.unregisterListener()
        }

        orientationEventListener.disable()
    }

    // On denial the activity still finishes with RESULT_OK, but the intent carries no photo
    // extras.
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                viewFinder.post { startCamera() }
            } else {
                Toast.makeText(
                    this,
                    "Permissions not granted by the user.",
                    Toast.LENGTH_SHORT
                ).show()
                this.setResult(Activity.RESULT_OK, Intent())
                finish()
            }
        }
    }

    // Posted so that viewFinder.display is available; bindCameraUseCases reads its rotation.
    private fun startCamera() {
        viewFinder.post {

            // Keep track of the display in which this view is attached
            displayId = viewFinder.display.displayId

            // Build UI controls and bind all camera use cases
            updateCameraUi()

            bindCameraUseCases()
        }
    }

    /** Removes a stale camera UI and sets up the capture button. */
    private fun updateCameraUi() {
        // Remove previous UI if any
        container.findViewById<ConstraintLayout>(R.id.container)?.let {
            container.removeView(it)
        }

        // Listener for button used to capture photo
        binding.captureButton.setOnClickListener { _ ->
            if (model.photoAnalysisEnable.not() ||
                (::anglesView.isInitialized && anglesView.isGoodAngles)
            ) {
                runClickAnimation()

                imageCapture?.let { capture ->
                    val (nameFile, outputFileOptions) = prepareOutputOptions()
                    if (outputFileOptions != null && nameFile != null) {
                        binding.captureButton.isEnabled = false
                        backPressedEnabled = false
                        takePicture(capture, outputFileOptions, nameFile)
                    }
                }
            }
        }
    }

    // Flashes the frame background from black to transparent over ObjectAnimator's default
    // duration.
    private fun runClickAnimation() {
        val colorFrom = Color.BLACK
        val colorTo = Color.TRANSPARENT
        val colorAnimation: ObjectAnimator = ObjectAnimator.ofObject(
            binding.frame,
            "backgroundColor", ArgbEvaluator(),
            colorFrom,
            colorTo
        )
        colorAnimation.start()
    }

    // Consuming KEYCODE_BACK here keeps Back from leaving while a capture is in flight.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && !backPressedEnabled) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    // Writes the photo through the MediaStore output options. Both callbacks arrive on
    // cameraExecutor, not on the main thread.
    private fun takePicture(
        imageCapture: ImageCapture,
        options: ImageCapture.OutputFileOptions,
        nameFile: String
    ) {
        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(
            options,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    // The button is a view, so it must be changed on the UI thread.
                    runOnUiThread {
                        binding.captureButton.isEnabled = true
                    }
                    backPressedEnabled = true
                    Log.e("cameraX", "Photo capture failed: ${exc.message}", exc)
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    val savedUri = output.savedUri
                    val uri = savedUri ?: return
                    Log.d("cameraX", "Photo capture succeeded: $uri")
                    Log.d("cameraX", "Photo capture succeeded: ${uri.path} + $uri")
                    // Grants read and write access on the new Uri to this app's own package before
                    // the Uri is passed on.
                    grantUriPermission(
                        packageName,
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )

                    // Called on the cameraExecutor thread.
                    this@PhotoCameraActivity.onImageSaved(uri, nameFile)
                }
            }
        )
    }

    // Stores the Uri and name in the view model so they are still at hand when the crop activity
    // returns. A quality below 100 is first passed to FileCompressor.
    private fun onImageSaved(photoFile: Uri, nameFile: String) {
        viewModel.mPhotoUri = photoFile
        viewModel.mPhotoName = nameFile

        if (model.imageQuality < 100) {
            FileCompressor().compress(
                photoFile,
                model.imageQuality
            )
        }

        // This user preference chooses between the crop screen, answered in onActivityResult, and
        // saving straight away.
        if (UserPrefs.getObj().VIEWING_PHOTOS_BEFORE_SAVING.get() as Boolean) {
            val intent = Intent(this@PhotoCameraActivity, ImageCropActivity::class.java).apply {
                putExtra("photo_result", viewModel.mPhotoUri)
                putExtra("PHOTO_NAME", viewModel.mPhotoName)
            }
            startActivityForResult(intent, CROP_IMAGE_CODE)
        } else {
            sendCheckQuality()
        }
    }

    // Saves through saveHelper with the preview position and jpg extension, sets the result and
    // finishes. It then asks IrAppHelper to check the saved file, which is null when there is no
    // helper. mPhotoUri must be set, or the !! throws.
    private fun sendCheckQuality() {
        val sdCardFile = saveHelper?.saveFileData(
            viewModel.mPhotoName,
            viewModel.mPhotoUri,
            model.preview.position.toAndroidPair(),
            "jpg"
        )

        setResultIntent(
            PhotoResult(
                Pair(model.preview.position.first, model.preview.position.second),
                viewModel.mPhotoUri!!
            )
        )
        finish()
        IrAppHelper.checkImageQuality(this, sdCardFile)
    }

    // Returns (base name, options), or (base name, null) when no display name could be made. From
    // Android Q the image goes under Pictures plus a yyyyMMdd folder via RELATIVE_PATH. Before Q
    // an absolute DATA path is used, and mkdir creates only the last folder.
    private fun prepareOutputOptions(): Pair<String?, OutputFileOptions?> {
        val fileName = saveHelper?.getFileName()
        val nameFile = saveHelper?.getFileName(fileName, "", "jpg")
        return if (nameFile != null) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, nameFile)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/*")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(
                        MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/" + SimpleDateFormat(
                            "yyyyMMdd",
                            Locale.getDefault(Locale.Category.FORMAT)
                        ).format(
                            Date()
                        )
                    )
                } else {
                    val path: String = Environment.getExternalStorageDirectory().path + "/" +
                            Environment.DIRECTORY_PICTURES + "/" + SimpleDateFormat(
                        "yyyyMMdd",
                        Locale.getDefault()
                    ).format(Date())
                    File(path).mkdir()
                    put(MediaStore.Images.Media.DATA, "$path/$nameFile")
                }
            }
            val outputOptions: OutputFileOptions = OutputFileOptions.Builder(
                contentResolver,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            ).build()
            return Pair(fileName, outputOptions)
        } else {
            Pair(fileName, null)
        }
    }

    // The display rotation is read on the calling thread; the provider listener runs on the main
    // executor.
    private fun bindCameraUseCases() {
        val rotation = viewFinder.display.rotation

        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(
            {
                // CameraProvider
                val cameraProvider = cameraProviderFuture.get()

                // Preview
                initPreview(rotation)

                // ImageCapture
                initImageCapture(rotation)

                // Must unbind the use-cases before rebinding them
                cameraProvider.unbindAll()

                try {
                    // A variable number of use-cases can be passed here -
                    // camera provides access to CameraControl & CameraInfo
                    camera = cameraProvider.bindToLifecycle(
                        this, cameraSelector, preview, imageCapture
                    )
                    // Gestures are attached only after a successful bind, because they need
                    // camera. If binding throws, camera stays unset and no gesture listeners
                    // exist.
                    setGestureListeners()
                    // Attach the viewfinder's surface provider to preview use case
                    preview?.setSurfaceProvider(viewFinder.surfaceProvider)
                } catch (exc: Exception) {
                    Log.e("CameraX", "Use case binding failed", exc)
                }
            },
            ContextCompat.getMainExecutor(this)
        )
    }

    // A zero configured width means no fixed output size, so the ratio closest to the measured
    // viewfinder is requested. Otherwise the exact configured size is used. initPreview makes the
    // same choice, so preview and photo match.
    private fun initImageCapture(rotation: Int) {
        imageCapture = if (CameraConfig.getOutputPhotoSize().width == 0) {
            ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)

                // We request aspect ratio but no resolution to match preview config, but letting
                // CameraX optimize for whatever specific resolution best fits our use cases
                .setTargetAspectRatio(aspectRatio(viewFinderWidth, viewFinderHeight))

                // Set initial target rotation, we will have to call this again if rotation changes
                // during the lifecycle of this use case
                .setTargetRotation(rotation)
                .build()
        } else {
            ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setTargetResolution(calculateTargetResolution())
                // Set initial target rotation, we will have to call this again if rotation changes
                // during the lifecycle of this use case
                .setTargetRotation(rotation)
                .build()
        }
    }

    private fun initPreview(rotation: Int) {
        preview =
            if (CameraConfig.getOutputPhotoSize().width == 0) {
                Preview.Builder()
                    // We request aspect ratio but no resolution
                    .setTargetAspectRatio(aspectRatio(viewFinderWidth, viewFinderHeight))
                    // Set initial target rotation
                    .setTargetRotation(rotation)
                    .build()
            } else {
                Preview.Builder()
                    .setTargetResolution(calculateTargetResolution())
                    // Set initial target rotation
                    .setTargetRotation(rotation)
                    .build()
            }
    }

    // Swaps the configured size into portrait order; for example, 4000x3000 becomes 3000x4000.
    private fun calculateTargetResolution(): Size {
        val outputPhotoSize = CameraConfig.getOutputPhotoSize()
        return Size(outputPhotoSize.height, outputPhotoSize.width)
    }

    /** Picks the CameraX aspect ratio (4:3 or 16:9) closest to the given dimensions. */
    private fun aspectRatio(width: Int, height: Int): Int {
        // For example, 1080x2340 gives 2.17, which is 0.39 from 16:9 against 0.83 from 4:3, so
        // 16:9 wins. An exact tie picks 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    // Checked against baseContext. True only when every entry in REQUIRED_PERMISSIONS is granted.
    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(
            baseContext, it
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onBackPressed() {
        super.onBackPressed()
        this.setResult(Activity.RESULT_CANCELED)
    }

    // Order matters: initBundle sets model, which initMainUIComponents and initAccelerometer read.
    // The layout listener removes itself, so sizing and the permission request happen exactly
    // once, after viewFinder is measured.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhotoCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initBundle()
        initMainUIComponents()
        initAccelerometer()

        // Created per activity instance and used for the capture and focus callbacks.
        cameraExecutor = Executors.newSingleThreadExecutor()

        viewFinder.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewFinder.viewTreeObserver.removeOnGlobalLayoutListener(this)
                initCameraUI()
                requestPermissionsAndStartCamera()
            }
        })
    }

    // RESULT_OK takes the crop screen's photo. RESULT_CANCELED re-enables capture and rebinds the
    // camera. Other codes are ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                imageCropResult(data)
            }
            Activity.RESULT_CANCELED -> {
                binding.captureButton.isEnabled = true
                backPressedEnabled = true
                viewFinder.post {
                    startCamera()
                }
            }
        }
    }

    // Replaces the Uri and name saved at capture with the ones the crop screen returned.
    private fun imageCropResult(data: Intent?) {
        viewModel.mPhotoUri = data?.getParcelableExtra("photo_result")
        viewModel.mPhotoName = data?.getStringExtra("PHOTO_NAME")
        sendCheckQuality()
    }

    // A cancelled Timer cannot be scheduled again, so scheduleTimer replaces it with a new one
    // each time.
    private var timer: Timer = Timer()

    // Centres the ring on the tap point. When exposure is adjustable, the bar is set to mid-range:
    // for example, a range of -12..12 gives progress 12. The bar's listener turns that back into
    // index 0 if the value changed.
    private fun showFocusRing(x: Float, y: Float) {
        binding.focusRing.apply {
            this.x = x - this.width / 2f
            this.y = y - this.height / 2f
            visibility = View.VISIBLE

            if (isExposureSupported()) {
                seekBarVisibility(show = true)
                val exposureRange: Range<Int> =
                    camera.cameraInfo.exposureState.exposureCompensationRange
                binding.exposureSeekBar.progress =
                    (exposureRange.upper - exposureRange.lower) / 2
            }
            scheduleTimer()
        }
    }

    private fun isExposureSupported(): Boolean =
        camera.cameraInfo.exposureState.isExposureCompensationSupported

    // Restarts the 4000 ms countdown. The TimerTask runs on the timer's own thread, which is why
    // it goes through runOnUiThread.
    private fun scheduleTimer() {
        timer.cancel()
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread { hideFocusRing() }
            }
        }, PhotoCameraActivity.focusVisibilityDelay)
    }

    private fun hideFocusRing() {
        seekBarVisibility(show = false)
        binding.focusRing.visibility = View.GONE
    }

    // The exposure bar and the zoom container take turns. The exposure bar shows only when asked
    // and supported; the zoom container shows otherwise.
    private fun seekBarVisibility(show: Boolean) {
        binding.zoomContainer.visibility =
            if (isExposureSupported() and show) View.GONE else View.VISIBLE
        binding.exposureSeekBar.visibility =
            if (show and isExposureSupported()) View.VISIBLE else View.GONE
    }

    // Wires pinch zoom, tap focus and horizontal drag for exposure onto viewFinder. It then syncs
    // the exposure bar with the camera's current index.
    private fun setGestureListeners() {
        val cameraControl = camera.cameraControl
        val cameraInfo = camera.cameraInfo

        val mScaleGestureListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                hideFocusRing()
                val currentZoomRatio: Float = cameraInfo.zoomState.value?.zoomRatio ?: 0f
                val delta: Float = detector.scaleFactor
                // Zoom progress is read before the new ratio is applied
                val currentZoomProgress = (cameraInfo.zoomState.value?.linearZoom ?: 0f) * 100
                // The new ratio is the current ratio times the pinch factor; for example, 2.0 ×
                // 1.1 = 2.2.
                cameraControl.setZoomRatio(currentZoomRatio * delta)

                // Update the progress bar
                binding.zoomSeekBar.progress = currentZoomProgress.toInt()
                return true
            }
        }
        val mScaleGestureDetector = ScaleGestureDetector(this, mScaleGestureListener)

        // Setup tap and drag listener
        val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
            // Counts the steps already applied during the current drag. It is reset on each new
            // touch, so every drag starts from zero.
            var offset = 0

            override fun onDown(e: MotionEvent): Boolean {
                offset = 0
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                focusOnTap(e)
                return true
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                if (e1 != null) {
                    if (binding.exposureSeekBar.visibility == View.VISIBLE) {
                        // Each 10 px of horizontal travel since the drag began is one step, and
                        // only the change since the last call is applied. For example, 35 px
                        // rounds to 4 steps, then 52 px to 5, so the bar moves by 4 and then by 1.
                        val xDiff = (e2.x - e1.x) / expositionChangeSpeed
                        val progressChange = xDiff.roundToInt() - offset
                        binding.exposureSeekBar.progress += progressChange
                        offset = xDiff.roundToInt()
                    }
                }
                return false
            }
        }
        val mGestureDetector = GestureDetectorCompat(this, gestureListener)

        // Attach listeners to the root view
        viewFinder.setOnTouchListener { _, event ->
            mGestureDetector.onTouchEvent(event)
            mScaleGestureDetector.onTouchEvent(event)
            true
        }

        binding.zoomSeekBar.setOnSeekBarChangeListener(this)
        // The bar runs from 0 to upper minus lower. For example, a range of -2..2 with index 0
        // gives max 4 and progress 2.
        val exposureRange: Range<Int> = cameraInfo.exposureState.exposureCompensationRange
        binding.exposureSeekBar.progress = cameraInfo.exposureState.exposureCompensationIndex -
                exposureRange.lower
        binding.exposureSeekBar.max = exposureRange.upper - exposureRange.lower
        binding.exposureSeekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                // Adds the lower bound to turn progress back into an index. fromUser isn't
                // checked, so programmatic changes also set exposure, and every change restarts
                // the hide timer.
                override fun onProgressChanged(
                    seekBar: SeekBar, progress: Int, fromUser: Boolean
                ) {
                    scheduleTimer()
                    cameraControl.setExposureCompensationIndex(
                        progress + cameraInfo.exposureState.exposureCompensationRange.lower
                    )
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    scheduleTimer()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    scheduleTimer()
                }
            })
    }

    // The metering point is built from view coordinates. When metering finishes, the exposure bar
    // is re-read on the UI thread.
    private fun focusOnTap(event: MotionEvent) {
        val factory = viewFinder.meteringPointFactory
        val point = factory.createPoint(event.x, event.y)

        val action = FocusMeteringAction.Builder(point).build()

        val future = camera.cameraControl.startFocusAndMetering(action)

        // show focus ring under tap point
        showFocusRing(event.x, event.y)
        future.addListener(
            {
                runOnUiThread { setExpositionProgress() }
            },
            cameraExecutor
        )
    }

    private fun setExpositionProgress() {
        binding.exposureSeekBar.progress =
            camera.cameraInfo.exposureState.exposureCompensationIndex -
                    camera.cameraInfo.exposureState.exposureCompensationRange.lower
    }

    /**
     * Assumes the zoom bar runs 0..100; progress 50 gives linear zoom 0.5. Only the user's own
     * moves of the bar zoom the camera: a pinch sets the bar to follow the zoom, and must not zoom
     * back to the value it shows.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // set camera zoom value
        if (fromUser) camera.cameraControl?.setLinearZoom(progress / 100f)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // do nothing
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // do nothing
    }

    // launchWhenResumed defers the view work until the activity is resumed. previews are ordered
    // left, right, top, bottom, and here each is shown on its own side without rotation.
    fun initImageRotate0() = lifecycleScope.launchWhenResumed {
        initPreview(model.preview.previews[0] as Uri?, binding.leftPreviewImage, Rotation.ROTATION_0.rotation)
        initPreview(model.preview.previews[1] as Uri?, binding.rightPreviewImage, Rotation.ROTATION_0.rotation)
        initPreview(model.preview.previews[2] as Uri?, binding.topPreviewPicture, Rotation.ROTATION_0.rotation)
        initPreview(model.preview.previews[3] as Uri?, binding.bottomPreviewPicture, Rotation.ROTATION_0.rotation)
        initViewPercentage(Rotation.ROTATION_0)
    }

    // For 90°, previews 0 and 1 go to top and bottom, and 2 and 3 go to right and left, each
    // turned 90°.
    fun initImageRotation90() = lifecycleScope.launchWhenResumed {
        initPreview(model.preview.previews[1] as Uri?, binding.bottomPreviewPicture, Rotation.ROTATION_90.rotation)
        initPreview(model.preview.previews[0] as Uri?, binding.topPreviewPicture, Rotation.ROTATION_90.rotation)
        initPreview(model.preview.previews[2] as Uri?, binding.rightPreviewImage, Rotation.ROTATION_90.rotation)
        initPreview(model.preview.previews[3] as Uri?, binding.leftPreviewImage, Rotation.ROTATION_90.rotation)
        initViewPercentage(Rotation.ROTATION_90)
    }

    // For 180°, left and right swap and top and bottom swap, each turned 180°.
    fun initImageRotate180() = lifecycleScope.launchWhenResumed {
        initPreview(model.preview.previews[0] as Uri?, binding.rightPreviewImage, Rotation.ROTATION_180.rotation)
        initPreview(model.preview.previews[1] as Uri?, binding.leftPreviewImage, Rotation.ROTATION_180.rotation)
        initPreview(model.preview.previews[2] as Uri?, binding.bottomPreviewPicture, Rotation.ROTATION_180.rotation)
        initPreview(model.preview.previews[3] as Uri?, binding.topPreviewPicture, Rotation.ROTATION_180.rotation)
        initViewPercentage(Rotation.ROTATION_180)
    }

    // For 270°, previews 0 and 1 go to bottom and top, and 2 and 3 go to left and right, each
    // turned 270°.
    fun initImageRotation270() = lifecycleScope.launchWhenResumed {
        initPreview(model.preview.previews[0] as Uri?, binding.bottomPreviewPicture, Rotation.ROTATION_270.rotation)
        initPreview(model.preview.previews[1] as Uri?, binding.topPreviewPicture, Rotation.ROTATION_270.rotation)
        initPreview(model.preview.previews[2] as Uri?, binding.leftPreviewImage, Rotation.ROTATION_270.rotation)
        initPreview(model.preview.previews[3] as Uri?, binding.rightPreviewImage, Rotation.ROTATION_270.rotation)
        initViewPercentage(Rotation.ROTATION_270)
    }

    // Sets the four guidelines from percentages reordered for the rotation.
    private fun initViewPercentage(rotation: Rotation) {
        val result = model.percentage.convertToRotation(rotation)

        val photoHeight = viewFinderHeight.toFloat()
        val cropHeightPreview = (viewFinderHeight - photoHeight) / 2
        val outputPhotoSize = CameraConfig.getOutputPhotoSize()
        val offset = if (outputPhotoSize.width == 0 && outputPhotoSize.height  == 0) 0f else cropHeightPreview / viewFinderHeight

        binding.guidelineStart.setGuidelinePercent(result[0])
        binding.guidelineEnd.setGuidelinePercent(1 - result[1])
        binding.guidelineTop.setGuidelinePercent(
            verticalPreviewCalculation(result[2], offset, photoHeight)
        )
        binding.guidelineBottom.setGuidelinePercent(
            1 - verticalPreviewCalculation(result[3], offset, photoHeight)
        )
    }

    // Needs at least four elements. With [a, b, c, d] in start, end, top, bottom order, 90° gives
    // [c, d, a, b], 180° gives [b, a, d, c] and 270° gives [d, c, b, a].
    private fun List<Float>.convertToRotation(rotation: Rotation): ArrayList<Float> {
        val result: ArrayList<Float> = ArrayList()
        result.add(
            0,
            when (rotation) {
                Rotation.ROTATION_0 -> this[0]
                Rotation.ROTATION_90 -> this[2]
                Rotation.ROTATION_180 -> this[1]
                Rotation.ROTATION_270 -> this[3]
            }
        )

        result.add(
            1,
            when (rotation) {
                Rotation.ROTATION_0 -> this[1]
                Rotation.ROTATION_90 -> this[3]
                Rotation.ROTATION_180 -> this[0]
                Rotation.ROTATION_270 -> this[2]
            }
        )

        result.add(
            2,
            when (rotation) {
                Rotation.ROTATION_0 -> this[2]
                Rotation.ROTATION_90 -> this[0]
                Rotation.ROTATION_180 -> this[3]
                Rotation.ROTATION_270 -> this[1]
            }
        )

        result.add(
            3,
            when (rotation) {
                Rotation.ROTATION_0 -> this[3]
                Rotation.ROTATION_90 -> this[1]
                Rotation.ROTATION_180 -> this[2]
                Rotation.ROTATION_270 -> this[0]
            }
        )
        return result

    }

    companion object {
        /**
         * Milliseconds the focus ring and exposure bar stay visible after the last interaction.
         */
        const val focusVisibilityDelay = 4000L
        /**
         * Pixels of horizontal drag per exposure-compensation step.
         */
        const val expositionChangeSpeed = 10
    }
}
