package com.solroren.sw.SWE.visit.job_logic;

public class JobLogicConstants {
    /** Code of the virtual outlet used for JobLogic visits */
    public static final String VIRTUAL_OL_CODE = "91919191";
    /**
     * The virtual questionnaire is recognised by a document external code equal to the virtual
     * outlet code, so changing one changes both.
     */
    public static final String DOCUMENT_EXTERNAL_CODE_VIRTUAL = VIRTUAL_OL_CODE;
    /**
     * Only documents with one of these external codes get bar names filled at an ordinary outlet.
     */
    public static final String[] DOCUMENT_EXTERNAL_CODES = { "OverBar", "PhytonRepl" };
    /**
     * Section external code that marks the bar items in those documents.
     */
    public static final String DOCUMENT_SECTION_EXTERNAL_CODE = "888888";

    /*
        External codes of the virtual questionnaire items that are filled from the JL_* URI parameters.
        DOCUMENT_ITEM_JL_BAR_NAMES holds one item per bar name passed in JL_BAR_NAMES.
     */
    public static final String DOCUMENT_ITEM_JL_SITE_NAME = "30";
    public static final String DOCUMENT_ITEM_JL_SITE_ADDRESS = "40";
    public static final String DOCUMENT_ITEM_JL_SITE_OUID = "50";
    public static final String DOCUMENT_ITEM_JL_SITE_POSTCODE = "60";
    public static final String DOCUMENT_ITEM_JL_USER_NAME = "70";
    /**
     * Index i here receives bar name i from JL_BAR_NAMES. Names beyond the fifth are dropped.
     */
    public static final String[] DOCUMENT_ITEM_JL_BAR_NAMES = { "80", "90", "100", "110", "120" };

    /**
     * Query parameter names read from the launch URI. Bar names are separated by ';'.
     */
    public static final String JL_BAR_NAMES = "JL_BAR_NAMES";
    public static final String JL_SITE_OUID = "JL_SITE_OUID";
    public static final String JL_SITE_NAME = "JL_SITE_NAME";
    public static final String JL_SITE_ADDRESS = "JL_SITE_ADDRESS";
    public static final String JL_SITE_POSTCODE = "JL_SITE_POSTCODE";
    public static final String JL_USER_NAME = "JL_USER_NAME";

    public static final String JL_JOB_NUMBER = "JL_JOB_NUMBER";
    public static final String JL_JOB_DESCRIPTION = "JL_JOB_DESCRIPTION";
}
