/*
 * Maps each content category to a fixed integer code and back. The codes have gaps (21 to 25 and
 * 29 are skipped), so reverse lookup goes through a sparse map. That map is filled once when the
 * enum class initializes, and fromInt turns any unknown code into Undefined.
 */
package com.solroren.sw.module.content;

import android.util.SparseArray;

public enum ContentTypes {
    Empty(-2),

    Undefined(-1),

    Products(0),

    Information(1),

    PosContracts(2),

    WarehouseOrder(3),

    MerchStandards(4),

    FacingPlaces(5),

    GeneralFacingPlaces(6),

    Presentation(7),

    CdbContent(8),

    MdbContent(9),

    OutletTaskContent(10),

    OutletTaskCompletionContent(11),

    Equipment(12),

    ApplicationOutletCreate(13),

    ApplicationOutletEdit(14),

    ApplicationOutletDeActivation(15),

    OutletImages(16),

    VisitStart(17),

    VisitEnd(18),

    FacingPlacesStart(19),

    FacingPlacesEnd(20),

    EventVisit(26),

    WarehouseInventorization(27),

    PromoContent(28),

    ImageRecognition(30),

    QuestionnairePhotoReport(31),

    OutletCreateEditRequest(32),

    ContragentCreateEditRequest(33),

    PosInstallRequest(34),

    PosDeinstallRequest(35),

    PosMovementRequest(36),

    PosRepairRequest(37),

    PosInstallRequestExecution(38),

    PosDeinstallRequestExecution(39),

    PosMovementRequestExecution(40),

    PosRepairRequestExecution(41),

    PosInstallRequestExecConfirm(42),

    PosDeinstallRequestExecConfirm(43),

    PosMovementRequestExecConfirm(44),

    PosRepairRequestExecConfirm(45),

    PersonalTaskContent(46),

    PersonalTaskCompletionContent(47);

    private final int value;
    private static final SparseArray<ContentTypes> intToMap = new SparseArray<>();
    ContentTypes(int value) {
        this.value = value;
    }

    static {
        // The map is filled here rather than in the constructor because an enum constructor may
        // not touch non-constant static fields. By the time this block runs, every constant
        // already exists.
        for (ContentTypes s : ContentTypes.values()) {
            intToMap.put(s.value, s);
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * Example: fromInt(28) gives PromoContent, while fromInt(25) finds no entry and gives
     * Undefined, so the result is never null.
     */
    public static ContentTypes fromInt(int value) {
        ContentTypes result = intToMap.get(value);
        return result == null ? Undefined : result;
    }
}
