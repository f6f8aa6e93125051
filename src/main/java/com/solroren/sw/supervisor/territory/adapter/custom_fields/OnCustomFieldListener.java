/*
 * Callbacks a custom field widget sends when its values change, on apply and on clear.
 */
package com.solroren.sw.supervisor.territory.adapter.custom_fields;

import com.solroren.sw.supervisor.territory.model.CustomField;

public interface OnCustomFieldListener {
    void onValuesChanged(CustomField customField);
    void onApplyClick(CustomField customField);
    void onClearClick(CustomField customField);
}
