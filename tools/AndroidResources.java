/*
 * Turns the AAR libraries and the app's resources into what Robolectric tests need, with main as
 * the only driver. Main AARs flow through aars, unzip and addClasses into target/classes, while
 * their manifest packages and copied res folders are gathered into two lists; test AARs only add
 * classes to target/test-classes. The res copies are rewritten in place by mend, in list order,
 * and that list, after the app's own res, becomes aapt's -S folders. mend carries one set of attr
 * names from folder to folder, so the order fixed by aars matters there as well as to aapt.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AARs that
 * maven-dependency-plugin copied to target/aar/{main,test}, puts their classes on the class paths
 * (target/classes, target/test-classes), mends their res/ folders for Debian's old aapt, runs aapt
 * over the app's res/ and theirs, which writes R for the app and every library package and the
 * resource apk, and writes Robolectric's test_config.properties.
 *
 * Arguments: the project folder and the build folder.
 */
public class AndroidResources {
    /**
     * Passed to aapt with -I so android: attrs and resources resolve; the path is fixed rather
     * than taken from the arguments.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Pattern ID_REFERENCE = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");

    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        Path unpacked = target.resolve("aar/unpacked");
        Path mendedRes = target.resolve("aar/res");
        // Only the mended copies are wiped here; each AAR's unpack folder is wiped by unzip
        // itself.
        deleteTree(mendedRes);

        List<String> packages = new ArrayList<>();
        List<Path> resFolders = new ArrayList<>();
        // Main AARs supply classes, packages and resources; the test AARs below only supply
        // classes, so their resources never reach aapt.
        for (Path aar : aars(target.resolve("aar/main"))) {
            Path folder = unzip(aar, unpacked.resolve(name(aar)));
            addClasses(folder, target.resolve("classes"));
            // Each main AAR's package is collected even when it has no resources, so aapt writes
            // an R class for it as well.
            packages.add(manifestPackage(folder.resolve("AndroidManifest.xml")));
            Path res = folder.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                Path copy = mendedRes.resolve(name(aar));
                copyTree(res, copy);
                resFolders.add(copy);
            }
        }
        for (Path aar : aars(target.resolve("aar/test"))) {
            addClasses(unzip(aar, unpacked.resolve(name(aar))), target.resolve("test-classes"));
        }
        // Must run after every copy exists and before aapt reads them.
        mend(resFolders);

        Path generated = target.resolve("generated-sources/r");
        Files.createDirectories(generated);
        Path manifest = project.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("resources.ap_");
        Path assets = target.resolve("assets");
        Files.createDirectories(assets);
        // The tests' temporary folder (surefire's java.io.tmpdir).
        Files.createDirectories(target.resolve("tmp"));
        List<String> command = new ArrayList<>();
        // -m makes aapt create package folders under -J, and --auto-add-overlay lets the library
        // folders add resources the app's res lacks; the app's res is the first -S folder.
        command.addAll(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", generated.toString(),
                "-F", apk.toString(), "-S", project.resolve("src/main/res").toString()));
        for (Path res : resFolders) {
            command.add("-S");
            command.add(res.toString());
        }
        command.add("--extra-packages");
        // LinkedHashSet drops a package named by two AARs while keeping first-seen order.
        command.add(String.join(":", new LinkedHashSet<>(packages)));
        // stderr is merged into stdout and read to the end before waitFor, so aapt cannot stall on
        // a full pipe and its whole output lands in the error message.
        Process aapt = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed:\n" + output);
        }

        Path config = target.resolve("robolectric-config/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // All paths are written absolute, so they do not depend on the working folder the tests
        // run in.
        Files.write(config, List.of(
                "android_merged_manifest=" + manifest.toAbsolutePath(),
                "android_merged_assets=" + assets.toAbsolutePath(),
                "android_resource_apk=" + apk.toAbsolutePath(),
                "android_custom_package=" + manifestPackage(manifest)), StandardCharsets.UTF_8);
    }

    /** The AARs in name order, com.android.support and android.arch last (aapt takes the first match). */
    static List<Path> aars(Path folder) throws IOException {
        // A missing folder, when no AARs of that kind were copied, gives an empty list rather than
        // an error.
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(folder)) {
            // The key sorts false before true, then by name: a.aar, com.android.support.x.aar and
            // android.arch.y.aar come out as a, android.arch.y, com.android.support.x.
            return files.filter(p -> p.toString().endsWith(".aar"))
                    .sorted(Comparator.comparing((Path p) -> name(p).startsWith("com.android.support")
                            || name(p).startsWith("android.arch")).thenComparing(AndroidResources::name))
                    .collect(Collectors.toList());
        }
    }

    static String name(Path aar) {
        // Strips only a trailing .aar, so x.aar.aar becomes x.aar; the result names both the
        // unpack folder and the res copy.
        return aar.getFileName().toString().replaceAll("\\.aar$", "");
    }

    static Path unzip(Path zip, Path into) throws IOException {
        // Emptied first, so files from an earlier unpack that this zip lacks do not remain.
        deleteTree(into);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // An entry whose normalized path leaves the folder, such as ../x, is skipped
                // rather than written outside it.
                Path out = into.resolve(entry.getName()).normalize();
                if (!out.startsWith(into)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parents are created for every file because a zip need not list directory
                    // entries before their files.
                    Files.createDirectories(out.getParent());
                    // Copies only the current entry's bytes; getNextEntry then moves past it.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return into;
    }

    /** Unpacks classes.jar and libs/*.jar of an unpacked AAR into a class folder. */
    static void addClasses(Path aar, Path classes) throws IOException {
        // A class present in two jars, or in two AARs, ends up as the copy from whichever is
        // processed last.
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aar.resolve("classes.jar"))) {
            jars.add(aar.resolve("classes.jar"));
        }
        if (Files.isDirectory(aar.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(aar.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    // Jar resources such as META-INF files are not copied; only .class entries
                    // reach the class folder.
                    if (entry.isDirectory() || !entry.getName().endsWith(".class")) {
                        continue;
                    }
                    Path out = classes.resolve(entry.getName()).normalize();
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static String manifestPackage(Path manifest) throws Exception {
        return parse(manifest).getDocumentElement().getAttribute("package");
    }

    /**
     * Mends the libraries' values for the old aapt: {@code <id name>} becomes {@code <item type="id">};
     * an enum or flags attr that an earlier folder defined becomes a reference; android: attrs in a
     * declare-styleable lose their format; every id an XML file names is declared.
     */
    static void mend(List<Path> resFolders) throws Exception {
        // Names of enum or flag attrs defined by earlier folders, so a later folder's redefinition
        // is cut down to a plain reference.
        Set<String> enumAttrs = new HashSet<>();
        for (Path res : resFolders) {
            // Merged into enumAttrs only after this folder is done, so two files of one folder
            // defining the same attr both keep their definition.
            Set<String> defined = new HashSet<>();
            Set<String> declaredIds = new HashSet<>();
            // A TreeSet keeps the generated ids sorted, so aapt_ids.xml comes out the same from
            // run to run.
            Set<String> usedIds = new TreeSet<>();
            for (Path xml : xmlFiles(res)) {
                // Ids are gathered from every XML file, layouts included, before the values-only
                // filter below.
                String text = new String(Files.readAllBytes(xml), StandardCharsets.UTF_8);
                Matcher m = ID_REFERENCE.matcher(text);
                while (m.find()) {
                    usedIds.add(m.group(1));
                }
                // Only files directly inside a values* folder, e.g. values-v21/styles.xml, are
                // parsed and rewritten; others are only scanned for ids.
                if (!xml.getParent().getFileName().toString().startsWith("values")) {
                    continue;
                }
                Document doc = parse(xml);
                for (Element id : elements(doc, "id")) {
                    // renameNode keeps attributes and children and returns the renamed node, which
                    // gets the type; the next loop then counts it as declared.
                    Element item = (Element) doc.renameNode(id, null, "item");
                    item.setAttribute("type", "id");
                }
                for (Element item : elements(doc, "item")) {
                    if ("id".equals(item.getAttribute("type"))) {
                        declaredIds.add(item.getAttribute("name"));
                    }
                }
                // elements copies the live NodeList first, so removing an attr inside this loop
                // does not shift the ones still to visit.
                for (Element attr : elements(doc, "attr")) {
                    String attrName = attr.getAttribute("name");
                    // Only the direct parent counts, so an attr under resources itself is treated
                    // as a definition.
                    boolean inStyleable = "declare-styleable".equals(attr.getParentNode().getNodeName());
                    boolean hasValues = !elements(attr, "enum").isEmpty() || !elements(attr, "flag").isEmpty();
                    // For example, android:orientation in a styleable loses its format whatever
                    // its children; layout_x with enum children that an earlier folder defined
                    // loses format and children in a styleable and is removed outright at top
                    // level; any other attr with values is recorded as defined here.
                    if (inStyleable && attrName.startsWith("android:")) {
                        attr.removeAttribute("format");
                    } else if (hasValues && enumAttrs.contains(attrName)) {
                        if (inStyleable) {
                            attr.removeAttribute("format");
                            while (attr.getFirstChild() != null) {
                                attr.removeChild(attr.getFirstChild());
                            }
                        } else {
                            attr.getParentNode().removeChild(attr);
                        }
                    } else if (hasValues) {
                        defined.add(attrName);
                    }
                }
                // Each parsed values file is written back, changed or not.
                write(doc, xml);
            }
            enumAttrs.addAll(defined);
            // Only ids used but not declared in this folder's values are generated: a layout using
            // @+id/title with no id item named title yields one line for title.
            usedIds.removeAll(declaredIds);
            StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : usedIds) {
                ids.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
            }
            // Written even when no id is missing, leaving an empty resources element, and it
            // replaces any file of that name in the copy.
            Files.createDirectories(res.resolve("values"));
            Files.write(res.resolve("values/aapt_ids.xml"), ids.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static List<Path> xmlFiles(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            // Files.walk is recursive and the result is sorted by path, so files are mended in a
            // fixed order.
            return files.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
    }

    static List<Element> elements(Node parent, String tag) {
        // getElementsByTagName exists on Document and Element but not on Node, hence the casts;
        // any other Node type throws ClassCastException.
        NodeList nodes = parent instanceof Document
                ? ((Document) parent).getElementsByTagName(tag) : ((Element) parent).getElementsByTagName(tag);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    static Document parse(Path xml) throws Exception {
        try (InputStream in = Files.newInputStream(xml)) {
            // The default factory is not namespace aware, so tags are matched on their literal
            // text, prefix included.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
    }

    static void write(Document doc, Path xml) throws Exception {
        // Apart from the encoding the transformer keeps its defaults, and the file is overwritten
        // in place.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        transformer.transform(new DOMSource(doc), new StreamResult(xml.toFile()));
    }

    static boolean hasFiles(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            // True as soon as one regular file is found anywhere below, however deep.
            return files.anyMatch(Files::isRegularFile);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Resolving the relative path as a string also works when from and to belong to
                // different file systems.
                Path out = to.resolve(from.relativize(p).toString());
                // Files.walk gives a folder before its contents, so each folder exists before its
                // files are copied in.
                if (Files.isDirectory(p)) {
                    Files.createDirectories(out);
                } else {
                    Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path folder) throws IOException {
        if (!Files.exists(folder)) {
            return;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            // Reverse path order puts children before parents, a/b/c before a/b before a, so each
            // folder is empty when deleted.
            for (Path p : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }
}
