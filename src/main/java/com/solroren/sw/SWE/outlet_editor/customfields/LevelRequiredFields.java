package com.solroren.sw.SWE.outlet_editor.customfields;

/**
 * Ranks a custom field as optional, recommended or required, as levels 0, 1 and 2 that providers
 * report.
 */
public enum LevelRequiredFields {
    notRequiredField(0),
    recommendedField(1),
    requiredField(2);

    private int requiredLevel;

    LevelRequiredFields(int level) {
        requiredLevel = level;
    }

    public int getLevel() {
        return requiredLevel;
    }
}
