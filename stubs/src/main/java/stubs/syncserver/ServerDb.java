// Stand-in for the company's sync server: its own database (main schema + seed data, PINs, issued identities) and the packages built from it.
package stubs.syncserver;

import org.sqlite.Function;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

final class ServerDb {
    private final File file;

    /** Creates the database from the schema script and the seed data when the file is new. */
    ServerDb(File file, String schemaSql) throws SQLException, IOException {
        this.file = file;
        boolean fresh = !file.exists();
        try (Connection c = open(); Statement st = c.createStatement()) {
            c.setAutoCommit(false);
            if (fresh) {
                st.executeUpdate(schemaSql);
                st.executeUpdate(text(ServerDb.class.getResourceAsStream("seed.sql")));
            }
            st.executeUpdate("create table if not exists srvClients(Cid TEXT PRIMARY KEY, Db TEXT, MobileModuleUserID TEXT)");
            c.commit();
        }
    }

    static String text(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            i.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** A connection with curVersion(), which the schema's generated columns name; no row is ever modified on the server's side. */
    Connection open() throws SQLException {
        Connection c = org.sqlite.JDBC.createConnection("jdbc:sqlite:" + file.getPath(), new Properties());
        Function.create(c, "curVersion", new Function() {
            protected void xFunc() throws SQLException {
                result(0);
            }
        }, 0, Function.FLAG_DETERMINISTIC);
        return c;
    }

    List<String> strings(String sql, Object... args) throws SQLException {
        try (Connection c = open()) {
            return strings(c, sql, args);
        }
    }

    static List<String> strings(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            List<String> out = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    out.add(rs.getString(1));
            }
            return out;
        }
    }

    void exec(String sql, Object... args) throws SQLException {
        try (Connection c = open(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
        }
    }

    private static List<String> columns(Connection c, String schema, String table) throws SQLException {
        return strings(c, "select name from pragma_table_info(?, ?)", table, schema);
    }

    static void attach(Connection c, File f, String alias) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("attach database ? as " + alias)) {
            ps.setString(1, f.getPath());
            ps.executeUpdate();
        }
    }

    /** Writes an import package: every business table that holds rows, and [#syncmeta] with the flags and a package id. */
    void buildPackage(File out, int flags) throws SQLException {
        out.delete();
        try (Connection c = open(); Statement st = c.createStatement()) {
            attach(c, out, "pkg");
            c.setAutoCommit(false);
            for (String t : strings(c, "select name from main.sqlite_master where type='table' and name not like 'srv%' and name not like 'sqlite%' and name not like '#%'")) {
                if (strings(c, "select 1 from main.[" + t + "] limit 1").isEmpty())
                    continue;
                String cols = "[" + String.join("],[", columns(c, "main", t)) + "]";
                st.executeUpdate("create table pkg.[" + t + "] as select " + cols + " from main.[" + t + "]");
            }
            st.executeUpdate("create table pkg.[#syncmeta](key text primary key, value)");
            try (PreparedStatement ps = c.prepareStatement("insert into pkg.[#syncmeta](key, value) values('flags', ?), ('smiId', ?)")) {
                ps.setInt(1, flags);
                ps.setString(2, UUID.randomUUID().toString());
                ps.executeUpdate();
            }
            c.commit();
            c.setAutoCommit(true);
            st.executeUpdate("detach database pkg");
        }
    }

    /** Keeps the rows of an export package: each table the server knows replaces its rows by key, in the columns both have. */
    int storeUpload(File exp) throws SQLException {
        int rows = 0;
        try (Connection c = open(); Statement st = c.createStatement()) {
            attach(c, exp, "exp");
            c.setAutoCommit(false);
            for (String t : strings(c, "select name from exp.sqlite_master where type='table' and name not like '#%'")) {
                List<String> have = columns(c, "main", t), cols = new ArrayList<>();
                for (String col : columns(c, "exp", t))
                    for (String h : have)
                        if (h.equalsIgnoreCase(col))
                            cols.add("[" + h + "]");
                if (!cols.isEmpty())
                    rows += st.executeUpdate("replace into main.[" + t + "](" + String.join(",", cols) + ") select " + String.join(",", cols) + " from exp.[" + t + "]");
            }
            c.commit();
            c.setAutoCommit(true);
            st.executeUpdate("detach database exp");
        }
        return rows;
    }
}
