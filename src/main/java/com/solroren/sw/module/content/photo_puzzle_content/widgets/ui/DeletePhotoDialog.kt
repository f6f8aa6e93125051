/*
 * Delete-confirmation dialog fragment that shows a string-resource message with submit and cancel
 * buttons and calls the listener's onDeletePhoto when submit is pressed. The message and listener
 * are held only as constructor fields, not in fragment arguments. retainInstance keeps this
 * instance across configuration changes, and a copy re-created through the no-arg constructor
 * closes itself in onCreate. Button colors are set once the dialog shows.
 */
package com.solroren.sw.module.content.photo_puzzle_content.widgets.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.solroren.sw.corelib.R

class DeletePhotoDialog(
         val message: Int,
         val listener: InteractionListener?
): DialogFragment(){
    /**
     * The system re-creates a shown dialog through this (a restored process). It has neither the
     * message nor its caller's listener, so onCreate closes such a dialog.
     */
    constructor() : this(0, null)

    companion object{
        // Any InteractionListener works here, including a lambda wrapped through
        // InteractionListener { ... }.
        fun newInstance(message: Int, listener: InteractionListener): DeletePhotoDialog{
            return DeletePhotoDialog(
                    message = message,
                    listener = listener
            )
        }
    }

    interface InteractionListener{
        fun onDeletePhoto()

        companion object{
            // Wraps a plain lambda as a listener
            operator fun invoke(listener: () -> Unit): InteractionListener = object : InteractionListener {
                override fun onDeletePhoto() {
                    listener()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        retainInstance = true  // Retain dialog across configuration changes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! assumes the fragment is attached, which holds while the fragment manager builds
        // the dialog.
        val dialog = AlertDialog.Builder(context!!, R.style._AlertDialogThemeRounded)
                .setMessage(message)
                .setPositiveButton(com.solroren.sw.module.content.R.string.delete_dialog_submit_button) { di, which ->
                    listener?.onDeletePhoto()
                }
                .setNegativeButton(com.solroren.sw.module.content.R.string.delete_dialog_cancel_button) { di, which ->
                    di.dismiss()
                }
                .create()

        // AlertDialog.getButton yields the buttons only after the dialog has been created by
        // showing it, so coloring runs in the show callback.
        dialog.setOnShowListener { onShow(dialog) }
        return dialog
    }

    private fun onShow(dialog: AlertDialog){
        // If the fragment has already detached, the buttons keep their default colors.
        context?.apply {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.alert_dialog_positive_button))
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.alert_dialog_negative_button))
        }
    }
}
