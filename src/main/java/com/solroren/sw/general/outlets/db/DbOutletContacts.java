/*
 * Builds and runs SQL against the main database for one outlet's contacts: listing them, adding,
 * editing and removing one, checking for duplicates, and producing the query behind the position
 * picker. Bracketed placeholders are filled by string replace. Add, update and the uniqueness
 * check pass their values as bind parameters. Every read here treats only rows with Status 2 as
 * active, and removal sends a DELETE followed by an UPDATE as one block.
 */
package com.solroren.sw.general.outlets.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.outlets.OutletContactDao;
import com.solroren.dbProviders.mainDb.outlets.OutletContactModel;

import java.util.List;

public class DbOutletContacts {
    /**
     * Joins each contact to its position and returns only the outlet's Status 2 rows. They are
     * sorted by position SortOrder, then newest DLM first within a position, then by name. The
     * outlet id is pasted in as decimal text.
     */
    private static final String SQL_GET_OUTLET_CONTACTS =
        "SELECT c.Contact_ID Contact_ID, "
        + "c.OL_Id OL_Id, "
        + "c.FullName FullName, "
        + "p.PositionName Position, "
        + "c.Position_ID PositionId, "
        + "c.PhoneNumber PhoneNumber, "
        + "c.Email Email, "
        + "p.CanBeDeleted CanBeDeleted, "
        + SyncStatusFlag.qryIsNew("c.SyncStatus") + " IsNew "
        + "FROM tblOutletContacts c, tblOutletContactPositions p "
        + "WHERE c.Ol_id=[outletId] AND c.Status=2"
        + " AND c.Position_ID=p.Position_ID "
        + "ORDER BY p.SortOrder, c.DLM DESC, c.FullName COLLATE LOCALIZED";
        
    /**
     * The bitwise AND tests the single bit 8 of SyncStatus. For example, SyncStatus 9 (binary
     * 1001) matches and the row is removed, while SyncStatus 1 does not match.
     */
    private static final String SQL_DELETE_OUTLET_CONTACT =
        "DELETE FROM tblOutletContacts " +
            "WHERE (SyncStatus&8)=8"
            + " AND Contact_ID='[contactId]'";
    
    /**
     * Matches nothing if the DELETE already removed the row. Otherwise it sets Status 9, which
     * drops the contact from every Status 2 query in this class, and updates SyncStatus through
     * SyncStatusFlag.
     */
    private static final String SQL_DEACTIVATE_OUTLET_CONTACT =
        "UPDATE tblOutletContacts SET Status=9, SyncStatus = "
        + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " WHERE Contact_ID='[contactId]'";

    /**
     * outletId is a long, so only digits and a possible minus sign reach the SQL text.
     */
    public static List<OutletContactModel> getOutletContactList(long outletId) {
        return OutletContactDao.get().getOutletContactList(SQL_GET_OUTLET_CONTACTS.replace("[outletId]", String.valueOf(outletId)));
    }

    /**
     * A null or empty id does nothing.
     */
    public static void deleteOutletContact(String contactId) {
        if (!TextUtils.isEmpty(contactId)) {
            // escape quotes so the id stays inside the SQL string literal
            String escapedId = contactId.replace("'", "''");
            // The DELETE is listed first, so a row it removes is gone before the deactivating
            // UPDATE runs. A row it keeps is marked Status 9 instead of being removed.
            MainDbProvider.execBlock(
                new String[]{ // unsynced new contacts are deleted, the rest are marked as deleted
                    SQL_DELETE_OUTLET_CONTACT.replace("[contactId]", escapedId),
                    SQL_DEACTIVATE_OUTLET_CONTACT.replace("[contactId]", escapedId)
                });
        }
    }

    /**
     * New rows are written active (Status 2) with SyncStatus 9, which has bit 8 set and so matches
     * the delete filter above.
     */
    private static final String SQL_ADD_OUTLET_CONTACT =
        "INSERT INTO tblOutletContacts (Contact_ID, OL_Id, FullName, Position_ID, PhoneNumber, Email, Status, SyncStatus) VALUES (?, ?, ?, ?, ?, ?, "
        + "2"
        + ", "
        + "9"
        + ")";    
    
    /**
     * The bind order must follow the column list: contactId, outletId, fullName, positionId,
     * phoneNumber, email. The id is taken from the model as given; nothing here generates it.
     */
    public static void addOutletContact(OutletContactModel outletContactModel) {
        MainDbProvider.execSQL(
            SQL_ADD_OUTLET_CONTACT,
            outletContactModel.contactId, outletContactModel.outletId, outletContactModel.fullName,
            outletContactModel.positionId, outletContactModel.phoneNumber, outletContactModel.email);
    }

    /**
     * Stamps DLM with the current local Julian day, which moves the edited contact to the top of
     * its position group in the list query.
     */
    private static final String SQL_UPDATE_OUTLET_CONTACT =
        "UPDATE tblOutletContacts SET OL_Id = ?, FullName = ?, Position_ID = ?, PhoneNumber = ?, Email = ?,"
        + "DLM = julianday('now','localtime'),SyncStatus = "
        + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " WHERE Contact_ID = ?";
    
    /**
     * Values follow the SET order, with contactId last for the WHERE clause.
     */
    public static void updateOutletContact(OutletContactModel contactModel) {
        MainDbProvider.execSQL(
            SQL_UPDATE_OUTLET_CONTACT,
            contactModel.outletId, contactModel.fullName, contactModel.positionId,
            contactModel.phoneNumber, contactModel.email, contactModel.contactId);
    }

    /**
     * Any returned row is a duplicate. Name and email compare case-insensitively, and a null phone
     * or email equals an empty one through ifnull. A null Contact_ID is replaced by a fixed
     * literal id so the != test still works for a contact without an id.
     */
    private static final String SQL_GET_CONTACT_BY_MODEL =
        "SELECT 1 FROM tblOutletContacts " +
            "WHERE OL_Id=? AND Status=2 " +
            "AND Contact_ID!=ifnull(?,'{00000000-0000-0000-0000-000000000000}') " +
            "AND upper(FullName)=upper(?) " +
            "AND Position_ID=? " +
            "AND ifnull(PhoneNumber,'')=ifnull(?,'') " +
            "AND ifnull(upper(Email),'')=ifnull(upper(?),'')";

    /**
     * Returns true when no other active contact of the same outlet has the same name, position, phone and
     * email.
     */
    public static boolean isUnique(OutletContactModel outletContactModel) {
        // When editing, the contact's own row is excluded by its id, so saving it unchanged still
        // counts as unique. For example, "ann" versus an existing "ANN" with the same position,
        // and null versus '' phone, is not unique.
        return !MainDbProvider.hasRows(
                SQL_GET_CONTACT_BY_MODEL,
                outletContactModel.outletId,
                outletContactModel.contactId,
                outletContactModel.fullName,
                outletContactModel.positionId,
                outletContactModel.phoneNumber,
                outletContactModel.email);
    }

    /**
     * A blank first row (key -1, sort -1) sorts ahead of all positions. A position is offered when
     * MaxOccurrences is 0, when it is the contact's current position, or when the outlet's active
     * contacts in it are fewer than MaxOccurrences. For example, a limit of 1 with one contact
     * already there hides it unless positionId equals it. ORDER BY 3 sorts by SortOrder.
     */
    private static final String SQL_POSITION_SPINNER_QUERY =
        "SELECT -1 LKey, '' LValue, -1 SortOrder UNION ALL "
        + "SELECT "
        + "p.Position_ID, "
        + "p.PositionName, "
        + "p.SortOrder "
        + "FROM tblOutletContactPositions p "
        + "LEFT JOIN (SELECT Position_ID, count(*) cnt FROM tblOutletContacts WHERE OL_Id=[outletId] "
        + "AND Status=2 GROUP BY Position_ID) c ON c.Position_ID=p.Position_ID "
        + "WHERE p.MaxOccurrences=0 OR p.Position_ID=[positionId] OR p.MaxOccurrences>ifnull(c.cnt,0) ORDER BY 3";

    /**
     * Only returns the SQL text with both ids filled in; the caller runs it.
     */
    public static String getPositionSpinnerQuery(long outletId, int positionId) {
        return SQL_POSITION_SPINNER_QUERY
                .replace("[outletId]", Long.toString(outletId))
                .replace("[positionId]", Integer.toString(positionId));
    }
}
