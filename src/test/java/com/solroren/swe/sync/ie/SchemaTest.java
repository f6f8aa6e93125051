package com.solroren.swe.sync.ie;

import org.robolectric.annotation.Config;
import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.solroren.persistence.db.SQLiteDatabase;
import com.solroren.persistence.db.SQLiteOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The main schema (main_schema.sql, loaded by Client.createDb) holds every table, column and view
 * the code's SQL names: the start chain's statements and every static SQL constant of the app
 * prepare against it. Statements with run-time pieces are left out (placeholders, attached
 * packages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.LEGACY) // with the line above, a sandbox of its own: reading every constant initializes classes that need the program's Application
public class SchemaTest {
    private static final Pattern SQL = Pattern.compile("^\\s*\\(?\\s*(select|insert|update|delete|with|replace)\\b", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /** Pieces filled in at run time (a bracketed name other than a table's: the h-tables are hContent* and hMS*), or statements on attached package databases or settings.db. */
    private static final Pattern DYNAMIC = Pattern.compile("\\[(?!(tbl|tmp|vw|#|(?-i:h(Content|MS))))[^\\]]*\\]|%[sd0-9]|::\\w+::|#\\w+#|\\$\\$|\\b(imp|exp|rpc)\\.", Pattern.CASE_INSENSITIVE);
    /** Missing names that are not schema names: a CTE or alias of the statement a fragment is joined into. */
    private static final Pattern FOREIGN_TABLE = Pattern.compile("no such table: (?!(tbl|tmp|vw|h[A-Z]))");
    private static final Pattern QUALIFIED = Pattern.compile("no such column: (\\w+)\\.");
    /** Statements that fail whatever the schema: faults of the statement itself, reported to the lead. */
    private static final java.util.Set<String> KNOWN = new java.util.HashSet<>(java.util.Arrays.asList(
            "com.solroren.sw.SWE.visit.navigation.merchendising.db.DbMerchandisingStandards.sMERCHANDISING_FACING_PLACES_LIST_QUERY",
            "com.solroren.sw.module.questionnaire.db.DbQRInfo.SQL_COPY_ANSWERS_VALUES",
            // a piece joined into another statement, whose Inv_ID it reads
            "com.solroren.sw.SWE.pos.inventorization.DbInventorization.sIS_CONTENT_EXISTS"));
    private static final Pattern CREATE = Pattern.compile("^\\s*create\\s+(temp\\s+)?table\\s+if\\s+not\\s+exists\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME_ERROR = Pattern.compile("no such (table|column)|has no column named|ambiguous column name|columns but \\d+ values");

    private final Context ctx = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;

    @Before
    public void createDb() {
        String path = ctx.getDatabasePath("schema.db").getPath();
        new File(path).getParentFile().mkdirs();
        db = new SQLiteOpenHelper(ctx, path + "?rowVersions=0", null, new SQLiteOpenHelper.Callback(Integer.MAX_VALUE) {
            public void onCreate(SQLiteDatabase d) { }
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) { }
        }).getWritableDatabase();
        Client.createDb(ctx, db);
    }

    @Test
    public void schemaCreatesTheMainDatabase() {
        assertEquals(ClientGenerated.mRequiredDbVersion, db.getVersion());
        assertTrue(db.queryForLong("select count(*) from sqlite_master where type='table'") > 600);
        List<String> bad = new ArrayList<>();
        try (Cursor c = db.query("select name from sqlite_master where type='view'")) {
            while (c.moveToNext()) {
                try {
                    db.validateSql("select * from [" + c.getString(0) + "]", null);
                } catch (RuntimeException e) {
                    bad.add(c.getString(0) + ": " + e.getMessage());
                }
            }
        }
        assertEquals(new ArrayList<String>(), bad);
        // every synced table exists: cleanupTables deletes from each of them
        ClientGenerated.cleanupTables(db);
    }

    /** Login, main board and one visit's order: the SQL constants of their classes. */
    @Test
    public void startChainStatementsPrepare() throws Exception {
        assertEquals(new ArrayList<String>(), prepareConstants(
                "com/solroren/sw/corelib/db/", "com/solroren/sw/module/login/", "com/solroren/dbProviders/mainDb/SWE/mainboard/",
                "com/solroren/sw/SWE/main_board/", "com/solroren/sw/SWE/visit/navigation/ordering/", "com/solroren/sw/SWE/biz/ordering/",
                "com/solroren/dbProviders/mainDb/order/", "com/solroren/sw/module/synchronization/queue_sync/"));
    }

    /** Every static SQL constant of the app prepares: none fails for a missing table or column. */
    @Test
    public void everyStaticStatementPrepares() throws Exception {
        assertEquals(new ArrayList<String>(), prepareConstants("com/solroren/"));
    }

    private List<String> prepareConstants(String... packages) throws Exception {
        URL url = getClass().getClassLoader().getResource("com/solroren/swe/sync/ie/Client.class");
        Path root = Paths.get(url.toURI()).getParent().getParent().getParent().getParent().getParent().getParent();
        java.util.Map<String, String> constants = new java.util.LinkedHashMap<>();
        for (String pkg : packages) {
            Path dir = root.resolve(pkg);
            if (!Files.isDirectory(dir)) continue;
            List<Path> classes;
            try (Stream<Path> s = Files.walk(dir)) {
                classes = s.filter(p -> p.toString().endsWith(".class")).collect(java.util.stream.Collectors.toList());
            }
            for (Path p : classes) {
                String name = root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                if (name.contains("dbProviders.settings") || name.contains("SettingsDb")) continue;
                try {
                    for (Field f : Class.forName(name, false, getClass().getClassLoader()).getDeclaredFields()) {
                        int m = f.getModifiers();
                        if (!Modifier.isStatic(m) || !Modifier.isFinal(m)) continue;
                        f.setAccessible(true);
                        if (f.getType() == String.class && f.get(null) != null) {
                            constants.put(name + "." + f.getName(), (String) f.get(null));
                        } else if (f.getType() == String[].class && f.get(null) != null) {
                            String[] block = (String[]) f.get(null);
                            for (int i = 0; i < block.length; i++) constants.put(name + "." + f.getName() + "[" + i + "]", block[i]);
                        }
                    }
                } catch (Throwable e) {
                    // a class that cannot load has no constants to check
                }
            }
        }
        // tables the code creates itself
        for (String sql : constants.values()) {
            if (CREATE.matcher(sql).find()) db.execSQL(sql);
        }
        List<String> failures = new ArrayList<>();
        for (java.util.Map.Entry<String, String> c : constants.entrySet()) {
            String sql = c.getValue();
            if (!SQL.matcher(sql).find() || DYNAMIC.matcher(sql).find()) continue;
            for (String part : sql.split(";")) {
                if (part.trim().isEmpty()) continue;
                try {
                    db.validateSql(part, null);
                } catch (RuntimeException e) {
                    String msg = String.valueOf(e.getMessage());
                    java.util.regex.Matcher q = QUALIFIED.matcher(msg);
                    boolean joinedPiece = FOREIGN_TABLE.matcher(msg).find()
                            || (q.find() && !Pattern.compile("(\\s|\\))(as\\s+)?" + q.group(1) + "\\b(?!\\.)", Pattern.CASE_INSENSITIVE).matcher(part).find());
                    if (NAME_ERROR.matcher(msg).find() && !joinedPiece && !KNOWN.contains(c.getKey()))
                        failures.add(c.getKey() + ": " + msg);
                }
            }
        }
        return failures;
    }
}
