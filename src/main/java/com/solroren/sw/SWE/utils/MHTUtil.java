/*
 * Reads the whole archive into memory and splits it on its MIME boundary. Each part is decoded,
 * named after its Content-Location, and written into an "mht" folder. The page is rewritten to
 * point at those file names. The written files are kept in a list until cleanUp deletes them.
 */
package com.solroren.sw.SWE.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unpacks an MHT web archive (MIME multipart/related) into files of a folder, so the page can be
 * shown from there: each part is saved under the last segment of its Content-Location and the
 * page's links to the parts are pointed at those files.
 */
public class MHTUtil {
    /**
     * Takes the first boundary parameter, quoted or not, up to a quote, a line break or a
     * semicolon: boundary="b1" gives b1.
     */
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\"\\r\\n;]+)\"?", Pattern.CASE_INSENSITIVE);
    /**
     * Grows with every export until cleanUp.
     */
    private final List<File> mFiles = new ArrayList<>();

    /**
     * Returns the path of the page file. Throws when the data is no MHT archive (no boundary or no
     * HTML part).
     */
    public String exportHtml(InputStream in, String exportDir) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        // The loop stops at end of stream, where read returns -1.
        for (int n; (n = in.read(chunk)) > 0; )
            buffer.write(chunk, 0, n);
        // ISO-8859-1 maps every byte to one char, so the parts' bytes survive the round trip.
        String archive = new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1);
        // The first match in the archive is the one in the top-level headers.
        Matcher boundary = BOUNDARY.matcher(archive);
        if (!boundary.find())
            throw new IOException("not an MHT archive");
        // Part 0 is what comes before the first boundary and is skipped. The part after the
        // closing "--b1--" is just "--" and a line break, has no blank line, and is skipped below.
        String[] parts = archive.split(Pattern.quote("--" + boundary.group(1)));

        // Every export writes into the same folder, so equal file names from earlier exports are
        // overwritten.
        File dir = new File(exportDir, "mht");
        dir.mkdirs();
        // Maps each original location to its file name in archive order. The same location seen
        // twice keeps the later name.
        Map<String, String> locations = new LinkedHashMap<>();
        List<byte[]> bodies = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Index into names and bodies, not into parts.
        int html = -1;
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            int split = part.indexOf("\r\n\r\n");
            int skip = 4;
            // A CRLF blank line is looked for first, and only then an LF-only one.
            if (split < 0) {
                split = part.indexOf("\n\n");
                skip = 2;
            }
            if (split < 0)
                continue;
            String headers = part.substring(0, split).toLowerCase();
            // Read from the original casing, because the page has to be matched with the location
            // exactly as written.
            String location = header(part.substring(0, split), "content-location");
            String body = part.substring(split + skip);
            byte[] data;
            // These checks compare lowercased text with exactly one space after the colon.
            if (headers.contains("content-transfer-encoding: base64"))
                data = Base64.decode(body, Base64.DEFAULT);
            else if (headers.contains("content-transfer-encoding: quoted-printable"))
                data = decodeQuotedPrintable(body);
            else
                data = body.getBytes(StandardCharsets.ISO_8859_1);
            // Keeps the text after the last slash or backslash and turns every character other
            // than letters, digits, underscore, dot and hyphen into "_": "images/logo 1.png" gives
            // "logo_1.png".
            String name = location == null ? "part" + i : location.replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.-]", "_");
            // Empty when the location ends in a separator.
            if (name.isEmpty())
                name = "part" + i;
            // Only the first HTML part becomes index.html, and later HTML parts keep their own
            // names.
            if (html < 0 && headers.contains("content-type: text/html")) {
                html = names.size();
                name = "index.html";
            }
            // Parts without a Content-Location cannot be linked from the page, so they get no
            // entry.
            if (location != null)
                locations.put(location, name);
            names.add(name);
            bodies.add(data);
        }
        if (html < 0)
            throw new IOException("no page in the MHT archive");

        String page = new String(bodies.get(html), StandardCharsets.ISO_8859_1);
        // Plain text replacement in the page alone. Because all files share one folder, a bare
        // file name works as a relative link.
        for (Map.Entry<String, String> entry : locations.entrySet())
            page = page.replace(entry.getKey(), entry.getValue());
        bodies.set(html, page.getBytes(StandardCharsets.ISO_8859_1));

        for (int i = 0; i < names.size(); i++) {
            File file = new File(dir, names.get(i));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bodies.get(i));
            }
            mFiles.add(file);
        }
        // The path of index.html.
        return new File(dir, names.get(html)).getAbsolutePath();
    }

    /** Deletes the files of the last exports. */
    public void cleanUp() {
        // The result of delete is not checked, and the folder itself stays.
        for (File file : mFiles)
            file.delete();
        mFiles.clear();
    }

    /**
     * Returns the trimmed value of the first line whose name matches case-insensitively, or null
     * when no line matches.
     */
    private static String header(String headers, String name) {
        for (String line : headers.split("\\r?\\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
                return line.substring(colon + 1).trim();
        }
        return null;
    }

    private static byte[] decodeQuotedPrintable(String text) {
        // Soft line breaks are removed first, so an escape split over two lines still decodes.
        String joined = text.replace("=\r\n", "").replace("=\n", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < joined.length(); i++) {
            char c = joined.charAt(i);
            // Needs two more characters: "=3D" becomes byte 0x3D, while an "=" near the end is
            // written as it is.
            if (c == '=' && i + 2 < joined.length()) {
                try {
                    out.write(Integer.parseInt(joined.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException ignored) {
                    // a lone '=' is kept as it is
                }
            }
            // Writes the low byte, and the ISO-8859-1 text holds one byte per char.
            out.write(c);
        }
        return out.toByteArray();
    }
}
