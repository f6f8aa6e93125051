/*
 * Base for logic classes that work through a CoordinatesService, taking one explicitly or
 * defaulting to the instance from CoordinatesService.getInstance().
 */
package com.solroren.sw.corelib.gps;

public abstract class CoordinatesLogic {
    protected final CoordinatesService mCoordinatesService;

    public CoordinatesLogic(CoordinatesService coordinatesService) {
        mCoordinatesService = coordinatesService;
    }

    public CoordinatesLogic() {
        this(CoordinatesService.getInstance());
    }

    public CoordinatesService getCoordinatesService() {
        return mCoordinatesService;
    }
}
