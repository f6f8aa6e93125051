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
 * the code's SQL names: every SQL text of the compiled classes prepares against it. The texts are
 * the string constants of the class files (constant fields, literals of method bodies and the
 * recipes of their concatenations) and the values of the static final fields. A bracketed piece
 * that the code fills in at run time is tried as a value, then as nothing; a statement whose table
 * is such a piece, or that runs on an attached package database, is left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.LEGACY) // with the line above, a sandbox of its own: reading every constant initializes classes that need the program's Application
public class SchemaTest {
    private static final Pattern SQL = Pattern.compile("^\\s*\\(?\\s*(select|insert|update|delete|with|replace)\\b", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /** A statement rather than a sentence that starts with one of its words. */
    private static final Pattern STATEMENT = Pattern.compile("\\b(from|into|set|values|where)\\b", Pattern.CASE_INSENSITIVE);
    /** Statements on attached package databases (imp, exp, rpc) or with pieces of another form than [name]. */
    private static final Pattern DYNAMIC = Pattern.compile("::\\w+::|#\\w+#|\\b(imp|exp|rpc\\w*)\\.", Pattern.CASE_INSENSITIVE);
    private static final Pattern MISSING_TABLE = Pattern.compile("no such table: (\\w+)");
    /** A common table expression's name, which a fragment joined into its statement reads as a table. */
    private static final Pattern CTE = Pattern.compile("(?:\\bwith|,)\\s*(?:recursive\\s+)?(\\w+)\\s*(?:\\([^()]*\\))?\\s+as\\s*\\(", Pattern.CASE_INSENSITIVE);
    private static final Pattern QUALIFIED = Pattern.compile("no such column: (\\w+)\\.");
    private static final Pattern MISSING = Pattern.compile("(no such column: |no such table: |ambiguous column name: |has no column named )(?:([\\w$]+)\\.)?([\\w$]+|\\[[^\\]]*\\])");
    private static final Pattern PIECE_SYNTAX = Pattern.compile("near \"\\[([^\\]]+)\\]\": syntax error");
    /** Statements that fail whatever the schema: their missing name comes with a piece filled in at run time. */
    private static final java.util.Set<String> KNOWN = new java.util.HashSet<>(java.util.Arrays.asList(
            // joined into another statement, whose Inv_ID it reads
            "com.solroren.sw.SWE.pos.inventorization.DbInventorization.sIS_CONTENT_EXISTS",
            // put into [SELECT] of a statement that gives its FROM
            "com.solroren.sw.supervisor.inventorization.db.DbInventorization.sSET_ALL_POS_WITH_NO_STATUS_REPLACE_SELECTION",
            // its [condition] is the FROM clause
            "com.solroren.sw.general.outlet_inventorization.db.DbInventorization.sSET_INVENTORY_ITEM",
            // its [SelectFilterCondition] selects the day column dt
            "com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence.GENERATE_RECURRENT_EVENTS",
            "com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence.GENERATE_RECURRENT_EVENTS_MONTHLY",
            // the KPI widget's work table, whose columns are those of the server's KPI scripts
            "com.solroren.sw.corelib.widget.KPI.data.KPISettingBase#",
            // read only after sqlite_master shows that it exists
            "com.solroren.sw.db.WorkDbConfig#"));
    /** A table of the settings database, from its own classes. */
    private static final Pattern SETTINGS_TABLE = Pattern.compile("^\\s*create\\s+table\\s+(?:if\\s+not\\s+exists\\s+)?[`\\[]?(\\w+)", Pattern.CASE_INSENSITIVE);
    /** Tables the code creates itself. */
    private static final Pattern CREATE = Pattern.compile("^\\s*create\\s+(temp\\w*\\s+)?table\\s+if\\s+not\\s+exists\\b|^\\s*create\\s+temp\\w*\\s+table\\b", Pattern.CASE_INSENSITIVE);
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

    /** Every SQL text of the app prepares: none fails for a missing table or column. */
    @Test
    public void everyStatementOfTheCodePrepares() throws Exception {
        assertEquals(new ArrayList<String>(), prepareConstants("com/solroren/"));
    }

    private List<String> prepareConstants(String... packages) throws Exception {
        URL url = getClass().getClassLoader().getResource("com/solroren/swe/sync/ie/Client.class");
        Path root = Paths.get(url.toURI()).getParent().getParent().getParent().getParent().getParent().getParent();
        java.util.Map<String, String> constants = new java.util.LinkedHashMap<>();
        java.util.Set<String> settingsTables = new java.util.TreeSet<>();
        for (String pkg : packages) {
            Path dir = root.resolve(pkg);
            if (!Files.isDirectory(dir)) continue;
            List<Path> classes;
            try (Stream<Path> s = Files.walk(dir)) {
                classes = s.filter(p -> p.toString().endsWith(".class")).collect(java.util.stream.Collectors.toList());
            }
            for (Path p : classes) {
                String name = root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                if (name.contains("dbProviders.settings") || name.contains("SettingsDb")) {
                    java.util.Map<String, String> settings = new java.util.HashMap<>();
                    readConstantPool(name, Files.readAllBytes(p), settings);
                    for (String sql : settings.values()) {
                        java.util.regex.Matcher t = SETTINGS_TABLE.matcher(sql);
                        if (t.find()) settingsTables.add(t.group(1).toLowerCase());
                    }
                    continue;
                }
                readConstantPool(name, Files.readAllBytes(p), constants);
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
                    // a class that cannot be initialized here keeps the constants of its class file
                }
            }
        }
        assertTrue("the settings database's tables are known", !settingsTables.isEmpty());
        Pattern onSettings = Pattern.compile("\\b(from|into|update|join)\\s+[`\\[]?(" + String.join("|", settingsTables) + ")\\b", Pattern.CASE_INSENSITIVE);
        for (String sql : constants.values()) {
            if (!CREATE.matcher(sql).find() || onSettings.matcher(sql.replaceFirst("(?i)^\\s*create\\s+(temp\\w*\\s+)?table\\s+if\\s+not\\s+exists", "into")).find()) continue;
            try {
                db.execSQL(pieces(sql));
            } catch (RuntimeException e) {
                // created by another class with the same text, or with pieces filled in at run time
            }
        }
        java.util.Set<String> cteNames = new java.util.HashSet<>(settingsTables);
        for (String sql : constants.values()) {
            for (java.util.regex.Matcher m = CTE.matcher(sql); m.find(); ) cteNames.add(m.group(1).toLowerCase());
        }
        List<String> failures = new ArrayList<>();
        for (java.util.Map.Entry<String, String> c : constants.entrySet()) {
            String sql = c.getValue();
            if (!SQL.matcher(sql).find() || !STATEMENT.matcher(sql).find() || DYNAMIC.matcher(sql).find() || onSettings.matcher(sql).find()) continue;
            for (String part : statements(pieces(sql))) {
                if (part.trim().isEmpty()) continue;
                boolean subquery = part.trim().startsWith("(");
                if (subquery) part = "SELECT * FROM " + part;
                String msg = prepare(part);
                if (msg == null) continue;
                java.util.regex.Matcher q = QUALIFIED.matcher(msg);
                java.util.regex.Matcher table = MISSING_TABLE.matcher(msg);
                boolean joinedPiece = (table.find() && cteNames.contains(table.group(1).toLowerCase())) || (subquery && q.find(0))
                        || (q.find() && !Pattern.compile("(\\s|\\))(as\\s+)?" + q.group(1) + "\\b(?!\\.)", Pattern.CASE_INSENSITIVE).matcher(part).find());
                if (NAME_ERROR.matcher(msg).find() && !joinedPiece && !KNOWN.contains(c.getKey()) && !KNOWN.contains(c.getKey().replaceAll("#\\d+$", "#")))
                    failures.add(c.getKey() + ": " + msg);
            }
        }
        return failures;
    }

    /**
     * Prepares a statement whose bracketed run-time pieces are tried as a value (where SQLite reads
     * them as a missing column), then as nothing (where they stand for a clause). Returns null when
     * it prepares or when a piece stands for a table, otherwise SQLite's message.
     */
    private String prepare(String sql) {
        java.util.Map<String, String> values = new java.util.LinkedHashMap<>();
        for (int i = 0; i < 200; i++) {
            String cur = sql;
            for (java.util.Map.Entry<String, String> v : values.entrySet()) cur = cur.replace("[" + v.getKey() + "]", v.getValue());
            try {
                db.validateSql(cur, null);
                return null;
            } catch (RuntimeException e) {
                String msg = String.valueOf(e.getMessage());
                java.util.regex.Matcher missing = MISSING.matcher(msg);
                if (missing.find()) {
                    boolean table = missing.group(1).contains("table");
                    if (table && (missing.group(3).startsWith("[") || cur.contains("[" + missing.group(2) + "]"))) return null;
                    if (cur.contains("[" + missing.group(3) + "]")) {
                        if (table) return null;
                        values.put(missing.group(3), "1");
                        continue;
                    }
                }
                java.util.regex.Matcher piece = PIECE_SYNTAX.matcher(msg);
                if (piece.find()) {
                    values.put(piece.group(1), "");
                    continue;
                }
                String asValue = null;
                for (java.util.Map.Entry<String, String> v : values.entrySet()) if (v.getValue().equals("1")) asValue = v.getKey();
                if ((msg.contains("syntax error") || msg.contains("incomplete input")) && asValue != null) {
                    values.put(asValue, "");
                    continue;
                }
                return msg;
            }
        }
        return null;
    }

    /** The arguments of a concatenation and format specifiers become bracketed pieces. */
    private static String pieces(String sql) {
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (char ch : sql.toCharArray()) {
            if (ch == '\u0001') b.append(" [__arg").append(++n).append("] ");
            else b.append(ch);
        }
        return b.toString().replaceAll("%(\\d\\$)?[sd]", "[__fmt]");
    }

    /** Splits a block at the semicolons outside quotes. */
    private static List<String> statements(String sql) {
        List<String> parts = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        char quote = 0;
        for (char ch : sql.toCharArray()) {
            if (quote != 0) {
                if (ch == quote) quote = 0;
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
            } else if (ch == ';') {
                parts.add(cur.toString());
                cur.setLength(0);
                continue;
            }
            cur.append(ch);
        }
        parts.add(cur.toString());
        return parts;
    }

    /**
     * The string constants of a class file: constant fields by name, the other strings (literals
     * and concatenation recipes, whose arguments are \u0001) by their index in the pool.
     */
    private static void readConstantPool(String className, byte[] bytes, java.util.Map<String, String> out) throws java.io.IOException {
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes));
        in.readInt();
        in.readUnsignedShort();
        in.readUnsignedShort();
        int count = in.readUnsignedShort();
        String[] utf = new String[count];
        int[] string = new int[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1: utf[i] = in.readUTF(); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: in.readInt(); break;
                case 5: case 6: in.readLong(); i++; break;
                case 7: case 16: case 19: case 20: in.readUnsignedShort(); break;
                case 8: string[i] = in.readUnsignedShort(); break;
                case 15: in.readUnsignedByte(); in.readUnsignedShort(); break;
                default: throw new java.io.IOException("constant tag " + tag + " in " + className);
            }
        }
        in.readUnsignedShort();
        in.readUnsignedShort();
        in.readUnsignedShort();
        for (int i = in.readUnsignedShort(); i > 0; i--) in.readUnsignedShort();
        java.util.Map<Integer, String> fieldOf = new java.util.HashMap<>();
        for (int i = in.readUnsignedShort(); i > 0; i--) {
            in.readUnsignedShort();
            String field = utf[in.readUnsignedShort()];
            in.readUnsignedShort();
            for (int a = in.readUnsignedShort(); a > 0; a--) {
                String attribute = utf[in.readUnsignedShort()];
                int length = in.readInt();
                if (attribute.equals("ConstantValue") && length == 2) fieldOf.put(in.readUnsignedShort(), field);
                else in.skipBytes(length);
            }
        }
        for (int i = 1; i < count; i++)
            if (string[i] != 0) out.put(className + (fieldOf.containsKey(i) ? "." + fieldOf.get(i) : "#" + i), utf[string[i]]);
    }
}
