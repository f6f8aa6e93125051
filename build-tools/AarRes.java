// Build helper, run as `java AarRes.java <command> ...` (no compile step).
//   aars <aarDir> <classesOut> <mergedResOut> <packagesOut>  unpack AAR classes, merge AAR res/ for aapt v1, list R packages
//   pin <outPublicXml> <resDir>... -- <R.java>...           pin the numbers of hand-written R classes
//   r <appR.java> <appPackage> <rPackages a:b:c> <packagesFile> <outDir>  app R (nested classes non-final) + alias R classes
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import org.w3c.dom.*;

public class AarRes {
    /**
     * Class name written into AppCompat themes as the value of the synthetic
     * supportViewInflaterClass attribute.
     */
    static final String SUPPORT_INFLATER = "androidlibs.compat.SupportViewInflater";

    public static void main(String[] a) throws Exception {
        // The first argument picks the command. No arguments throws
        // ArrayIndexOutOfBoundsException, and an unknown command throws IllegalArgumentException.
        switch (a[0]) {
            case "aars": aars(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3]), Paths.get(a[4])); break;
            case "pin": pin(a); break;
            case "r": r(Paths.get(a[1]), a[2], a[3], Paths.get(a[4]), Paths.get(a[5])); break;
            default: throw new IllegalArgumentException(a[0]);
        }
    }

    // AndroidX and Material first, other libraries next, the old support library last: the first definition wins.
    static int rank(String path) {
        // Backslashes become slashes so the contains checks also match Windows paths.
        String p = path.replace('\\', '/');
        // Support and arch are checked first, so a path containing both "/com/android/support/"
        // and "/androidx/" ranks 2. For example, ".../androidx/core/x.aar" gives 0,
        // ".../com/android/support/y.aar" gives 2, and anything else gives 1.
        if (p.contains("/com/android/support/") || p.contains("/android/arch/")) return 2;
        if (p.contains("/androidx/") || p.contains("/com/google/android/material/")) return 0;
        return 1;
    }

    static void aars(Path aarDir, Path classesOut, Path resOut, Path packagesOut) throws Exception {
        List<Path> aars;
        try (Stream<Path> s = Files.walk(aarDir)) {
            // The sort is by rank, then by full path, so the order is stable between runs. This
            // order decides which copy wins in unjar and in Merger's putIfAbsent calls.
            aars = s.filter(p -> p.toString().endsWith(".aar"))
                    .sorted(Comparator.comparingInt((Path p) -> rank(p.toString())).thenComparing(Path::toString))
                    .collect(Collectors.toList());
        }
        // Only the merged res output is cleared. classesOut is created but kept, and unjar never
        // overwrites a file already in it.
        deleteTree(resOut);
        Files.createDirectories(classesOut);
        Merger m = new Merger();
        Set<String> packages = new TreeSet<>();
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // classes.jar and every jar under libs/ are unpacked into one shared class
                    // tree.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classesOut);
                    } else if (n.startsWith("res/")) {
                        // Dropping "res/" leaves "folder/file", such as "values/values.xml", which
                        // is the form Merger.add expects.
                        m.add(n.substring(4), zip.getInputStream(e).readAllBytes());
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The first package="..." attribute in the manifest text names the
                        // library's R package. A manifest without one adds nothing.
                        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                        if (pm.find()) packages.add(pm.group(1));
                    }
                }
            }
        }
        m.write(resOut);
        // One package per line, sorted and without duplicates because the set is a TreeSet. The r
        // command reads this file back.
        Files.write(packagesOut, packages);
        System.out.println("AarRes: " + aars.size() + " AARs, " + packages.size() + " R packages");
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // Directories are skipped, and so are manifest and signature files directly under
            // META-INF.
            if (e.isDirectory() || n.matches("META-INF/[^/]*\\.(SF|RSA|DSA|MF)")) continue;
            Path p = out.resolve(n);
            // The first jar to supply a path keeps it. Because AARs arrive in rank order, AndroidX
            // classes win over support-library classes of the same name.
            if (Files.exists(p)) continue;
            Files.createDirectories(p.getParent());
            // Files.copy reads the ZipInputStream only up to the end of the current entry.
            Files.copy(z, p);
        }
    }

    /**
     * Merges the res/ trees of all AARs. Non-values files are kept whole by path, while values
     * files are split into single entries per folder. Attrs, styleables and generated ids are
     * gathered globally and written only into the plain values folder.
     */
    static class Merger {
        final Map<String, byte[]> files = new LinkedHashMap<>();
        /**
         * Keys have the form "type/name", such as "string/app_name". The first library in rank
         * order wins within each folder.
         */
        final Map<String, Map<String, Element>> values = new LinkedHashMap<>(); // folder -> key -> element
        /**
         * One definition per attr name, across every folder and library. A null value marks the
         * synthetic string attr that write adds.
         */
        final Map<String, Element> attrs = new LinkedHashMap<>();
        /**
         * Styleable name mapped to the union of its attr names from every library, in order of
         * first appearance.
         */
        final Map<String, LinkedHashSet<String>> styleables = new LinkedHashMap<>();
        /**
         * Ids referenced as @+id/ in any XML file, sorted because the set is a TreeSet.
         */
        final Set<String> ids = new TreeSet<>();
        /**
         * Ids already declared in values files, so write does not emit them a second time.
         */
        final Set<String> declaredIds = new HashSet<>();
        final DocumentBuilder db;

        Merger() throws Exception { db = DocumentBuilderFactory.newInstance().newDocumentBuilder(); }

        void add(String rel, byte[] data) throws Exception {
            // "layout-v21/abc.xml" gives folder "layout-v21".
            String folder = rel.substring(0, rel.indexOf('/'));
            if (rel.endsWith(".xml")) {
                // Values XML is scanned too, so an @+id/ inside a style or string also creates an
                // id.
                Matcher im = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)").matcher(new String(data, "UTF-8"));
                while (im.find()) ids.add(im.group(1));
            }
            // For a non-values file, the first library to supply a given path keeps it.
            if (!folder.startsWith("values")) { files.putIfAbsent(rel, data); return; }
            Element root = db.parse(new ByteArrayInputStream(data)).getDocumentElement();
            Map<String, Element> vals = values.computeIfAbsent(folder, k -> new LinkedHashMap<>());
            for (Element e : children(root)) {
                String tag = e.getTagName(), name = e.getAttribute("name");
                switch (tag) {
                    // A top-level attr goes to the global attrs map, not to the folder map.
                    case "attr": attr(e); break;
                    case "declare-styleable":
                        LinkedHashSet<String> names = styleables.computeIfAbsent(name, k -> new LinkedHashSet<>());
                        for (Element c : children(e)) {
                            if (!c.getTagName().equals("attr")) continue;
                            // android: attrs are only referenced, never defined here. Other attrs
                            // inside a styleable may carry the full definition, so they are
                            // offered to attr().
                            if (!c.getAttribute("name").startsWith("android:")) attr(c);
                            names.add(c.getAttribute("name"));
                        }
                        break;
                    // These tags are dropped from the merged output.
                    case "public": case "java-symbol": case "eat-comment": case "macro": case "overlayable": case "skip": break;
                    default:
                        // `<item type="dimen" name="x">` gives "dimen/x", `<id name="y"/>` gives
                        // "id/y" and `<string name="z">` gives "string/z".
                        String type = tag.equals("item") ? e.getAttribute("type") : tag.equals("id") ? "id" : tag;
                        if (type.equals("id")) declaredIds.add(name);
                        vals.putIfAbsent(type + "/" + name, e);
                }
            }
        }

        void attr(Element e) {
            String n = e.getAttribute("name");
            Element old = attrs.get(n);
            // An attr counts as full when it has a format or enum/flag children. A bare `<attr
            // name="x"/>` is only a reference.
            boolean full = e.hasAttribute("format") || !children(e).isEmpty();
            // The first full definition wins. A bare one is kept only until a full one arrives.
            if (old == null || (!(old.hasAttribute("format") || !children(old).isEmpty()) && full)) attrs.put(n, e);
        }

        void write(Path out) throws Exception {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                Path p = out.resolve(f.getKey());
                Files.createDirectories(p.getParent());
                Files.write(p, f.getValue());
            }
            // AppCompat themes name the support view inflater too, read by android.support.* code through its R alias.
            attrs.put("supportViewInflaterClass", null);
            styleables.computeIfAbsent("AppCompatTheme", k -> new LinkedHashSet<>()).add("supportViewInflaterClass");
            // The plain values folder always exists, so the attrs, styleables and ids below are
            // written even when no library had values/.
            values.computeIfAbsent("values", k -> new LinkedHashMap<>());
            for (Map.Entry<String, Map<String, Element>> v : values.entrySet()) {
                Document d = db.newDocument();
                Element root = d.createElement("resources");
                // The root is the only element whose prefixed attributes xml() keeps, so the
                // namespace declarations live here.
                root.setAttribute("xmlns:xliff", "urn:oasis:names:tc:xliff:document:1.2");
                root.setAttribute("xmlns:tools", "http://schemas.android.com/tools");
                d.appendChild(root);
                for (Element e : v.getValue().values()) {
                    Element c = (Element) d.importNode(e, true);
                    // `<id name="a"/>` becomes `<item type="id" name="a">`, with its text copied
                    // over.
                    if (c.getTagName().equals("id")) c = rename(d, c, "item", "id");
                    // Only the four Base.V7.Theme.AppCompat variants (plain, .Light, .Dialog and
                    // .Light.Dialog) in the plain values folder get an item pointing at
                    // SUPPORT_INFLATER.
                    if (c.getTagName().equals("style") && v.getKey().equals("values")
                            && c.getAttribute("name").matches("Base\\.V7\\.Theme\\.AppCompat(\\.Light)?(\\.Dialog)?")) {
                        Element item = d.createElement("item");
                        item.setAttribute("name", "supportViewInflaterClass");
                        item.setTextContent(SUPPORT_INFLATER);
                        c.appendChild(item);
                    }
                    root.appendChild(c);
                }
                if (v.getKey().equals("values")) {
                    for (Map.Entry<String, Element> at : attrs.entrySet()) {
                        // A null value stands for the synthetic attr, written as `<attr name="..."
                        // format="string"/>`.
                        Element c = at.getValue() == null ? d.createElement("attr") : (Element) d.importNode(at.getValue(), true);
                        if (at.getValue() == null) { c.setAttribute("name", at.getKey()); c.setAttribute("format", "string"); }
                        root.appendChild(c);
                    }
                    for (Map.Entry<String, LinkedHashSet<String>> s : styleables.entrySet()) {
                        Element st = d.createElement("declare-styleable");
                        st.setAttribute("name", s.getKey());
                        // Styleable children are written as bare references, and their definitions
                        // come from the top-level attrs written above.
                        for (String n : s.getValue()) { Element c = d.createElement("attr"); c.setAttribute("name", n); st.appendChild(c); }
                        root.appendChild(st);
                    }
                    for (String id : ids) {
                        // Ids declared in any folder's values are left out here.
                        if (declaredIds.contains(id)) continue;
                        Element c = d.createElement("item"); c.setAttribute("type", "id"); c.setAttribute("name", id);
                        root.appendChild(c);
                    }
                }
                // One file per folder, such as values-v21/values.xml.
                Path p = out.resolve(v.getKey()).resolve("values.xml");
                Files.createDirectories(p.getParent());
                StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
                xml(root, b);
                Files.write(p, b.toString().getBytes("UTF-8"));
            }
        }

        // A plain serializer: the DOM is parsed without namespaces, so prefixed names are written as they came.
        static void xml(Node n, StringBuilder b) {
            if (n instanceof Element) {
                Element e = (Element) n;
                // Any prefixed tag is written with the xliff: prefix. For example, "xliff:g" stays
                // "xliff:g".
                String tag = e.getTagName().contains(":") ? "xliff:" + e.getTagName().replaceAll(".*:", "") : e.getTagName();
                b.append('<').append(tag);
                NamedNodeMap at = e.getAttributes();
                for (int i = 0; i < at.getLength(); i++)
                    if (tag.equals("resources") || !at.item(i).getNodeName().contains(":")) b.append(' ').append(at.item(i).getNodeName()).append("=\"").append(esc(at.item(i).getNodeValue(), true)).append('"');
                // Elements with no children are self-closed.
                if (e.getFirstChild() == null) { b.append("/>\n"); return; }
                b.append('>');
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) xml(c, b);
                b.append("</").append(tag).append(">\n");
            } else if (n instanceof CDATASection) {
                b.append("<![CDATA[").append(n.getNodeValue()).append("]]>");
            } else if (n instanceof Text) {
                b.append(esc(n.getNodeValue(), false));
            }
        }

        static String esc(String s, boolean attr) {
            // & is replaced first so that the entities added after it are not escaped twice.
            s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            return attr ? s.replace("\"", "&quot;") : s;
        }

        /**
         * Only name and text content carry over. Any other attributes on the source element are
         * lost.
         */
        static Element rename(Document d, Element e, String tag, String type) {
            Element n = d.createElement(tag);
            n.setAttribute("type", type);
            n.setAttribute("name", e.getAttribute("name"));
            n.setTextContent(e.getTextContent());
            return n;
        }
    }

    /**
     * Keeps element children only, skipping text, comments and other node types.
     */
    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
        return l;
    }

    // pin <outPublicXml> <resDir>... -- <R.java>...
    static void pin(String[] a) throws Exception {
        // Arguments 2 up to "--" are res directories, and the arguments after it are R.java files.
        int sep = Arrays.asList(a).indexOf("--");
        Map<String, String> styleNames = new HashMap<>();
        Pattern sp = Pattern.compile("<style\\s+name=\"([^\"]+)\"");
        // Maps R field names back to style names, because R replaces dots with underscores. For
        // example, key "Theme_AppCompat_Light" maps to "Theme.AppCompat.Light".
        for (int i = 2; i < sep; i++) {
            Path dir = Paths.get(a[i]);
            // A res directory argument that does not exist is skipped.
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> s = Files.walk(dir)) {
                for (Path p : s.filter(p -> p.toString().endsWith(".xml") && p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                    Matcher m = sp.matcher(new String(Files.readAllBytes(p), "UTF-8"));
                    while (m.find()) styleNames.put(m.group(1).replace('.', '_'), m.group(1));
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        Set<String> seen = new HashSet<>();
        int skipped = 0;
        // The parse is line based. A class line sets the current type for the int fields that
        // follow it.
        Pattern cls = Pattern.compile("static (?:final )?class (\\w+)");
        Pattern fld = Pattern.compile("static (?:final )?int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        for (int i = sep + 1; i < a.length; i++) {
            String type = null;
            for (String line : Files.readAllLines(Paths.get(a[i]))) {
                Matcher c = cls.matcher(line), f = fld.matcher(line);
                if (c.find()) type = c.group(1);
                // Fields before any class line are skipped, and so are styleable fields, which
                // hold indices rather than resource ids.
                if (!f.find() || type == null || type.equals("styleable")) continue;
                // Attr ids are counted in skipped but not pinned.
                if (type.equals("attr")) { skipped++; continue; }
                // When no style matches, the field name is used as it stands, underscores
                // included.
                String name = type.equals("style") ? styleNames.getOrDefault(f.group(1), f.group(1)) : f.group(1);
                // "0x7f0b0001" parses to 2131427329, and Long.toHexString writes it back as
                // "0x7f0b0001", in lowercase and without leading zeros.
                long id = f.group(2).startsWith("0x") ? Long.parseLong(f.group(2).substring(2), 16) : Long.parseLong(f.group(2));
                // The first R file to name a type/name pair fixes its id. Later duplicates are
                // ignored.
                if (seen.add(type + "/" + name))
                    out.append("  <public type=\"").append(type).append("\" name=\"").append(name).append("\" id=\"0x").append(Long.toHexString(id)).append("\"/>\n");
            }
        }
        Path p = Paths.get(a[1]);
        Files.createDirectories(p.getParent());
        Files.write(p, out.append("</resources>\n").toString().getBytes("UTF-8"));
        System.out.println("AarRes pin: " + seen.size() + " resources pinned, " + skipped + " attr ids skipped");
    }

    static void r(Path appR, String appPackage, String rPackages, Path packagesFile, Path outDir) throws Exception {
        // Nested classes lose final so that the alias R classes written below can extend them.
        String src = new String(Files.readAllBytes(appR), "UTF-8").replace("public static final class", "public static class");
        write(outDir, appPackage, src);
        List<String> types = new ArrayList<>();
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(src);
        while (m.find()) types.add(m.group(1));
        // Only a decimal value is matched. When the field is absent, inflaterIndex is null and no
        // alias field is written.
        Matcher v = Pattern.compile("int AppCompatTheme_supportViewInflaterClass\\s*=\\s*(\\d+)").matcher(src);
        String inflaterIndex = v.find() ? v.group(1) : null;
        // Library packages from the aars step plus the colon list. The app package is removed, and
        // so is "", which split gives for an empty list.
        Set<String> pkgs = new TreeSet<>(Files.readAllLines(packagesFile));
        pkgs.addAll(Arrays.asList(rPackages.split(":")));
        pkgs.remove(appPackage);
        pkgs.remove("");
        for (String pkg : pkgs) {
            StringBuilder b = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (String t : types) {
                // Each alias nested class extends the app's class of the same name, so a reference
                // such as pkg.R.string.x reaches the app's field.
                b.append("  public static final class ").append(t).append(" extends ").append(appPackage).append(".R.").append(t).append(" {");
                // In android.support.* packages, AppCompatTheme_viewInflaterClass is set to the
                // index of supportViewInflaterClass. Support code reading that index therefore
                // gets SUPPORT_INFLATER from the theme.
                if (t.equals("styleable") && pkg.startsWith("android.support.") && inflaterIndex != null)
                    b.append(" public static final int AppCompatTheme_viewInflaterClass = ").append(inflaterIndex).append("; ");
                b.append("}\n");
            }
            write(outDir, pkg, b.append("}\n").toString());
        }
        System.out.println("AarRes r: app R + " + pkgs.size() + " alias R classes");
    }

    static void write(Path outDir, String pkg, String src) throws IOException {
        // Package "com.a.b" is written to outDir/com/a/b/R.java.
        Path p = outDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(p.getParent());
        Files.write(p, src.getBytes("UTF-8"));
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order deletes children before their parent directories.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
