/*
 * Turns accelerometer readings into a rotation code for a CanvasView. prepareAccelerometer must
 * run before registerListener. After that, each event scales x and y to rough degrees and updates
 * an orientation flag with hysteresis. Once the tilt leaves the central ±40 box, the event also
 * picks a rotation code. The code and the raw values then go to the view's two handlers.
 */
package com.solroren.sw.module.content.photo_puzzle_content.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.solroren.sw.module.content.camera.CanvasView

private const val ORIENTATION_HANDLE_MESSAGE = 1
private const val ANGLES_HANDLER_MESSAGE = 2

class SensorHelper(private val anglesView: CanvasView, private val context: Context) :
    SensorEventListener {

    private var mSensorManager: SensorManager? = null
    private var mSensor: Sensor? = null
    /**
     * Holds 0 or 1. Its previous value picks which threshold band applies to the next event, which
     * gives hysteresis.
     */
    private var mOrientation = 0
    /**
     * Holds 0 to 3, set by whichever of isPort, isRotate90Left, isRotate90Right and isRotate180
     * matched last. It stays unchanged when none of them matches.
     */
    private var mImageRotated = 0

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor == null) return
        if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) return
        // Scales the acceleration (m/s^2) to degrees: 90 / 9.8
        val xAngle = event.values[0].toDouble() * 9.183673469387754
        val yAngle = event.values[1].toDouble() * 9.183673469387754
        var angleFormat = 0.0

        // From 0, the flag becomes 1 only past ±70. From 1, it stays 1 while |x| is within 10..90.
        // For example, values[0] of 8.0 gives x≈73.5 and sets 1, 3.0 (≈27.6) keeps 1, and 0.5
        // (≈4.6) returns to 0.
        val isLanding = mOrientation == 0
        if (isLanding && !(xAngle <= 70 && xAngle >= -70)) {
            angleFormat = 1.0
        } else if (!isLanding && (xAngle >= 10 && xAngle <= 90 || xAngle <= -10 && xAngle >= -90)) {
            angleFormat = 1.0
        }
        mOrientation = angleFormat.toInt()
        // Rules are tried in order and the first match wins, on angles truncated toward zero. For
        // example, x=0,y=90 gives 0; x=70,y=10 gives 1; x=-70,y=10 gives 2; x=10,y=-60 gives 3.
        when {
            !isNotRotated(xAngle.toInt(), yAngle.toInt()) ->

                when {
                    isPort(xAngle.toInt(), yAngle.toInt()) -> {
                        mImageRotated = 0
                    }
                    isRotate90Left(xAngle.toInt(), yAngle.toInt()) -> {
                        mImageRotated = 1
                    }
                    isRotate90Right(xAngle.toInt(), yAngle.toInt()) -> {
                        mImageRotated = 2
                    }
                    isRotate180(xAngle.toInt(), yAngle.toInt()) -> {
                        mImageRotated = 3
                    }
                    else -> {
                        //do nothing
                    }
                }
        }
        initHandlers(event)
    }

    private fun initHandlers(event: SensorEvent) {
        // handleMessage is called directly, not sent, so both handlers run synchronously on the
        // thread delivering the sensor event, before onSensorChanged returns.
        anglesView.orientationHandler.handleMessage(
            anglesView.orientationHandler.obtainMessage(
                ORIENTATION_HANDLE_MESSAGE,
                mImageRotated, 0)
        )

        anglesView.anglesHandler.handleMessage(
            anglesView.anglesHandler.obtainMessage(
                ANGLES_HANDLER_MESSAGE,
                event.values
            )
        )
    }

    /**
     * Must run before registerListener. mSensor stays null if the device has no accelerometer.
     */
    fun prepareAccelerometer() {
        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mSensor =
            if (mSensorManager != null) mSensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) else null
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * Returns null and registers nothing when prepareAccelerometer has not run.
     */
    fun registerListener() = mSensorManager?.registerListener(
        this,
        mSensor,
        SensorManager.SENSOR_DELAY_NORMAL
    )

    fun unregisterListener() = mSensorManager?.unregisterListener(this)

    @Suppress("FunctionNavigation")
    private fun isNotRotated(x: Int, y: Int): Boolean {
        return x <= 40 && x >= -40 && y <= 40 && y >= -40
    }

    @Suppress("FunctionNavigation")
    private fun isPort(x: Int, y: Int): Boolean {
        return x <= 60 && x >= -60 && y >= 60
    }

    @Suppress("FunctionNavigation")
    private fun isRotate180(x: Int, y: Int): Boolean {
        return x >= 0 && x <= 60 && y <= 0 && y <= -50
                ||
                x <= 0 && x <= -50 && y <= 0 && y <= -50
    }

    @Suppress("FunctionNavigation")
    private fun isRotate90Left(x: Int, y: Int): Boolean {
        return y in 0..90 && x >= 50 && x in 0..90
    }

    @Suppress("FunctionNavigation")
    private fun isRotate90Right(x: Int, y: Int): Boolean {
        return y in 0..90 && x >= -90 && x <= 0
    }
}
