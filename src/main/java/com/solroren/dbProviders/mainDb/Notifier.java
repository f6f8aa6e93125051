/*
 * Implements an observer registry in which each Notifier keeps Runnable observers as weak keys of
 * a WeakHashMap, so an observer nothing else references can be dropped by the garbage collector
 * without an unobserve call. fireEvent copies the current keys and runs each observer on the
 * calling thread while holding the instance lock. The static helpers apply observe, unobserve or
 * fire to every notifier in an array, in array order, such as the arrays
 * SqlCmd.getNotificationTags returns. The static instances at the end act as shared named
 * channels, each with its own observer set.
 */
package com.solroren.dbProviders.mainDb;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class Notifier {
    /**
     * One shared dummy value for every entry, since the map is used only as a set of keys.
     */
    private static final Object object = new Object();

    /**
     * Keys are held weakly, so a caller must keep its own strong reference to the Runnable, for
     * example in a field. A lambda passed inline with no other reference can be collected before
     * any event fires and then silently never runs.
     */
    private WeakHashMap<Runnable, Object> observers = new WeakHashMap<Runnable, Object>();

    /**
     * Registering the same Runnable again only replaces the dummy value, so it still runs once per
     * fireEvent.
     */
    public synchronized void observe(Runnable observer) {
        observers.put(observer, object);
    }

    /**
     * Removing an observer that was never registered, or was already collected, changes nothing.
     */
    public synchronized void unobserve(Runnable observer) {
        observers.remove(observer);
    }

    public synchronized void fireEvent() {
        // The copy matters because the lock is reentrant: an observer may call observe or
        // unobserve on this same notifier from inside run, which would change the map during
        // iteration and throw ConcurrentModificationException. The copy also holds strong
        // references, so no observer is collected mid-loop.
        Set<Runnable> keys = new LinkedHashSet<>(observers.keySet());
        for (Runnable observer : keys) {
            // Observers run while this notifier's lock is held, so a slow observer delays observe,
            // unobserve and fireEvent on other threads. An exception from one observer skips the
            // rest and propagates to the caller.
            observer.run();
        }
    }

    /**
     * Each notifier locks and fires on its own, so firing the array is not one atomic step across
     * notifiers.
     */
    public static void fireEvents(Notifier[] notifiers) {
        for (Notifier notifier : notifiers) {
            notifier.fireEvent();
        }
    }

    /**
     * Registers the same Runnable on each notifier; removing it takes the matching unobserve call
     * with the same array, or the collector once the caller drops its reference.
     */
    public static void observe(Notifier[] notifiers, Runnable observer) {
        for (Notifier notifier : notifiers) {
            notifier.observe(observer);
        }
    }

    public static void unobserve(Notifier[] notifiers, Runnable observer) {
        for (Notifier notifier : notifiers) {
            notifier.unobserve(observer);
        }
    }

    // region ALL REGISTERED NOTIFIERS
    public static Notifier mainDbConnected = new Notifier();
    public static Notifier mainDbDisconnecting = new Notifier();

    /**
     * Each static notifier below is a separate instance created at class load, and firing one runs
     * only the observers registered on that instance.
     */
    public static Notifier RequiredEvaluationsRefresh = new Notifier();
    public static Notifier tblBuildingPhotos = new Notifier();
    public static Notifier tblBuildings = new Notifier();
    public static Notifier tblConcreteBuildingStages = new Notifier();
    public static Notifier tblConcreteBuildingStages_E = new Notifier();
    public static Notifier tblContent = new Notifier();
    public static Notifier tblContent_E = new Notifier();
    public static Notifier tblContentByEntity = new Notifier();
    public static Notifier tblContentByEntity_E = new Notifier();
    public static Notifier tblContentFiles = new Notifier();
    public static Notifier tblContentFiles_E = new Notifier();
    public static Notifier tblContentFilesByPhotoType = new Notifier();
    public static Notifier tblContentFilesByPhotoType_E = new Notifier();
    public static Notifier tblContentFilesViewed = new Notifier();
    public static Notifier tblContentFilesViewed_E = new Notifier();
    public static Notifier tblFileManagerItems = new Notifier();
    public static Notifier tblLocalPOSOperations = new Notifier();
    public static Notifier tblLocalPOSOperations_E = new Notifier();
    public static Notifier tblMSCommonResult_E = new Notifier();
    public static Notifier tblMSObjectResult_E = new Notifier();
    public static Notifier tblMSPhotos_E = new Notifier();
    public static Notifier tblOrganizationEmployees = new Notifier();
    public static Notifier tblOrganizationEmployees_E = new Notifier();
    public static Notifier tblOrganizationEmployeesPhotos = new Notifier();
    public static Notifier tblOrganizationNeeds = new Notifier();
    public static Notifier tblOrganizations = new Notifier();
    public static Notifier tblOutletBonuses = new Notifier();
    public static Notifier tblOutletBonuses_E = new Notifier();
    public static Notifier tblOutletCardH = new Notifier();
    public static Notifier tblOutletCardScanCode_E = new Notifier();
    public static Notifier tblOutletDistribution = new Notifier();
    public static Notifier tblOutletFacing = new Notifier();
    public static Notifier tblOutletOrderD = new Notifier();
    public static Notifier tblOutletOrderH = new Notifier();
    public static Notifier tblOutletOrderHTmpl = new Notifier();
    public static Notifier tblOutletPOS = new Notifier();
    public static Notifier tblOutletPOS_E = new Notifier();
    public static Notifier tblOutletPosM = new Notifier();
    public static Notifier tblOutletPosM_E = new Notifier();
    public static Notifier tblOutletRecommendData = new Notifier();
    public static Notifier tblOutletRecommendData_E = new Notifier();
    public static Notifier tblOutletRoutes = new Notifier();
    public static Notifier tblOutletRoutes_E = new Notifier();
    public static Notifier tblOutlets = new Notifier();
    public static Notifier tblOutlets_E = new Notifier();
    public static Notifier tblOutletTaskTemplates_EE = new Notifier();
    public static Notifier tblPOS_E = new Notifier();
    public static Notifier tblPOSInventoryItems_E = new Notifier();
    public static Notifier tblPOSRepairs = new Notifier();
    public static Notifier tblPOSRepairs_E = new Notifier();
    public static Notifier tblPOSRepairsBreakagesLinks = new Notifier();
    public static Notifier tblPOSRepairsBreakagesLinks_E = new Notifier();
    public static Notifier tblPreOrderD_E = new Notifier();
    public static Notifier tblProductExpirationDate = new Notifier();
    public static Notifier tblProductNeeds = new Notifier();
    public static Notifier tblProducts = new Notifier();
    public static Notifier tblProductStocks = new Notifier();
    public static Notifier tblProjects = new Notifier();
    public static Notifier tblPromotionPeriodsData = new Notifier();
    public static Notifier tblPROutletContracts_E = new Notifier();
    public static Notifier tblSessionOutletPOSM_E = new Notifier();
    public static Notifier tblTasks_E = new Notifier();
    public static Notifier tblTasksByDestination_E = new Notifier();
    public static Notifier tblTasksCompletion_E = new Notifier();
    public static Notifier tblVisitEmployees = new Notifier();
    public static Notifier tblVisits = new Notifier();

    public static Notifier tblOutletOrderDTmpl = new Notifier();
    public static Notifier tmpPartialPaymentDetails = new Notifier();

    public static Notifier VISIT_COORD = new Notifier();
    public static Notifier OUTLET_COORD = new Notifier();

    public static Notifier vwContentFilesViewed = new Notifier();

    // endregion
}
