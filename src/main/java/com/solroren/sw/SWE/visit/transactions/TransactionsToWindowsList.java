/*
 * Turns a visit flow for an outlet into the ordered list of window ids to show. The private
 * constructor does all the work in a fixed order. It seeds window 301 for flows other than
 * ordering edit and view, then builds the flow's transaction list and expands it with additional
 * transactions. It keeps those that TransactionAvailabilityChecker accepts, appends each one's
 * window ids, and finally reorders them by each transaction's custom window order. getWindowsList
 * is the only entry point and hands back the list the new instance built.
 */
package com.solroren.sw.SWE.visit.transactions;

import com.solroren.sw.SWE.biz.outlet.Outlet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransactionsToWindowsList {

    private final List<Integer> mWindowsList = new ArrayList<Integer>();

    private TransactionsToWindowsList(final long outletGlobalId, eTransactions visitFlowType, long oLCardStatusID, boolean isNewVisit) {
        // Runs first so that, when seeded, 301 precedes every transaction window.
        addCustomWindowsHead(visitFlowType);

        List<eTransactions> trans = getAvailableTransactions(outletGlobalId, visitFlowType, oLCardStatusID, isNewVisit);

        initStartWindowsList(trans);
    }

    private void initStartWindowsList(List<eTransactions> trans) {

        // Windows are appended in transaction order and each id is added once; an id shared by two
        // transactions stays where the first put it. Example: [10,11] then [11,12] give [10,11,12]
        // after any seeded head.
        for (eTransactions transItem : trans) {
            List<Integer> windowsID = transItem.getTransactionWindowsID();

            for (Integer id : windowsID) {
                if (!mWindowsList.contains(id)) {
                    mWindowsList.add(id);
                }
            }
        }

        // Sorting comes after all windows are in place, because each custom order keeps only ids
        // already in the list.
        windowsCustomSort(trans);
    }

    /**
     * Replaces each transaction's windows with its custom order, keeping only ids already in the
     * list. Example: list [301,10,11,20], windows [10,11], custom [11,10,20]: 20 is removed, the
     * insert index is 1, and the result is [301,11,10,20]. The insert index is the place of the
     * earliest of the transaction's windows still in the list, or the end if none is left.
     */
    private void windowsCustomSort(List<eTransactions> trans) {
        for (eTransactions transItem : trans) {
            List<Integer> windowsID = transItem.getTransactionWindowsID();
            // A copy, so the retainAll below trims only this local list.
            List<Integer> customWindowsSort = new ArrayList<Integer>(transItem.getWindowsCustomSort());
            // A transaction with no windows or no custom order leaves the list untouched.
            if (windowsID.size() > 0 && customWindowsSort.size() > 0) {

                customWindowsSort.retainAll(mWindowsList);

                List<Integer> windowsToRemove = new ArrayList<Integer>(customWindowsSort);
                windowsToRemove.removeAll(windowsID);

                // Custom-order ids belonging to other transactions are pulled out before the
                // insert index is searched, so the search and reinsertion see the list without
                // them.
                mWindowsList.removeAll(windowsToRemove);

                int insertIndex = -1;
                for (int i = 0; i < mWindowsList.size() && insertIndex < 0; i++) {
                    if (windowsID.contains(mWindowsList.get(i))) {
                        insertIndex = i;
                    }
                }

                // Every id before insertIndex lies outside windowsID, so removing these ids
                // afterwards leaves insertIndex on the slot the first of them held.
                mWindowsList.removeAll(windowsID);
                if (insertIndex < 0) {
                    insertIndex = mWindowsList.size();
                }
                mWindowsList.addAll(insertIndex, customWindowsSort);
            }
        }
    }

    /**
     * Builds the list of available transactions based on the passed parameters
     */
    private List<eTransactions> getAvailableTransactions(final long outletGlobalId, eTransactions visitFlowType, long oLCardStatusID, boolean isNewVisit) {

        final List<eTransactions> rawTransactionList = getVisitTransactionList(outletGlobalId, visitFlowType);
        final List<eTransactions> resultTransList = new ArrayList<eTransactions>(rawTransactionList.size());
        // Availability is checked on the expanded list, so additional transactions are filtered
        // too.
        for (eTransactions transaction : addAdditionalCustomTransactions(rawTransactionList, outletGlobalId)) {
            //here check transaction availability for ready list
            if (TransactionAvailabilityChecker.checkTransaction(
                    outletGlobalId, visitFlowType, transaction, oLCardStatusID, isNewVisit)) {
                resultTransList.add(transaction);
                // Transactions are compared by id; when ordering is added after pre-order,
                // pre-order is moved to the end so it follows ordering. Example: [ePreOrder,
                // eOrdering] becomes [eOrdering, ePreOrder].
                if (transaction.getId() == eTransactions.eOrdering.getId() && resultTransList.contains(eTransactions.ePreOrder)) {
                    resultTransList.remove(eTransactions.ePreOrder);
                    resultTransList.add(eTransactions.ePreOrder);
                }
            }
        }
        return resultTransList;
    }

    /**
     * Adds additional transactions to the main list of transactions
     */
    private List<eTransactions> addAdditionalCustomTransactions(List<eTransactions> trans, long outletGlobalId) {
        // Only additional transactions that also appear in the outlet's raw list are kept.
        final List<eTransactions> rawTransaction = Outlet.getOutlet(outletGlobalId).getRawTransactionList();

        final List<eTransactions> transactionsCustomSort = new ArrayList<eTransactions>(trans.size());

        for (eTransactions transItem : trans) {
            List<eTransactions> tSortList = transItem.getAdditionalCustomTransactions();
            // An item with a non-empty additional list is replaced by that list; the item itself
            // stays only if the list names it.
            if (tSortList != null && !tSortList.isEmpty()) {
                final Iterator<eTransactions> it = tSortList.iterator();
                while (it.hasNext()) {
                    final eTransactions transItemSorted = it.next();
                    if (!rawTransaction.contains(transItemSorted)) {
                        it.remove();
                    }
                }

                // Removing before appending moves the group to the end, so a transaction named by
                // several items ends up at its last position.
                transactionsCustomSort.removeAll(tSortList);
                transactionsCustomSort.addAll(tSortList);
            } else if (!transactionsCustomSort.contains(transItem)) {
                transactionsCustomSort.add(transItem);
            }
        }

        return transactionsCustomSort;
    }

    private List<eTransactions> getVisitTransactionList(final long outletGlobalID, eTransactions visitFlowType) {
        final List<eTransactions> rawTransaction = Outlet.getOutlet(outletGlobalID).getRawTransactionList();
        final List<eTransactions> visitTransactionList;

        // For eVisit the outlet's raw list is used and then gets eAltClassific at its front; any
        // other flow becomes a one-item list of itself.
        if (visitFlowType == eTransactions.eVisit) {
            visitTransactionList = rawTransaction;
        } else {
            visitTransactionList = new ArrayList<eTransactions>();
            visitTransactionList.add(visitFlowType);
        }

        addCustomTransactions(visitFlowType, visitTransactionList);
        return visitTransactionList;
    }

    private void addCustomTransactions(eTransactions visitFlowType, List<eTransactions> visitTransactionList) {
        addCustomTransactionsHead(visitFlowType, visitTransactionList);
        addCustomTransactionsTail(visitFlowType, visitTransactionList);
    }

    private void addCustomTransactionsHead(eTransactions visitFlowType, List<eTransactions> visitTransactionList) {
        if (visitFlowType == eTransactions.eVisit) {
            visitTransactionList.add(0, eTransactions.eAltClassific);
        }
    }

    private void addCustomTransactionsTail(eTransactions visitFlowType, List<eTransactions> visitTransactionList) {
        // The two ordering flows and eVisit get no questionnaire; any other single flow, e.g.
        // ePOS, becomes [ePOS, eQuestionnaire].
        if (visitFlowType != eTransactions.eVisit
                && visitFlowType != eTransactions.eOrderingEdit && visitFlowType != eTransactions.eOrderingView) {
            visitTransactionList.add(eTransactions.eQuestionnaire);
        }
    }

    private void addCustomWindowsHead(eTransactions visitFlowType) {
        if (visitFlowType != eTransactions.eOrderingEdit && visitFlowType != eTransactions.eOrderingView) {
            mWindowsList.add(Integer.valueOf(301));//head on start
        }
    }

    /**
     * Main access point
     *
     * @param outletGlobalId - current outlet
     * @param visitFlowType  - transaction type
     * @param oLCardStatusID - outlet card status
     * @param isNewVisit     - whether the visit is new
     * @return list of window ids
     */
    public static List<Integer> getWindowsList(final long outletGlobalId, eTransactions visitFlowType, long oLCardStatusID, boolean isNewVisit) {
        // Each call builds a new instance, so every caller gets its own list.
        return new TransactionsToWindowsList(outletGlobalId, visitFlowType, oLCardStatusID, isNewVisit).mWindowsList;
    }
}
