/*
 * Binds the frg_product_filter_level_settings layout and exposes its three SwitchCompat toggles
 * for category, group and type as typed fields. inflate creates the view tree and hands it to
 * bind, which looks the toggles up one by one. All three must be found before the constructor
 * runs, so a built instance never holds a null toggle. On the first failed lookup bind stops,
 * throws with that toggle's id and searches no further toggles.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgProductFilterLevelSettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SwitchCompat frgProductFilterLevelSettingsCategoryCheckBox;

    @NonNull
    public final SwitchCompat frgProductFilterLevelSettingsGroupCheckBox;

    @NonNull
    public final SwitchCompat frgProductFilterLevelSettingsTypeCheckBox;

    private FrgProductFilterLevelSettingsBinding(@NonNull LinearLayout rootView,
            @NonNull SwitchCompat frgProductFilterLevelSettingsCategoryCheckBox,
            @NonNull SwitchCompat frgProductFilterLevelSettingsGroupCheckBox,
            @NonNull SwitchCompat frgProductFilterLevelSettingsTypeCheckBox) {
        this.rootView = rootView;
        this.frgProductFilterLevelSettingsCategoryCheckBox = frgProductFilterLevelSettingsCategoryCheckBox;
        this.frgProductFilterLevelSettingsGroupCheckBox = frgProductFilterLevelSettingsGroupCheckBox;
        this.frgProductFilterLevelSettingsTypeCheckBox = frgProductFilterLevelSettingsTypeCheckBox;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrgProductFilterLevelSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrgProductFilterLevelSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here; the manual addView keeps the binding's root as the
        // inflated view. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.frg_product_filter_level_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrgProductFilterLevelSettingsBinding bind(@NonNull View rootView) {
        // Leaving the block means a required view was not found; id holds its resource id.
        int id;
        missingId: {
            // Lookups run in declaration order: category, then group, then type. id is reassigned
            // before each one so that on a miss it names the first toggle not found; for example,
            // if group is absent, the error names the group id even when type is absent too.
            id = R.id.frg_product_filter_level_settings_category_check_box;
            // The generic result of findChildViewById is cast to SwitchCompat at this assignment,
            // so a view of another class under this id throws ClassCastException instead of
            // breaking out of the block.
            SwitchCompat frgProductFilterLevelSettingsCategoryCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (frgProductFilterLevelSettingsCategoryCheckBox == null) {
                break missingId;
            }

            id = R.id.frg_product_filter_level_settings_group_check_box;
            SwitchCompat frgProductFilterLevelSettingsGroupCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (frgProductFilterLevelSettingsGroupCheckBox == null) {
                break missingId;
            }

            id = R.id.frg_product_filter_level_settings_type_check_box;
            SwitchCompat frgProductFilterLevelSettingsTypeCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (frgProductFilterLevelSettingsTypeCheckBox == null) {
                break missingId;
            }

            return new FrgProductFilterLevelSettingsBinding((LinearLayout) rootView,
                    frgProductFilterLevelSettingsCategoryCheckBox, frgProductFilterLevelSettingsGroupCheckBox,
                    frgProductFilterLevelSettingsTypeCheckBox);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
