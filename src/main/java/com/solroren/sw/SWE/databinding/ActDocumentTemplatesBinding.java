/*
 * View binding for the act_document_templates layout: a FrameLayout root with one add floating
 * action button. inflate builds the tree and calls bind. bind finds the button by id, pairs it
 * with the root in an immutable holder, and throws NullPointerException naming the id if the
 * button is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

public final class ActDocumentTemplatesBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;

    @NonNull public final AddFloatingActionButton actDocumentTemplatesAdd;

    /**
     * Private; bind constructs it only after the button lookup succeeds.
     */
    private ActDocumentTemplatesBinding(@NonNull FrameLayout rootView,
                                        @NonNull AddFloatingActionButton actDocumentTemplatesAdd) {
        this.rootView = rootView;
        this.actDocumentTemplatesAdd = actDocumentTemplatesAdd;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActDocumentTemplatesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActDocumentTemplatesBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching returns the layout root; the optional addView below does the
        // attaching, and it requires a non-null parent.
        View root = inflater.inflate(R.layout.act_document_templates, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActDocumentTemplatesBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // With a single lookup, any failure here always reports the add button's id.
        missingId: {
            id = R.id.act_document_templates_add;
            AddFloatingActionButton actDocumentTemplatesAdd = ViewBindings.findChildViewById(rootView, id);
            if (actDocumentTemplatesAdd == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a FrameLayout.
            return new ActDocumentTemplatesBinding((FrameLayout) rootView, actDocumentTemplatesAdd);
        }
        // The error message uses the full name, "com.solroren.sw.SWE:id/act_document_templates_add".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
