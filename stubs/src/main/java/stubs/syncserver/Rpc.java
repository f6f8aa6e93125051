// Stand-in for the company's sync server: the RPC methods the client calls (default/rpcExec), done on the server's own database.
package stubs.syncserver;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request is int32 shard id, the method's name, then its arguments by position (strings as
 * LEB128 length and bytes). A reply is an SQLite file with one table named after the method; a
 * method the server does not know gets no reply.
 */
final class Rpc {
    private final ServerDb db;
    private final File dir;

    Rpc(ServerDb db, File dir) {
        this.db = db;
        this.dir = dir;
    }

    /** The reply file for the request of the session's user, or null when there is nothing to answer. */
    File exec(String user, byte[] request) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
        readInt(in); // shard id
        String name = SyncServer.readString(in);
        File reply = new File(dir, "rpc/" + UUID.randomUUID() + "." + name + ".db");
        reply.getParentFile().mkdirs();
        try (Connection c = db.open()) {
            c.setAutoCommit(false);
            ServerDb.attach(c, reply, "r");
            switch (name) {
                case "checkOutletCountForQueueSync":
                    checkOutletCount(c, user, readInt(in), SyncServer.readString(in), SyncServer.readString(in));
                    break;
                case "getUserCounters":
                    userCounters(c, user);
                    break;
                case "getVisitCounter":
                    visitCounter(c, user, Long.parseLong(SyncServer.readString(in)));
                    break;
                case "syncPersonalTasks":
                    personalTasks(c, user, SyncServer.readString(in));
                    break;
                case "tikkurilaRefreshData":
                    visitUpload(c, user, SyncServer.readString(in));
                    break;
                case "sendTaxNumbersInfo":
                    taxNumbersInfo(c, SyncServer.readString(in));
                    break;
                case "getTaxNumbersForOrders":
                    taxNumbers(c, SyncServer.readString(in));
                    break;
                case "uploadTraxSession":
                    traxUpload(c, user, SyncServer.readString(in));
                    break;
                case "dnloadTraxResults":
                    traxResults(c, SyncServer.readString(in));
                    break;
                case "setupFirebaseToken":
                    firebaseToken(c, user, SyncServer.readString(in), "setupFirebaseToken");
                    break;
                case "uploadImageRecognitionData":
                    irUpload(c, SyncServer.readString(in));
                    break;
                case "setImageRecognitionStatus":
                    irStatus(c, name, SyncServer.readString(in), null);
                    break;
                case "deactivateImageRecognitionResults":
                    irStatus(c, name, SyncServer.readString(in), 10);
                    break;
                case "downloadImageRecognitionResults":
                    irResults(c, name, SyncServer.readString(in), false);
                    break;
                case "getImageRecognitionReasons":
                    irResults(c, name, SyncServer.readString(in), true);
                    break;
                case "uploadVisibleSections":
                    irSections(c, SyncServer.readString(in));
                    break;
                default:
                    c.rollback();
                    return null;
            }
            c.commit();
            c.setAutoCommit(true);
            try (Statement st = c.createStatement()) {
                st.executeUpdate("detach database r");
            }
        }
        return reply;
    }

    // ---- the outlet-set limitation ----

    /** Subject types: the list of subjects (id, name, level, parent) and the outlets each subject holds. */
    private static final Map<Integer, String[]> SUBJECTS = new LinkedHashMap<>();

    static {
        SUBJECTS.put(0, new String[]{"SELECT OLGroup_Id id, OLGroup_Name name, 1 depth, NULL lvl, NULL parent FROM tblOutletGroups WHERE ifnull(Status, 0)<>9",
                "SELECT o.OL_Id FROM tblOutlets o JOIN tblOutletSubTypes s ON s.OLSubType_Id=o.OLSubType_Id JOIN tblOutletTypes t ON t.OlType_Id=s.OlType_Id WHERE t.OLGroup_Id=?"});
        SUBJECTS.put(1, new String[]{"SELECT OlType_Id id, OLType_Name name, 1 depth, NULL lvl, NULL parent FROM tblOutletTypes WHERE ifnull(Status, 0)<>9",
                "SELECT o.OL_Id FROM tblOutlets o JOIN tblOutletSubTypes s ON s.OLSubType_Id=o.OLSubType_Id WHERE s.OlType_Id=?"});
        SUBJECTS.put(2, new String[]{"SELECT OLSubType_Id id, OLSubTypeName name, 1 depth, NULL lvl, NULL parent FROM tblOutletSubTypes WHERE ifnull(Status, 0)<>9",
                "SELECT OL_Id FROM tblOutlets WHERE OLSubType_Id=?"});
        SUBJECTS.put(3, new String[]{"SELECT Proximity_Id id, ProximityName name, 1 depth, NULL lvl, NULL parent FROM tblProximityFactors WHERE ifnull(Status, 0)<>9",
                "SELECT OL_Id FROM tblOutlets WHERE Proximity=?"});
        SUBJECTS.put(4, new String[]{"SELECT OAType_id id, OAType_name name, 1 depth, NULL lvl, NULL parent FROM tblOutletAltTypes",
                "SELECT Ol_id FROM tblOutletAltClassificationLinks WHERE OAType_id=? AND ifnull(Status, 0)<>9"});
        SUBJECTS.put(8, new String[]{"SELECT ActivityType id, ActivityTypeName name, 1 depth, NULL lvl, NULL parent FROM tblActivityTypes",
                "SELECT OL_Id FROM tblOutlets WHERE AT_ID=?"});
        SUBJECTS.put(9, new String[]{"SELECT Network_Id id, Network_Name name, 1 depth, NULL lvl, NULL parent FROM tblNetworks WHERE ifnull(Status, 0)<>9",
                "SELECT OL_Id FROM tblOutlets WHERE Network_Id=?"});
        SUBJECTS.put(10, new String[]{"SELECT Format_id id, FormatName name, 1 depth, NULL lvl, NULL parent FROM tblFormats WHERE ifnull(Status, 0)<>9",
                "SELECT OL_Id FROM tblOutlets WHERE ExternalFormat_ID=?"});
        // trees: the subject is a node; its outlets are those of the node and every node under it
        SUBJECTS.put(15, new String[]{"WITH RECURSIVE t(id, oldId, name, depth, lvl, parent) AS ("
                + "SELECT GeographyId, GeographyOldId, GeographyName, 1, Level, NULL FROM tblGeography WHERE ifnull(Status, 0)<>9 AND (ParentId IS NULL OR ParentId NOT IN (SELECT GeographyOldId FROM tblGeography)) "
                + "UNION ALL SELECT g.GeographyId, g.GeographyOldId, g.GeographyName, t.depth+1, g.Level, t.id FROM tblGeography g JOIN t ON g.ParentId=t.oldId WHERE ifnull(g.Status, 0)<>9) "
                + "SELECT id, name, depth, lvl, parent FROM t",
                "WITH RECURSIVE n(oldId, id) AS (SELECT GeographyOldId, GeographyId FROM tblGeography WHERE GeographyId=? "
                        + "UNION ALL SELECT g.GeographyOldId, g.GeographyId FROM tblGeography g JOIN n ON g.ParentId=n.oldId) "
                        + "SELECT o.OL_Id FROM tblOutlets o JOIN n ON n.id=o.GeographyId"});
        SUBJECTS.put(17, new String[]{"WITH RECURSIVE t(id, oldId, name, depth, lvl, parent) AS ("
                + "SELECT OrgStructureID, OrgStructureOldId, Name, 1, Level, NULL FROM tblOrganizationalStructure WHERE ifnull(Status, 0)<>9 AND (ParentId IS NULL OR ParentId NOT IN (SELECT OrgStructureOldId FROM tblOrganizationalStructure WHERE OrgStructureOldId IS NOT NULL)) "
                + "UNION ALL SELECT s.OrgStructureID, s.OrgStructureOldId, s.Name, t.depth+1, s.Level, t.id FROM tblOrganizationalStructure s JOIN t ON s.ParentId=t.oldId WHERE ifnull(s.Status, 0)<>9) "
                + "SELECT id, name, depth, lvl, parent FROM t",
                "WITH RECURSIVE n(oldId, id) AS (SELECT OrgStructureOldId, OrgStructureID FROM tblOrganizationalStructure WHERE OrgStructureID=? "
                        + "UNION ALL SELECT s.OrgStructureOldId, s.OrgStructureID FROM tblOrganizationalStructure s JOIN n ON s.ParentId=n.oldId) "
                        + "SELECT o.OL_Id FROM tblOutlets o JOIN n ON n.id=o.OrgstructureId"});
    }

    /**
     * requestType 0/1 opens the screen (the user's stored subjects come back checked), 2 follows a
     * change. filter "type=id,id;type=id;" is the checked set, which becomes the user's stored set
     * ("255=0;": nothing assigned; empty: the set is unchanged); newTypes "type,,;" asks for the
     * subject lists of more types. The reply lists the subjects (msgType = type) and a msgType -1
     * row whose subjName is "outlets in the set,outlets allowed" (preference 396).
     */
    private void checkOutletCount(Connection c, String user, int requestType, String filter, String newTypes) throws SQLException {
        exec(c, "CREATE TABLE IF NOT EXISTS srvOutletFilters(MobileModuleUserID TEXT, subjType INT, subjId TEXT)");
        exec(c, "CREATE TABLE IF NOT EXISTS srvOutletSets(MobileModuleUserID TEXT, OL_Id INT)");
        exec(c, "CREATE TABLE r.checkOutletCountForQueueSync(msgType INT, subjId TEXT, subjLevel INT, realLevel INT, parentId TEXT, isChecked INT, subjName TEXT)");
        if (!filter.isEmpty()) {
            exec(c, "DELETE FROM srvOutletFilters WHERE MobileModuleUserID=?", user);
            for (String group : filter.split(";")) {
                if (group.isEmpty())
                    continue;
                String[] kv = group.split("=", 2);
                for (String id : kv[1].split(","))
                    exec(c, "INSERT INTO srvOutletFilters VALUES(?, ?, ?)", user, Integer.parseInt(kv[0]), id);
            }
        }
        List<Integer> types = new ArrayList<>();
        if (requestType < 2)
            for (String t : ServerDb.strings(c, "SELECT DISTINCT subjType FROM srvOutletFilters WHERE MobileModuleUserID=? AND subjType IN (SELECT value FROM json_each(?))",
                    user, SUBJECTS.keySet().toString()))
                types.add(Integer.parseInt(t));
        for (String t : newTypes.split(";"))
            if (!t.isEmpty() && !types.contains(Integer.parseInt(t.split(",")[0])))
                types.add(Integer.parseInt(t.split(",")[0]));
        for (int type : types) {
            String[] q = SUBJECTS.get(type);
            int before = count(c, "SELECT count(*) FROM r.checkOutletCountForQueueSync");
            if (q != null)
                exec(c, "INSERT INTO r.checkOutletCountForQueueSync SELECT ?, s.id, s.depth, s.lvl, s.parent, "
                        + "EXISTS(SELECT 1 FROM srvOutletFilters f WHERE f.MobileModuleUserID=? AND f.subjType=? AND f.subjId=s.id), s.name "
                        + "FROM (" + q[0] + ") s",
                        type, user, type);
            if (count(c, "SELECT count(*) FROM r.checkOutletCountForQueueSync") == before) // nothing of this type to choose from
                exec(c, "INSERT INTO r.checkOutletCountForQueueSync VALUES(?, '<empty_list_marker>', 1, NULL, NULL, 0, '')", type);
        }
        // the set: outlets that meet every type of the filter (any of the type's subjects, a map area)
        exec(c, "DELETE FROM srvOutletSets WHERE MobileModuleUserID=?", user);
        exec(c, "INSERT INTO srvOutletSets SELECT ?, OL_Id FROM tblOutlets WHERE ifnull(Status, 0)<>9", user);
        for (String type : ServerDb.strings(c, "SELECT DISTINCT subjType FROM srvOutletFilters WHERE MobileModuleUserID=?", user)) {
            exec(c, "CREATE TEMP TABLE IF NOT EXISTS srvMatch(OL_Id INT)");
            exec(c, "DELETE FROM srvMatch");
            for (String id : ServerDb.strings(c, "SELECT subjId FROM srvOutletFilters WHERE MobileModuleUserID=? AND subjType=?", user, type))
                for (String ol : outlets(c, Integer.parseInt(type), id))
                    exec(c, "INSERT INTO srvMatch VALUES(?)", Long.parseLong(ol));
            exec(c, "DELETE FROM srvOutletSets WHERE MobileModuleUserID=? AND OL_Id NOT IN (SELECT OL_Id FROM srvMatch)", user);
        }
        String allowed = one(c, "SELECT PrefValue FROM tblPreferences WHERE Pref_Id=396");
        exec(c, "INSERT INTO r.checkOutletCountForQueueSync VALUES(-1, '', NULL, NULL, NULL, 0, ?)",
                count(c, "SELECT count(*) FROM srvOutletSets WHERE MobileModuleUserID=?", user) + ","
                        + (allowed != null ? allowed : count(c, "SELECT count(*) FROM tblOutlets WHERE ifnull(Status, 0)<>9")));
    }

    /** The outlets a subject holds; map areas (1001 circle "lat lon metres", 1002 rectangle "lat lon lat lon") by the outlets' coordinates. */
    private static List<String> outlets(Connection c, int type, String id) throws SQLException {
        if (type == 1001 || type == 1002) {
            String[] v = id.trim().split("\\s+");
            double a = Double.parseDouble(v[0]), b = Double.parseDouble(v[1]), r = Double.parseDouble(v[2]);
            List<String> in = new ArrayList<>();
            try (PreparedStatement ps = c.prepareStatement("SELECT OL_Id, Latitude, Longitude FROM tblOutletCoordinates");
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    double lat = rs.getDouble(2), lon = rs.getDouble(3);
                    boolean inside = type == 1001 ? metres(a, b, lat, lon) <= r
                            : lat >= Math.min(a, r) && lat <= Math.max(a, r) && lon >= Math.min(b, Double.parseDouble(v[3])) && lon <= Math.max(b, Double.parseDouble(v[3]));
                    if (inside)
                        in.add(rs.getString(1));
                }
            }
            return in;
        }
        String[] q = SUBJECTS.get(type);
        return q == null ? new ArrayList<>() : ServerDb.strings(c, q[1], id);
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---- counters ----

    private static void userCounters(Connection c, String user) throws SQLException {
        exec(c, "CREATE TABLE r.getUserCounters AS SELECT OLCardMinValue, OLCardCurrentValue, OLCardMaxValue, OrderNoMinValue, "
                + "OrderNoCurrentValue, OrderNoMaxValue, OutletMinValue, OutletCurrentValue, OutletMaxValue, "
                + "WOrderRequestMinValue, WOrderRequestCurrentValue, WOrderRequestMaxValue FROM tblMobileModuleUser WHERE MobileModuleUserID=?", user);
    }

    /** The user's count of cancelled visits: the server keeps the highest it was sent and answers with it. */
    private static void visitCounter(Connection c, String user, long sent) throws SQLException {
        exec(c, "CREATE TABLE IF NOT EXISTS srvVisitCounters(MobileModuleUserID TEXT PRIMARY KEY, Counter INT)");
        exec(c, "INSERT INTO srvVisitCounters VALUES(?, ?) ON CONFLICT(MobileModuleUserID) DO UPDATE SET Counter=max(Counter, excluded.Counter)", user, sent);
        exec(c, "CREATE TABLE r.getVisitCounter AS SELECT Counter OLCardCurrentValue FROM srvVisitCounters WHERE MobileModuleUserID=?", user);
    }

    // ---- personal tasks' fast sync ----

    /**
     * Keeps the tasks, completions, content and the device's FCM token the request carries, then
     * answers with the user's tasks (RecordType 1, with their completions), their content (2) and
     * files (3), the FCM tokens of the other people on those tasks (4) and a status row (0).
     */
    private static void personalTasks(Connection c, String user, String xml) throws SQLException {
        String org = one(c, "SELECT OrgStructureID FROM tblMobileModuleUser WHERE MobileModuleUserID=?", user);
        for (Map<String, String> t : elements(section(xml, "task"), "<t>", "</t>")) {
            store(c, "tblPersonalTasks", t);
            exec(c, "UPDATE tblPersonalTasks SET CreatorName=(SELECT Name FROM tblOrganizationalStructure WHERE OrgStructureID=CreatorId), "
                    + "CreatorLevel=(SELECT Level FROM tblOrganizationalStructure WHERE OrgStructureID=CreatorId) WHERE PersonalTaskId=?", t.get("PersonalTaskId"));
        }
        for (Map<String, String> tc : elements(section(xml, "taskCompletion"), "<tc>", "</tc>"))
            store(c, "tblPersonalTaskCompletion", tc);
        storeContent(c, section(xml, "content"));
        Matcher token = Pattern.compile("<firebaseToken>(.*?)</firebaseToken>").matcher(xml);
        if (token.find()) {
            exec(c, "DELETE FROM tblPersonalTaskFcmTokens WHERE OrgStructureID=?", org);
            exec(c, "INSERT INTO tblPersonalTaskFcmTokens(OrgStructureID, DeviceFcmToken) VALUES(?, ?)", org, token.group(1));
        }
        exec(c, "CREATE TEMP TABLE IF NOT EXISTS srvTasks(PersonalTaskId TEXT)");
        exec(c, "DELETE FROM srvTasks");
        exec(c, "INSERT INTO srvTasks SELECT PersonalTaskId FROM tblPersonalTasks WHERE OrgStructureID=? OR CreatorId=?", org, org);
        exec(c, "CREATE TABLE r.syncPersonalTasks(RecordType INT, ErrorMessage TEXT, PersonalTaskId TEXT, TaskType_ID INT, TaskName TEXT, "
                + "Description TEXT, TaskSource INT, CreatorId TEXT, CreatorName TEXT, CreatorLevel INT, OrgStructureID TEXT, CreationDate REAL, "
                + "StartDate REAL, EndDate REAL, IsRequired INT, IsRepeated INT, InstantNotificationEnabled INT, ConfirmationRequired INT, Status INT, "
                + "TaskId TEXT, ExecutionStatus INT, ExecutionDate REAL, ExecutionComment TEXT, ExecutorId TEXT, Confirmed INT, ConfirmationStatus INT, "
                + "ConfirmationDate REAL, ConfirmationComment TEXT, ConfirmatorId TEXT, IsViewed INT, ContentID TEXT, ContentName TEXT, "
                + "EntityTypeId INT, EntityId TEXT, ContentFileID TEXT, ContentFileName TEXT, ContentFileUniqueName TEXT, Hash TEXT, Comment TEXT, "
                + "Dlm REAL, IsMain INT, DeviceFcmToken TEXT)");
        exec(c, "INSERT INTO r.syncPersonalTasks(RecordType) VALUES(0)");
        exec(c, "INSERT INTO r.syncPersonalTasks(RecordType, PersonalTaskId, TaskType_ID, TaskName, Description, TaskSource, CreatorId, CreatorName, "
                + "CreatorLevel, OrgStructureID, CreationDate, StartDate, EndDate, IsRequired, IsRepeated, InstantNotificationEnabled, "
                + "ConfirmationRequired, Status, TaskId, ExecutionStatus, ExecutionDate, ExecutionComment, ExecutorId, Confirmed, "
                + "ConfirmationStatus, ConfirmationDate, ConfirmationComment, ConfirmatorId, IsViewed) "
                + "SELECT 1, t.PersonalTaskId, t.TaskType_ID, t.TaskName, t.Description, t.TaskSource, t.CreatorId, t.CreatorName, t.CreatorLevel, "
                + "t.OrgStructureID, t.CreationDate, t.StartDate, t.EndDate, t.IsRequired, t.IsRepeated, t.InstantNotificationEnabled, "
                + "t.ConfirmationRequired, t.Status, c.TaskId, c.ExecutionStatus, c.ExecutionDate, c.ExecutionComment, c.ExecutorId, c.Confirmed, "
                + "c.ConfirmationStatus, c.ConfirmationDate, c.ConfirmationComment, c.ConfirmatorId, c.IsViewed "
                + "FROM tblPersonalTasks t LEFT JOIN tblPersonalTaskCompletion c ON c.PersonalTaskId=t.PersonalTaskId "
                + "WHERE t.PersonalTaskId IN (SELECT PersonalTaskId FROM srvTasks)");
        String entities = "(SELECT PersonalTaskId FROM srvTasks UNION SELECT TaskId FROM tblPersonalTaskCompletion WHERE PersonalTaskId IN (SELECT PersonalTaskId FROM srvTasks))";
        exec(c, "INSERT INTO r.syncPersonalTasks(RecordType, ContentID, ContentName, Description, Status, EntityTypeId, EntityId) "
                + "SELECT 2, c.ContentID, c.ContentName, c.Description, c.Status, e.EntityTypeId, e.EntityId FROM tblContent c "
                + "JOIN tblContentByEntity e ON e.ContentID=c.ContentID WHERE e.EntityTypeId IN (46, 47) AND e.EntityId IN " + entities);
        exec(c, "INSERT INTO r.syncPersonalTasks(RecordType, ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, Dlm, IsMain) "
                + "SELECT 3, f.ContentFileID, f.ContentID, f.ContentFileName, f.ContentFileUniqueName, f.Hash, f.Status, f.Comment, f.Dlm, f.IsMain "
                + "FROM tblContentFiles f WHERE f.ContentID IN (SELECT ContentID FROM tblContentByEntity WHERE EntityTypeId IN (46, 47) AND EntityId IN " + entities + ")");
        exec(c, "INSERT INTO r.syncPersonalTasks(RecordType, OrgStructureID, DeviceFcmToken) SELECT 4, OrgStructureID, DeviceFcmToken "
                + "FROM tblPersonalTaskFcmTokens WHERE OrgStructureID<>? AND OrgStructureID IN "
                + "(SELECT OrgStructureID FROM tblPersonalTasks WHERE PersonalTaskId IN (SELECT PersonalTaskId FROM srvTasks) "
                + "UNION SELECT CreatorId FROM tblPersonalTasks WHERE PersonalTaskId IN (SELECT PersonalTaskId FROM srvTasks))", org);
    }

    /** Content rows, their links to entities (ids sent without braces, kept in the client's "{GUID}" form) and files. */
    private static void storeContent(Connection c, String content) throws SQLException {
        for (Map<String, String> m : elements(content, "<content>", "</content>")) {
            store(c, "tblContent", m);
            String entity = m.get("EntityId");
            if (entity != null && !entity.startsWith("{") && entity.length() == 36)
                m.put("EntityId", "{" + entity.toUpperCase() + "}");
            store(c, "tblContentByEntity", m);
        }
        for (Map<String, String> m : elements(content, "< file>", "< /file>"))
            store(c, "tblContentFiles", m);
        for (Map<String, String> m : elements(content, "<filePhotoType>", "</filePhotoType>"))
            store(c, "tblContentFilesByPhotoType", m);
    }

    // ---- visit upload ----

    /**
     * Keeps the visit (card, GPS, distribution, facing, questionnaire answers, content, POS) and
     * answers with the user's mobile reports: headers (RecordType 1), rows (2), a status row (0).
     */
    private static void visitUpload(Connection c, String user, String xml) throws SQLException {
        for (Map<String, String> card : elements(xml, "<card>", "</card>")) {
            card.put("Edit", "0");
            store(c, "tblOutletCardH", card);
            String visit = card.get("OlCard_id");
            for (Map<String, String> gps : elements(xml, "<gps>", "</gps>")) {
                gps.put("Edit", "0");
                store(c, "tblOutletCardGPS", gps);
            }
            for (String[] part : new String[][]{{"distribution", "tblOutletDistribution"}, {"facing", "tblOutletFacing"}})
                for (Map<String, String> r : elements(section(xml, part[0]), "<r>", "</r>")) {
                    r.put("OLCard_Id", visit);
                    r.put("Edit", "0");
                    store(c, part[1], r);
                }
        }
        String survey = section(xml, "survey");
        for (String[] part : new String[][]{{"rh", "tblResponsesH"}, {"rs", "tblResponsesSingleD"}, {"rt", "tblResponsesTableD"}})
            for (Map<String, String> r : elements(survey, "<" + part[0] + ">", "</" + part[0] + ">"))
                store(c, part[1], r);
        storeContent(c, section(xml, "content"));
        String pos = section(xml, "pos");
        for (String[] part : new String[][]{{"outletPosM", "tblOutletPOSM"}, {"outletPos", "tblOutletPOS"}, {"pos", "tblPOS"}})
            for (Map<String, String> r : elements(pos, "<" + part[0] + ">", "</" + part[0] + ">"))
                store(c, part[1], r);
        String org = one(c, "SELECT OrgStructureID FROM tblMobileModuleUser WHERE MobileModuleUserID=?", user);
        exec(c, "CREATE TABLE r.tikkurilaRefreshData(RecordType INT, ErrorMessage TEXT, OrgStructureID TEXT, Report_Id INT, Merch_Id INT, Status INT, "
                + "Row_No INT, Bigint1 TEXT, Bigint2 TEXT, Bigint3 TEXT, Bigint4 TEXT, Bigint5 TEXT, Date1 REAL, Date2 REAL, Date3 REAL, Date4 REAL, "
                + "Date5 REAL, Num1 TEXT, Num2 TEXT, Num3 TEXT, Num4 TEXT, Num5 TEXT, Char1 TEXT, Char2 TEXT, Char3 TEXT, Char4 TEXT, Char5 TEXT)");
        exec(c, "INSERT INTO r.tikkurilaRefreshData(RecordType) VALUES(0)");
        exec(c, "INSERT INTO r.tikkurilaRefreshData(RecordType, OrgStructureID, Report_Id, Merch_Id, Status) "
                + "SELECT 1, OrgStructureID, report_id, Merch_id, Status FROM tblMobileReportsH WHERE OrgStructureID=?", org);
        exec(c, "INSERT INTO r.tikkurilaRefreshData(RecordType, OrgStructureID, Report_Id, Merch_Id, Row_No, Bigint1, Bigint2, Bigint3, Bigint4, "
                + "Bigint5, Date1, Date2, Date3, Date4, Date5, Num1, Num2, Num3, Num4, Num5, Char1, Char2, Char3, Char4, Char5) "
                + "SELECT 2, OrgStructureID, Report_id, Merch_Id, Row_No, Bigint1, Bigint2, Bigint3, Bigint4, Bigint5, Date1, Date2, Date3, Date4, "
                + "Date5, Num1, Num2, Num3, Num4, Num5, Char1, Char2, Char3, Char4, Char5 FROM tblMobileReportsD WHERE OrgStructureID=?", org);
    }

    // ---- tax numbers ----

    /**
     * Keeps the visit and its orders and gives each order the server's next tax number (the
     * invoice number the order is registered under); answers with the visit and no error.
     */
    private static void taxNumbersInfo(Connection c, String xml) throws SQLException {
        exec(c, "CREATE TABLE IF NOT EXISTS srvTaxNumbers(OrderNo INT PRIMARY KEY, TAXNumber INT, TAXDate REAL)");
        exec(c, "CREATE TABLE r.sendTaxNumbersInfo(OlCard_id INT, ErrorMessage TEXT)");
        for (Map<String, String> visit : elements(xml, "<visit>", "</visit>")) {
            visit.put("Edit", "0");
            store(c, "tblOutletCardH", visit);
            exec(c, "INSERT INTO r.sendTaxNumbersInfo VALUES(?, NULL)", visit.get("OLCard_Id"));
        }
        String order = section(xml, "order");
        for (Map<String, String> h : elements(order, "<orderh>", "</orderh>")) {
            h.put("Edit", "0");
            store(c, "tblOutletOrderH", h);
            exec(c, "INSERT OR IGNORE INTO srvTaxNumbers SELECT ?, ifnull(max(TAXNumber), 0) + 1, julianday('now') FROM srvTaxNumbers", h.get("OrderNo"));
        }
        for (Map<String, String> d : elements(order, "<orderd>", "</orderd>")) {
            d.put("Edit", "0");
            store(c, "tblOutletOrderD", d);
        }
    }

    /** The tax numbers given to the orders asked for ("<orders><orderNo>n</orderNo>...</orders>"). */
    private static void taxNumbers(Connection c, String xml) throws SQLException {
        exec(c, "CREATE TABLE IF NOT EXISTS srvTaxNumbers(OrderNo INT PRIMARY KEY, TAXNumber INT, TAXDate REAL)");
        exec(c, "CREATE TABLE r.getTaxNumbersForOrders(OrderNo INT, TAXNumber TEXT, TAXDate REAL, Status INT)");
        for (String orderNo : values(xml, "orderNo"))
            exec(c, "INSERT INTO r.getTaxNumbersForOrders SELECT OrderNo, TAXNumber, TAXDate, 2 FROM srvTaxNumbers WHERE OrderNo=?", orderNo);
    }

    // ---- shelf recognition sessions (Trax) ----

    /** Keeps the sessions (and the visits they were taken in) and a device token; answers each session with no error. */
    private static void traxUpload(Connection c, String user, String xml) throws SQLException {
        exec(c, "CREATE TABLE r.uploadTraxSession(SessionId TEXT, Message TEXT)");
        for (Map<String, String> session : elements(xml, "<session>", "</session>")) {
            exec(c, "DELETE FROM tblTraxSessions WHERE SessionId=?", session.get("SessionId"));
            store(c, "tblTraxSessions", session);
            if (session.containsKey("Ol_id")) {
                Map<String, String> visit = new LinkedHashMap<>(session);
                visit.put("Edit", "0");
                store(c, "tblOutletCardH", visit);
            }
            exec(c, "INSERT INTO r.uploadTraxSession VALUES(?, NULL)", session.get("SessionId"));
        }
        if (xml.contains("<firebaseToken>"))
            firebaseToken(c, user, xml, null);
    }

    /**
     * The recognition results the server holds for the sessions: the facings of the session's
     * visit (RecortType 0) and the answers of the session's questionnaire in that visit (1).
     */
    private static void traxResults(Connection c, String xml) throws SQLException {
        exec(c, "CREATE TABLE r.dnloadTraxResults(SessionId TEXT, RecortType INT, Product_id INT, Price REAL, IsPresent REAL, "
                + "Response_ID TEXT, Document_ID TEXT, Item_ID TEXT, ResponseValue TEXT, ExternalCode TEXT, ResponseValueId TEXT)");
        for (String id : values(xml, "session")) {
            exec(c, "INSERT INTO r.dnloadTraxResults(SessionId, RecortType, Product_id, Price, IsPresent) "
                    + "SELECT s.SessionId, 0, f.Product_Id, f.Price, f.IsPresent FROM tblTraxSessions s JOIN tblOutletFacing f ON f.OLCard_Id=s.OlCard_id WHERE s.SessionId=?", id);
            exec(c, "INSERT INTO r.dnloadTraxResults(SessionId, RecortType, Response_ID, Document_ID, Item_ID, ResponseValue, ExternalCode, ResponseValueId) "
                    + "SELECT s.SessionId, 1, h.Response_ID, h.Document_ID, d.Item_ID, d.ResponseValue, d.ExternalCode, d.ResponseValueId "
                    + "FROM tblTraxSessions s JOIN tblQuestionnaireResponse q ON q.Visit_Id=s.OlCard_id JOIN tblResponsesH h ON h.Response_ID=q.Response_Id "
                    + "AND h.Document_ID=s.Document_ID JOIN tblResponsesSingleD d ON d.Response_ID=h.Response_ID WHERE s.SessionId=?", id);
        }
    }

    /** Keeps the device's FCM token for the user's org structure; with a reply table, answers result 1. */
    private static void firebaseToken(Connection c, String user, String xml, String reply) throws SQLException {
        String org = one(c, "SELECT OrgStructureID FROM tblMobileModuleUser WHERE MobileModuleUserID=?", user);
        List<String> token = values(xml, "firebaseToken");
        if (!token.isEmpty()) {
            exec(c, "DELETE FROM tblPersonalTaskFcmTokens WHERE OrgStructureID=?", org);
            exec(c, "INSERT INTO tblPersonalTaskFcmTokens(OrgStructureID, DeviceFcmToken) VALUES(?, ?)", org, token.get(0));
        }
        if (reply != null)
            exec(c, "CREATE TABLE r.[" + reply + "] AS SELECT ? result", token.isEmpty() ? 0 : 1);
    }

    // ---- image recognition sessions ----

    /** Keeps visits, questionnaire responses, sessions, content and files; answers each session with no error. */
    private static void irUpload(Connection c, String xml) throws SQLException {
        exec(c, "CREATE TABLE r.uploadImageRecognitionData(SessionId TEXT, Message TEXT)");
        for (Map<String, String> visit : elements(section(xml, "visits"), "<visit>", "</visit>")) {
            visit.put("Edit", "0");
            store(c, "tblOutletCardH", visit);
        }
        for (Map<String, String> response : elements(section(xml, "responses"), "<response>", "</response>")) {
            store(c, "tblQuestionnaireResponse", response);
            store(c, "tblResponsesH", response);
        }
        for (Map<String, String> session : elements(section(xml, "sessions"), "<session>", "</session>")) {
            exec(c, "DELETE FROM tblImgRecognitionSessions WHERE SessionId=?", session.get("SessionId"));
            store(c, "tblImgRecognitionSessions", session);
            exec(c, "INSERT INTO r.uploadImageRecognitionData VALUES(?, NULL)", session.get("SessionId"));
        }
        storeContent(c, section(xml, "contents") + section(xml, "files"));
        for (Map<String, String> m : elements(section(xml, "filesMatrix"), "<matrix>", "</matrix>"))
            store(c, "tblContentFilesPuzzleMatrix", m);
        for (Map<String, String> m : elements(section(xml, "filesStitched"), "<stitched>", "</stitched>"))
            store(c, "tblContentFilesStitched", m);
    }

    /** Sets the sessions' process state (sent per session, or the given one); answers each session with no error. */
    private static void irStatus(Connection c, String name, String xml, Integer state) throws SQLException {
        exec(c, "CREATE TABLE r.[" + name + "](SessionId TEXT, Message TEXT)");
        List<String[]> sessions = new ArrayList<>();
        for (Map<String, String> s : elements(xml, "<session>", "</session>"))
            sessions.add(new String[]{s.get("SessionId"), s.get("ProcessStatus")});
        for (String id : values(xml, "session"))
            sessions.add(new String[]{id, null});
        for (String[] s : sessions) {
            exec(c, "UPDATE tblImgRecognitionSessions SET ProcessState=? WHERE SessionId=?", state != null ? state : s[1], s[0]);
            exec(c, "INSERT INTO r.[" + name + "] VALUES(?, NULL)", s[0]);
        }
    }

    /**
     * What the server holds for the sessions: the answers of the session's response (RecordType 1
     * single, 2 table) and the recognition of the session's photos (3); the reasons alone when asked
     * why a session has no result.
     */
    private static void irResults(Connection c, String name, String xml, boolean reasonsOnly) throws SQLException {
        exec(c, "CREATE TABLE r.[" + name + "](SessionId TEXT, RecordType INT, Response_ID TEXT, Item_ID TEXT, Reference_Id TEXT, StepNumber INT, "
                + "ResponseValue TEXT, ExternalCode TEXT, ResponseValueId TEXT, ContentFileId TEXT, ImageId TEXT, Status INT, Reason TEXT)");
        for (String id : values(xml, "session")) {
            if (!reasonsOnly) {
                exec(c, "INSERT INTO r.[" + name + "](SessionId, RecordType, Response_ID, Item_ID, StepNumber, ResponseValue, ExternalCode, ResponseValueId) "
                        + "SELECT s.SessionId, 1, d.Response_ID, d.Item_ID, d.StepNumber, d.ResponseValue, d.ExternalCode, d.ResponseValueId "
                        + "FROM tblImgRecognitionSessions s JOIN tblResponsesSingleD d ON d.Response_ID=s.Response_Id WHERE s.SessionId=?", id);
                exec(c, "INSERT INTO r.[" + name + "](SessionId, RecordType, Response_ID, Item_ID, Reference_Id, StepNumber, ResponseValue, ExternalCode, ResponseValueId) "
                        + "SELECT s.SessionId, 2, d.Response_ID, d.Item_ID, d.Reference_Id, d.StepNumber, d.ResponseValue, d.ExternalCode, d.ResponseValueId "
                        + "FROM tblImgRecognitionSessions s JOIN tblResponsesTableD d ON d.Response_ID=s.Response_Id WHERE s.SessionId=?", id);
            }
            exec(c, "INSERT INTO r.[" + name + "](SessionId, RecordType, ContentFileId, ImageId, Status, Reason) "
                    + "SELECT ?, 3, i.ContentFileId, i.ImageId, i.Status, i.Reason FROM tblContentFileImages i "
                    + "JOIN tblContentFiles f ON f.ContentFileID=i.ContentFileId WHERE f.ContentID=?", id, id);
        }
    }

    /** Keeps which questionnaire sections are visible; answers each response with no error and nothing to recalculate. */
    private static void irSections(Connection c, String xml) throws SQLException {
        exec(c, "CREATE TABLE IF NOT EXISTS srvVisibleSections(Response_Id TEXT, Section_Id TEXT, IsVisible INT, PRIMARY KEY(Response_Id, Section_Id))");
        exec(c, "CREATE TABLE r.uploadVisibleSections(Response_Id TEXT, Message TEXT, needRecalculate INT)");
        for (Map<String, String> s : elements(xml, "<section>", "</section>"))
            exec(c, "REPLACE INTO srvVisibleSections VALUES(?, ?, ?)", s.get("Response_Id"), s.get("Section_Id"), s.get("IsVisible"));
        exec(c, "INSERT INTO r.uploadVisibleSections SELECT DISTINCT Response_Id, NULL, 0 FROM srvVisibleSections WHERE Response_Id IN (SELECT value FROM json_each(?))",
                new com.google.gson.Gson().toJson(values(xml, "Response_Id")));
    }

    // ---- helpers ----

    /** The texts of each <tag>text</tag> that holds no element. */
    private static List<String> values(String xml, String tag) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        while (m.find())
            out.add(m.group(1));
        return out;
    }

    /** The text inside the outermost <tag>...</tag>, or "". */
    private static String section(String xml, String tag) {
        int from = xml.indexOf("<" + tag + ">"), to = xml.lastIndexOf("</" + tag + ">");
        return from < 0 || to < from ? "" : xml.substring(from + tag.length() + 2, to);
    }

    /** The fields (<Name>value</Name>) of each element between open and close. */
    private static List<Map<String, String>> elements(String xml, String open, String close) {
        List<Map<String, String>> out = new ArrayList<>();
        Matcher m = Pattern.compile(Pattern.quote(open) + "(.*?)" + Pattern.quote(close), Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            Map<String, String> fields = new LinkedHashMap<>();
            Matcher f = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(m.group(1));
            while (f.find())
                fields.put(f.group(1), f.group(2));
            if (!fields.isEmpty())
                out.add(fields);
        }
        return out;
    }

    /** Replaces a row by its key with the fields the table has (names matched without case); dates ("yyyy-MM-dd HH:mm:ss") are kept as julian days. */
    private static void store(Connection c, String table, Map<String, String> fields) throws SQLException {
        List<String> cols = new ArrayList<>(), marks = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement("SELECT name, type FROM pragma_table_xinfo(?) WHERE hidden=0")) {
            ps.setString(1, table);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    for (Map.Entry<String, String> e : fields.entrySet())
                        if (e.getKey().equalsIgnoreCase(rs.getString(1))) {
                            cols.add("[" + rs.getString(1) + "]");
                            boolean date = "DATETIME".equalsIgnoreCase(rs.getString(2));
                            marks.add(date ? "julianday(?)" : "?");
                            values.add(e.getValue());
                        }
            }
        }
        if (!cols.isEmpty())
            exec(c, "REPLACE INTO [" + table + "](" + String.join(",", cols) + ") VALUES(" + String.join(",", marks) + ")", values.toArray());
    }

    private static void exec(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
        }
    }

    private static String one(Connection c, String sql, Object... args) throws SQLException {
        List<String> l = ServerDb.strings(c, sql, args);
        return l.isEmpty() ? null : l.get(0);
    }

    private static int count(Connection c, String sql, Object... args) throws SQLException {
        return Integer.parseInt(one(c, sql, args));
    }

    private static int readInt(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
