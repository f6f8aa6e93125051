/*
 * Parses, compares and prints dotted versions kept as an int array; compareTo pads the shorter
 * array with zeros, so "2.7" equals "2.7.0", though each prints its own parts.
 */
package com.solroren.swe.sync.utils;

/**
 * A dotted version such as "2.77.7.14713". Missing parts compare as 0; a version without parts is
 * empty and prints as "".
 */
public class Version implements Comparable<Version> {
    private final int[] parts;

    public Version() {
        parts = new int[0];
    }

    public Version(int major, int minor) {
        parts = new int[]{major, minor};
    }

    public Version(int major, int minor, int build, int revision) {
        parts = new int[]{major, minor, build, revision};
    }

    public Version(String version) {
        // Null or blank input gives an empty version; a part that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        String[] s = (version == null || version.trim().isEmpty()) ? new String[0] : version.trim().split("\\.");
        parts = new int[s.length];
        for (int i = 0; i < s.length; i++)
            parts[i] = Integer.parseInt(s[i].trim());
    }

    public boolean isEmpty() {
        return parts.length == 0;
    }

    @Override
    public int compareTo(Version o) {
        // Runs to the longer length: 2.77 against 2.77.1 compares 0 with 1 at the third part and
        // returns -1.
        for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0, b = i < o.parts.length ? o.parts[i] : 0;
            if (a != b)
                return a < b ? -1 : 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int p : parts)
            sb.append(sb.length() > 0 ? "." : "").append(p);
        return sb.toString();
    }
}
