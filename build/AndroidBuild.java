/*
 * Build step that stands in for the Android Gradle plugin: it unpacks the AAR libraries that
 * Maven copied to target/aars, compiles the app's and the libraries' resources with aapt (aapt1)
 * into a resource apk for Robolectric, generates the libraries' R classes, and checks that the
 * committed R classes agree with the ids aapt gave.
 *
 * Run by exec-maven-plugin: java build/AndroidBuild.java <target dir> <framework-res.apk>
 */

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Holds the absolute Maven target folder; main sets it from its first argument before any other
 * step runs.
 */
public class AndroidBuild {

    /**
     * Matches resource folders whose first qualifier is two or three lower-case letters,
     * optionally with an -rXX region, or a b+ tag, with any qualifiers after it. For example,
     * "values-pt-rBR" and "values-b+sr+Latn" match, while "values-v21" and "drawable-hdpi" do not.
     * unpack skips every matching folder.
     */
    static final Pattern LANGUAGE_FOLDER = Pattern.compile("^[a-z]+-(b\\+[A-Za-z+]+|[a-z]{2,3}(-r[A-Z]{2})?)(-.*)?$");
    /**
     * Group 1 is the macro's name and group 2 its text, which cannot contain '<'.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    /**
     * Groups the opening tag, the body and the closing tag. DOTALL lets a body span lines, and the
     * lazy body stops each match at its own closing tag.
     */
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    /** The committed R sources of these packages stay as they are; they are only checked. */
    static final List<String> COMMITTED_R = List.of("com.lanrevan.gdrivelite", "androidx.drawerlayout");

    static Path target;

    /**
     * Steps run in a fixed order. The libraries are unpacked first, then macros are inlined across
     * all of them, then aapt compiles. Its R.txt then drives the generated and checked R classes,
     * and finally the Robolectric config is written.
     */
    public static void main(String[] args) throws Exception {
        target = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        // target is a child of the project folder, so the manifest, res and committed R sources
        // are resolved from its parent.
        Path root = target.getParent();
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        Path libRes = target.resolve("aar-res");
        // The folder is wiped so that resources of an AAR dropped since the last run are not
        // compiled again.
        deleteTree(libRes);

        Map<String, Path> aars = listAars(target.resolve("aars"));
        Map<String, Path> testAars = listAars(target.resolve("test-aars"));
        // A library found in both folders is unpacked only once, as a main library, with its
        // resources.
        testAars.keySet().removeAll(aars.keySet());

        // name -> package, R.txt symbols
        Map<String, String> packages = new LinkedHashMap<>();
        Map<String, List<String>> symbols = new LinkedHashMap<>();
        for (Map.Entry<String, Path> aar : aars.entrySet())
            unpack(aar.getKey(), aar.getValue(), classes, libRes, packages, symbols);
        // Test libraries give only classes: the null arguments make unpack skip resources, the
        // manifest and R.txt.
        for (Map.Entry<String, Path> aar : testAars.entrySet())
            unpack(aar.getKey(), aar.getValue(), testClasses, null, null, null);

        // Runs after every library is unpacked, because a macro is looked up among the definitions
        // of all libraries.
        prepareMacros(libRes);

        // The app's own manifest and res come first. --auto-add-overlay lets the library folders
        // added below bring resources that the app does not declare.
        List<String> args2 = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "--max-res-version", "29", "-M", root.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-S", root.resolve("src/main/res").toString()));
        // A library gets a -S folder only if unpack copied resources for it.
        for (String name : dependentsFirst(aars))
            if (Files.isDirectory(libRes.resolve(name)))
                args2.addAll(List.of("-S", libRes.resolve(name).resolve("res").toString()));
        Path rDir = target.resolve("aapt-r");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        // -F writes the resource apk that Robolectric loads, and --output-text-symbols writes the
        // R.txt with aapt's final ids read below.
        args2.addAll(List.of("-F", apk.toString(), "--output-text-symbols", rDir.toString(), "-J", rDir.toString()));
        // stderr is merged into stdout, and all of it is read before waitFor, so a full pipe
        // cannot stall aapt. A nonzero exit fails the build with that text.
        Process aapt = new ProcessBuilder(args2).redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0)
            throw new IllegalStateException("aapt failed:\n" + output);

        Map<String, String> ids = readSymbols(Files.readAllLines(rDir.resolve("R.txt")));
        Path generated = target.resolve("generated-sources/r");
        deleteTree(generated);
        for (Map.Entry<String, String> lib : packages.entrySet()) {
            // Committed packages are only checked below. A library without an R.txt has the empty
            // list from unpack and gets no R class.
            if (COMMITTED_R.contains(lib.getValue()) || symbols.get(lib.getKey()).isEmpty())
                continue;
            writeR(generated, lib.getValue(), symbols.get(lib.getKey()), ids);
        }
        for (String pkg : COMMITTED_R)
            checkCommittedR(root.resolve("src/main/java/" + pkg.replace('.', '/') + "/R.java"), ids);

        // Robolectric reads com/android/tools/test_config.properties from the test classpath, so
        // the tests load this apk and this package's R.
        Path config = Files.createDirectories(testClasses.resolve("com/android/tools"));
        Files.writeString(config.resolve("test_config.properties"),
                "android_resource_apk=" + apk.toAbsolutePath() + "\nandroid_custom_package=com.lanrevan.gdrivelite\n");
    }

    /**
     * Maps each file name without ".aar" to its path, so "foo.aar" becomes "foo". The TreeMap
     * gives name order, and a missing folder gives an empty map.
     */
    static Map<String, Path> listAars(Path dir) throws IOException {
        Map<String, Path> aars = new TreeMap<>();
        if (Files.isDirectory(dir))
            try (Stream<Path> files = Files.list(dir)) {
                files.filter(f -> f.toString().endsWith(".aar"))
                        .forEach(f -> aars.put(f.getFileName().toString().replaceAll("\\.aar$", ""), f));
            }
        return aars;
    }

    /** Unpacks classes.jar and libs/*.jar into the class folder and copies res/ for aapt. */
    static void unpack(String name, Path aar, Path classes, Path libRes,
                       Map<String, String> packages, Map<String, List<String>> symbols) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String path = entry.getName();
                // Jars are unpacked in the name order of the AARs, and REPLACE_EXISTING lets a
                // later one overwrite a class of the same name.
                if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar")))
                    unzipJar(zip.getInputStream(entry), classes);
                else if (libRes != null && path.startsWith("res/") && !entry.isDirectory()) {
                    // The second path segment is the folder, such as "values-fr" for
                    // "res/values-fr/strings.xml".
                    String folder = path.split("/")[1];
                    if (LANGUAGE_FOLDER.matcher(folder).matches())
                        continue;
                    Path out = libRes.resolve(name).resolve(path);
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(entry).readAllBytes();
                    if (path.endsWith(".xml"))
                        data = prepareXml(folder, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Files.write(out, data);
                } else if (packages != null && path.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find())
                        packages.put(name, m.group(1));
                } else if (symbols != null && path.equals("R.txt")) {
                    // Blank lines are dropped so that every kept line splits into the four fields
                    // that writeR reads.
                    symbols.put(name, new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8)
                            .lines().filter(l -> !l.isBlank()).collect(Collectors.toList()));
                }
            }
        }
        // A library without an R.txt still gets an entry, so main's symbols.get never returns null
        // for it.
        if (symbols != null)
            symbols.putIfAbsent(name, List.of());
    }

    static void unzipJar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
            // The jars' META-INF entries are not copied into the class folder.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/"))
                continue;
            Path out = classes.resolve(entry.getName());
            Files.createDirectories(out.getParent());
            // A ZipInputStream reads only up to the end of the current entry, so this copies just
            // that entry's bytes.
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Rewrites what aapt2 reads and aapt1 does not. */
    static String prepareXml(String folder, String xml) {
        // In values folders, <id name="x"/> becomes an id item, and a dimen ending in % becomes a
        // fraction item. For example, <dimen name="w">50%</dimen> becomes <item type="dimen"
        // format="fraction" name="w">50%</item>.
        if (folder.startsWith("values")) {
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                    "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            Matcher m = STYLEABLE.matcher(xml);
            StringBuilder out = new StringBuilder();
            while (m.find()) {
                // Inside each styleable, android:lStar is removed, and format is dropped from
                // android: attributes, keeping the rest of the tag. For example, <attr
                // format="float" name="android:alpha"/> becomes <attr name="android:alpha"/>.
                String body = m.group(2)
                        .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                        .replaceAll("<attr (format=\"[^\"]*\" )?name=\"(android:[^\"]+)\"( format=\"[^\"]*\")?", "<attr name=\"$2\"");
                // quoteReplacement keeps any $ or \ in the body literal.
                m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
            }
            m.appendTail(out);
            return out.toString();
        }
        // Outside values, "@id/" references become "@+id/" so that the id is declared where it is
        // used, and android:lStar attributes are removed.
        return xml.replace("\"@id/", "\"@+id/").replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
    }

    /** Inlines the values of the libraries' macros and drops the macro declarations. */
    static void prepareMacros(Path libRes) throws IOException {
        // Reads every XML file twice: first to collect all macros of all libraries, then to
        // rewrite only the files mentioning "macro".
        Map<String, String> macros = new HashMap<>();
        List<Path> xmlFiles;
        try (Stream<Path> files = Files.walk(libRes)) {
            xmlFiles = files.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path file : xmlFiles) {
            Matcher m = MACRO.matcher(Files.readString(file));
            while (m.find())
                macros.put(m.group(1), m.group(2).trim());
        }
        if (macros.isEmpty())
            return;
        Pattern reference = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (Path file : xmlFiles) {
            String xml = Files.readString(file);
            if (!xml.contains("macro"))
                continue;
            xml = MACRO.matcher(xml).replaceAll("");
            // Up to five rounds resolve macros whose values name other macros. If A is @macro/B
            // and B is text, the first round turns @macro/A into @macro/B and the second into the
            // text.
            for (int pass = 0; pass < 5 && xml.contains("@macro/"); pass++)
                xml = reference.matcher(xml).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
            Files.writeString(file, xml);
        }
    }

    /** Orders the libraries so that each comes before the libraries it depends on. */
    static List<String> dependentsFirst(Map<String, Path> aars) throws IOException {
        // Each AAR's dependencies come from the .pom beside it, and a missing pom counts as no
        // dependencies.
        Map<String, String> byArtifact = new HashMap<>();
        Map<String, Set<String>> deps = new HashMap<>();
        for (Map.Entry<String, Path> aar : aars.entrySet()) {
            Path pom = Paths.get(aar.getValue().toString().replaceAll("\\.aar$", ".pom"));
            String xml = Files.exists(pom) ? Files.readString(pom) : "";
            // The first artifactId in the pom is taken as the library's own.
            Matcher self = Pattern.compile("<artifactId>([^<]+)</artifactId>").matcher(xml);
            if (self.find())
                byArtifact.put(self.group(1), aar.getKey());
            Set<String> names = new HashSet<>();
            Matcher dep = Pattern.compile("<dependency>.*?<artifactId>([^<]+)</artifactId>.*?</dependency>", Pattern.DOTALL).matcher(xml);
            while (dep.find())
                names.add(dep.group(1));
            deps.put(aar.getKey(), names);
        }
        List<String> order = new ArrayList<>();
        Set<String> done = new HashSet<>();
        // visit appends dependencies before their dependents, and the reverse puts dependents
        // first. If a depends on b, visit gives [b, a], and this returns [a, b].
        for (String name : aars.keySet())
            visit(name, deps, byArtifact, done, order);
        Collections.reverse(order);
        return order;
    }

    /**
     * Marking done before recursing ends cycles. Artifacts with no AAR here are skipped.
     */
    static void visit(String name, Map<String, Set<String>> deps, Map<String, String> byArtifact,
                      Set<String> done, List<String> order) {
        if (!done.add(name))
            return;
        for (String artifact : deps.getOrDefault(name, Set.of())) {
            String dep = byArtifact.get(artifact);
            if (dep != null)
                visit(dep, deps, byArtifact, done, order);
        }
        order.add(name);
    }

    /** "type name" -> value, from an R.txt. */
    static Map<String, String> readSymbols(List<String> lines) {
        Map<String, String> ids = new HashMap<>();
        for (String line : lines) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4)
                ids.put(parts[1] + " " + parts[2], parts[3]);
        }
        return ids;
    }

    /**
     * The TreeMap sorts the nested classes by type, and fields keep the R.txt order. parts[0]
     * ("int" or "int[]") becomes the field type.
     */
    static void writeR(Path generated, String pkg, List<String> libSymbols, Map<String, String> ids) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : libSymbols) {
            String[] parts = line.split(" ", 4);
            String type = parts[1], name = parts[2];
            String value = ids.get(type + " " + name);
            // Styleable entries named with _android_lStar fall back to aapt's entry named with
            // _lStar. Otherwise the library's own value is kept when aapt has none.
            if (value == null && name.endsWith("_android_lStar"))
                value = ids.get(type + " " + name.replace("_android_lStar", "_lStar"));
            if (value == null)
                value = parts[3];
            types.computeIfAbsent(type, t -> new StringBuilder())
                    .append("        public static ").append(parts[0]).append(' ').append(name)
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder source = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, fields) -> source.append("    public static final class ").append(type)
                .append(" {\n").append(fields).append("    }\n"));
        source.append("}\n");
        Path file = generated.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, source);
    }

    /** Fails when a field of a committed R class has another value than aapt gave it. */
    static void checkCommittedR(Path rJava, Map<String, String> ids) throws IOException {
        String source = Files.readString(rJava);
        // Captures each nested class up to its own private constructor. The backreference makes
        // the constructor's name match the class.
        Matcher type = Pattern.compile("class (\\w+) \\{(.*?)private \\1\\(\\)", Pattern.DOTALL).matcher(source);
        List<String> errors = new ArrayList<>();
        while (type.find()) {
            Matcher field = Pattern.compile("public static int(\\[\\])? (\\w+)\\s*(=\\s*([^;]+))?;").matcher(type.group(2));
            while (field.find()) {
                String expected = ids.get(type.group(1) + " " + field.group(2));
                // A field with no initializer counts as 0. A field aapt does not know is also an
                // error.
                String committed = field.group(4) == null ? "0" : field.group(4).trim();
                if (expected == null || !normalize(expected).equals(normalize(committed)))
                    errors.add(type.group(1) + "." + field.group(2) + " = " + committed + ", aapt: " + expected);
            }
        }
        // All mismatches are collected first, so one failure reports every wrong field.
        if (!errors.isEmpty())
            throw new IllegalStateException(rJava + " differs from aapt's ids:\n" + String.join("\n", errors));
    }

    static String normalize(String value) {
        // Writes each number in decimal followed by a comma, so hex, decimal and spacing compare
        // equal. For example, "{ 0x10, 16 }" gives "16,16,".
        Matcher number = Pattern.compile("0x[0-9a-fA-F]+|\\d+").matcher(value);
        StringBuilder out = new StringBuilder();
        while (number.find())
            out.append(Long.decode(number.group())).append(',');
        return out.toString();
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir))
            return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order deletes children before their folders.
            for (Path p : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
                Files.delete(p);
        }
    }
}
