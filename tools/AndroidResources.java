/*
 * Reads the framework's attr names from an aapt resource dump, gathers the macros of every
 * library, then copies and rewrites each library's res tree, runs a single aapt package over the
 * app's res and all rewritten trees, and finally patches the R.java files aapt wrote. Three static
 * collections carry state between these stages. frameworkAttrs must be filled before any file is
 * rewritten. macros must be complete before any copy. dropped is filled while values files are
 * rewritten and is read only after aapt has run, so main's order of steps must be kept.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step (run by the pom with the JDK's source launcher): compiles the app's resources and the
 * resources of every unpacked AAR with Debian's aapt (Android 10's aapt v1), which rejects parts of
 * modern AAR resources. Each AAR's res/ is copied to target/aar-res/ and rewritten there first:
 * macros expanded, {@code <id name>} written as items, fraction dimens as items, repeated styleable
 * attrs and attrs that the API 29 framework lacks dropped, {@code @id/} forward references written
 * {@code @+id/}, -v30+ and translation folders skipped. After aapt, R.java gets an alias
 * {@code S_android_X} = {@code S_X} for each dropped framework attr of a styleable.
 *
 * Arguments: aarDir outResDir appResDir manifest rDir apkOut minSdk targetSdk frameworkApk
 * extraPackages(':'-joined app-side packages)
 */
public class AndroidResources {
    /**
     * Matched with find anywhere in a folder name. For example values-v31, values-fr-rCA and
     * values-b+sr+Latn are skipped, while values-v21, values-night and drawable-hdpi are kept,
     * because two letters after a dash count as a language only when a dash or the end follows
     * them.
     */
    static final Pattern SKIP_DIR = Pattern.compile("-v(3\\d|[4-9]\\d)\\b|-([a-z]{2}|fil)(-r[A-Z]{2})?(-|$)|-b\\+");
    /**
     * Attr names without the android: prefix, filled in main before any rewrite; every
     * framework-attr filter below reads this set.
     */
    static Set<String> frameworkAttrs = new HashSet<>();
    /**
     * Macro name to trimmed body; a name defined twice keeps the body read last.
     */
    static Map<String, String> macros = new HashMap<>();
    /**
     * Filled by fixValues and read by addStyleableAliases after aapt; as a TreeSet it collapses
     * repeats and keeps the aliases in a stable order.
     */
    static Set<String> dropped = new TreeSet<>(); // "Styleable|attr"

    public static void main(String[] a) throws Exception {
        Path aarDir = Paths.get(a[0]), out = Paths.get(a[1]), appRes = Paths.get(a[2]);
        Path manifest = Paths.get(a[3]), rDir = Paths.get(a[4]), apk = Paths.get(a[5]);
        String frameworkApk = a[8];
        // Only dump lines holding android:attr/NAME: add a name; every other line is ignored.
        for (String line : run(List.of("aapt", "dump", "resources", frameworkApk)).split("\n")) {
            Matcher m = Pattern.compile("android:attr/([A-Za-z0-9_]+):").matcher(line);
            if (m.find()) frameworkAttrs.add(m.group(1));
        }
        // The output tree is removed first because Files.copy in copyRes fails on a target that
        // already exists.
        deleteTree(out);
        List<Path> libs;
        try (Stream<Path> s = Files.list(aarDir)) {
            libs = s.filter(p -> Files.isDirectory(p.resolve("res"))).sorted().collect(Collectors.toList());
        }
        // All macros are collected before any copy, so a file can use a macro defined in a library
        // that sorts after its own.
        for (Path lib : libs) collectMacros(lib.resolve("res"));
        List<String> packages = new ArrayList<>(Arrays.asList(a[9].split(":")));
        List<String> resArgs = new ArrayList<>();
        for (Path lib : libs) {
            Path target = out.resolve(lib.getFileName());
            copyRes(lib.resolve("res"), target);
            resArgs.add("-S");
            resArgs.add(target.toString());
            Path rTxt = lib.resolve("R.txt");
            // A library adds its manifest package only when its R.txt exists and is not empty. A
            // package already listed, from the argument or an earlier library, is not added twice.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // aapt gives the first -S folder precedence when a resource is found in several, so the
        // app's res, placed before the library trees, wins over them.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkApk, "--min-sdk-version", a[6],
                "--target-sdk-version", a[7], "--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", apk.toString(), "-S", appRes.toString()));
        cmd.addAll(resArgs);
        // The merged output is printed only on success; on failure run throws with it instead.
        System.out.print(run(cmd));
        // Must follow aapt, since it edits the R.java files aapt has just written under rDir.
        addStyleableAliases(rDir);
    }

    static String run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, with stderr merged in, so the process cannot
        // stall on a full pipe that nobody reads.
        String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The message names only the first two words of the command, e.g. aapt package, followed
        // by the full output.
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd.subList(0, 2)) + " failed:\n" + text);
        return text;
    }

    static void collectMacros(Path res) throws Exception {
        Path values = res.resolve("values");
        if (!Files.isDirectory(values)) return;
        try (Stream<Path> s = Files.list(values)) {
            for (Path f : s.collect(Collectors.toList())) {
                // A body containing any < is not matched, so only plain-text macros are collected.
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    static void copyRes(Path res, Path target) throws Exception {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.filter(Files::isDirectory).collect(Collectors.toList());
        }
        for (Path dir : dirs) {
            String name = dir.getFileName().toString();
            if (SKIP_DIR.matcher(name).find()) continue;
            Path tdir = target.resolve(name);
            Files.createDirectories(tdir);
            List<Path> files;
            try (Stream<Path> s = Files.list(dir)) {
                files = s.collect(Collectors.toList());
            }
            for (Path f : files) {
                Path t = tdir.resolve(f.getFileName());
                // Files other than XML, such as images, are copied byte for byte.
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, t);
                    continue;
                }
                String text = expandMacros(Files.readString(f));
                if (name.startsWith("values")) {
                    Files.writeString(t, fixValues(text));
                } else {
                    // Every quoted value starting with @id/ is rewritten, not only forward
                    // references; @+id/ for an id that already exists refers to that same id.
                    Files.writeString(t, fixXml(text.replace("\"@id/", "\"@+id/")));
                }
            }
        }
    }

    static String expandMacros(String text) {
        // A macro with no definition becomes @null. quoteReplacement keeps any $ or backslash in a
        // body literal.
        Matcher m = Pattern.compile("@macro/([A-Za-z0-9_]+)").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
        m.appendTail(sb);
        return sb.toString();
    }

    /** Drops android: attributes the API 29 framework lacks from a layout, drawable or color file. */
    static String fixXml(String text) {
        // Whitespace must come right before android:, so xmlns:android is never matched and the
        // namespace declaration stays. $0 puts a known attribute back unchanged, while an unknown
        // one is removed together with its leading whitespace, e.g. android:foo="1" when foo is
        // not in the dump.
        Matcher m = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, frameworkAttrs.contains(m.group(1)) ? "$0" : "");
        m.appendTail(sb);
        return sb.toString();
    }

    static String fixValues(String text) throws Exception {
        // The factory is not namespace-aware, so names such as android:textSize are compared as
        // plain strings, prefix included.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        Element root = doc.getDocumentElement();
        for (Element e : children(root)) {
            String tag = e.getTagName(), name = e.getAttribute("name");
            if (tag.equals("macro")) {
                // Already collected and expanded, so the macro definition itself is not copied.
                root.removeChild(e);
            } else if (tag.equals("id")) {
                Element item = doc.createElement("item");
                item.setAttribute("type", "id");
                item.setAttribute("name", name);
                root.replaceChild(item, e);
            } else if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
                Element item = doc.createElement("item");
                item.setAttribute("type", "dimen");
                item.setAttribute("format", "fraction");
                item.setAttribute("name", name);
                item.setTextContent(e.getTextContent().trim());
                root.replaceChild(item, e);
            } else if (tag.equals("attr") && name.startsWith("android:")) {
                // A framework attr declared at the top level keeps only its name, without a format
                // of its own.
                e.removeAttribute("format");
            } else if (tag.equals("declare-styleable")) {
                // Within one styleable, the second and later entries with the same name are
                // removed. An android: entry missing from the dump is removed too and recorded,
                // e.g. Foo|bar for android:bar in styleable Foo. A kept android: entry loses its
                // format.
                Set<String> seen = new HashSet<>();
                for (Element attr : children(e)) {
                    String an = attr.getAttribute("name");
                    boolean unknown = an.startsWith("android:") && !frameworkAttrs.contains(an.substring(8));
                    if (!seen.add(an) || unknown) {
                        e.removeChild(attr);
                        if (unknown) dropped.add(name + "|" + an.substring(8));
                    } else if (an.startsWith("android:")) {
                        attr.removeAttribute("format");
                    }
                }
            } else if (tag.equals("style")) {
                for (Element item : children(e)) {
                    String in = item.getAttribute("name");
                    // Style items naming an unknown framework attr are removed without being
                    // recorded.
                    if (in.startsWith("android:") && !frameworkAttrs.contains(in.substring(8))) e.removeChild(item);
                }
            }
        }
        StringWriter w = new StringWriter();
        var tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        tf.transform(new DOMSource(doc), new StreamResult(w));
        return w.toString();
    }

    /**
     * Text and comment nodes are skipped. The result is a copied list, so the callers can remove
     * or replace elements while looping without skipping any.
     */
    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }

    static void addStyleableAliases(Path rDir) throws Exception {
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(rDir)) {
            // Every R.java under rDir is patched on its own.
            rFiles = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        for (Path r : rFiles) {
            String text = Files.readString(r);
            StringBuilder extra = new StringBuilder();
            for (String d : dropped) {
                String[] sa = d.split("\\|");
                // For Foo|bar the code looks for Foo_bar, a non-framework attr of the same name in
                // Foo, and if it finds Foo_bar = 3 it writes Foo_android_bar = 3. No alias is
                // written when Foo has no such attr.
                String own = sa[0] + "_" + sa[1], alias = sa[0] + "_android_" + sa[1];
                // (final )? matches the field whether or not aapt declared it final; the alias is
                // always final.
                Matcher m = Pattern.compile("public static (final )?int " + own + "\\s*=\\s*(\\d+);").matcher(text);
                // An alias already present, followed by a space or an equals sign, is not declared
                // again.
                if (m.find() && !text.contains(" " + alias + " ") && !text.contains(" " + alias + "=")) {
                    extra.append("        public static final int ").append(alias).append(" = ").append(m.group(2)).append(";\n");
                }
            }
            if (extra.length() == 0) continue;
            // A file without a styleable class is left unchanged.
            int at = text.indexOf("public static final class styleable {");
            if (at < 0) continue;
            // The aliases go right after the line that opens the styleable class, inside it.
            int brace = text.indexOf('\n', at) + 1;
            Files.writeString(r, text.substring(0, brace) + extra + text.substring(brace));
        }
    }

    static void deleteTree(Path p) throws IOException {
        // A missing path is not an error.
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts every entry before its parent folder, so each folder is already
            // empty when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
