// Build step that Maven runs (exec-maven-plugin) before the compilers:
// 1. stages src/main/java into target/staged-src, less the files build/excluded-sources.txt lists,
//    with the stand-in libraries of stubs/lib;
// 2. unpacks the classes of the AARs Maven copied (target/aars, target/aars-all) into target/classes
//    and, for test-only ones, target/test-classes;
// 3. links src/main/res with the AARs' resources by Debian's aapt2 against framework-res.apk into
//    target/resources.ap_ (read by Robolectric), with ids pinned by build/ids/*.txt, and writes the R
//    classes: the app's own packages get every symbol, each library package the symbols of its R.txt;
// 4. writes the stand-in servers' certificate (target/stubs.p12, trusted through target/stubs-trust.p12)
//    and target/hosts, which point the hosts of stubs/hosts.txt and of the code's ApiFactory.createService
//    calls at this machine.
// Library resources are rewritten where Debian's aapt2 (framework API 29) can't read them as shipped.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Every other method reads the static paths that main sets, so main must run before any of them.
 * The steps run in a fixed order.
 */
public class Prepare {
    /**
     * base is the absolute project root taken from args[0]. target and staged are resolved under
     * it. staged is rebuilt by stage(), then filled with R classes by resources(), then scanned by
     * stubHosts().
     */
    static Path base, target, staged;
    /**
     * aapt2 link uses this APK as its -I base. aapt dumps it to learn which android: resources
     * exist, so library references to anything absent can be dropped.
     */
    static final Path FRAMEWORK = Path.of("/usr/share/android-framework-res/framework-res.apk");
    static final String AAPT2 = "aapt2";

    public static void main(String[] args) throws Exception {
        base = Path.of(args[0]).toAbsolutePath();
        target = base.resolve("target");
        staged = target.resolve("staged-src");
        // stage() must come first because it deletes staged. If it ran later, it would wipe the R
        // sources that resources() copies in and hide them from the host scan in stubHosts().
        stage();
        unpack(target.resolve("aars"), target.resolve("classes"), Set.of());
        Set<String> main = names(target.resolve("aars"));
        // AARs that also appear by file name in aars are skipped, so test-classes gets only the
        // test-only libraries. For example, with a.aar in aars and a.aar plus b.aar in aars-all,
        // only b.aar is unpacked here.
        unpack(target.resolve("aars-all"), target.resolve("test-classes"), main);
        resources();
        stubHosts();
    }

    /**
     * Returns bare file names. A missing directory gives an empty set, so a missing aars folder
     * makes the second unpack skip nothing.
     */
    static Set<String> names(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return Set.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        }
    }

    // ---- 1. sources
    static void stage() throws IOException {
        Path src = base.resolve("src/main/java");
        List<PathMatcher> excluded = new ArrayList<>();
        for (String line : Files.readAllLines(base.resolve("build/excluded-sources.txt"))) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            excluded.add(FileSystems.getDefault().getPathMatcher("glob:" + line));
        }
        // The whole staged tree is rebuilt each run, so a source removed or newly excluded since
        // the last run doesn't linger.
        deleteTree(staged);
        try (Stream<Path> files = Files.walk(src)) {
            // Casting the stream's iterator method to Iterable allows a plain loop. In that loop
            // Files.copy can throw IOException directly, which a forEach lambda could not.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path rel = src.relativize(f);
                if (excluded.stream().anyMatch(m -> m.matches(rel))) continue;
                Path to = staged.resolve(rel.toString());
                Files.createDirectories(to.getParent());
                // No REPLACE_EXISTING is needed: staged was just deleted, so every target path is
                // new.
                Files.copy(f, to);
            }
        }
        Path lib = base.resolve("stubs/lib");
        // stubs/lib is copied after the sources with REPLACE_EXISTING, so a file there replaces a
        // staged source with the same relative path.
        if (Files.isDirectory(lib)) copyTree(lib, staged);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // A child path sorts after its parent, so reverse order deletes files and
            // subdirectories before the directory that holds them.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    // ---- 2. AAR classes
    static void unpack(Path aars, Path into, Set<String> skip) throws IOException {
        if (!Files.isDirectory(aars)) return;
        // Each AAR gets one empty stamp file per destination, named like "x.aar.classes" or
        // "x.aar.test-classes". The stamp's modification time records the last unpack.
        Path stamps = target.resolve("aar-stamps");
        Files.createDirectories(stamps);
        for (Path aar : Files.list(aars).sorted().toList()) {
            String name = aar.getFileName().toString();
            if (skip.contains(name)) continue;
            Path stamp = stamps.resolve(name + "." + into.getFileName());
            // An AAR is skipped only when its stamp is at least as new as the AAR and the
            // destination still exists. Deleting target/classes therefore forces a full unpack
            // even when stamps remain.
            if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0
                    && Files.isDirectory(into)) continue;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Only the top-level classes.jar and jars under libs/ are copied out. The
                    // AAR's resources, manifest and R.txt are read separately by readLib.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // The nested jar is read as a stream straight from its entry, without
                        // writing it to disk first.
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                            extractJar(jar, into);
                        }
                    }
                }
            }
            // The stamp is written only after every jar has been extracted. A failure part-way
            // leaves no stamp, so that AAR is unpacked again next run.
            Files.writeString(stamp, "");
        }
    }

    /**
     * Writes each file entry of a jar under into, using the entry name as the path. AARs are
     * processed in sorted order, so a same-named class from a later AAR overwrites an earlier one.
     */
    static void extractJar(ZipInputStream jar, Path into) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // Manifests are skipped so jars don't overwrite each other's MANIFEST.MF.
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path to = into.resolve(e.getName());
            Files.createDirectories(to.getParent());
            byte[] data = jar.readAllBytes();
            // Service registration files already present are extended, newline-separated, instead
            // of replaced. This keeps the providers of every jar listed rather than only the last
            // jar's.
            if (e.getName().startsWith("META-INF/services/") && Files.exists(to)) {
                Files.write(to, ("\n" + new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.APPEND);
            } else {
                Files.write(to, data);
            }
        }
    }

    // ---- 3. resources
    record Lib(String name, String pkg, Path res, List<String> symbols) {}

    static void resources() throws Exception {
        Path work = target.resolve("res-work");
        Files.createDirectories(work);
        // Holds entries like "attr/textColor". Library XML referring to any android: resource
        // outside this set is stripped before compiling.
        Set<String> framework = frameworkSymbols(work);
        List<Lib> libs = new ArrayList<>();
        List<Path> flats = new ArrayList<>();
        // Only main AARs contribute resources and R classes; test-only AARs are never linked.
        for (Path aar : Files.list(target.resolve("aars")).sorted().toList()) {
            Lib lib = readLib(aar, work, framework);
            if (lib == null) continue;
            libs.add(lib);
            // Each library's compiled zip is kept between runs until its AAR is newer (see
            // compile).
            if (lib.res != null) flats.add(compile(lib.res, work.resolve("flat/" + lib.name + ".zip"), aar));
        }
        Path appRes = base.resolve("src/main/res");
        Path appFlat = null;
        // App resources are compiled only if src/main/res has at least one entry. Passing a null
        // source makes compile always rebuild them, since a folder has no single file time to
        // compare against.
        if (Files.isDirectory(appRes) && Files.list(appRes).findAny().isPresent()) {
            appFlat = compile(appRes, work.resolve("flat/app.zip"), null);
        }
        Path rJava = work.resolve("r-java");
        deleteTree(rJava);
        Files.createDirectories(rJava);
        // --java writes R.java for the manifest package and any extra packages.
        // --output-text-symbols writes the merged table that is parsed below. --auto-add-overlay
        // lets a later -R input add new resources instead of only overriding existing ones.
        List<String> cmd = new ArrayList<>(List.of(AAPT2, "link", "-o", target.resolve("resources.ap_").toString(),
                "-I", FRAMEWORK.toString(), "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "--java", rJava.toString(), "--output-text-symbols", work.resolve("R.txt").toString(),
                "--auto-add-overlay", "--no-version-vectors", "--warn-manifest-validation"));
        Path ids = work.resolve("stable-ids.txt");
        StringBuilder pinned = new StringBuilder();
        Path idDir = base.resolve("build/ids");
        if (Files.isDirectory(idDir)) {
            for (Path f : Files.list(idDir).sorted().toList()) pinned.append(Files.readString(f)).append('\n');
        }
        Files.writeString(ids, pinned);
        cmd.addAll(List.of("--stable-ids", ids.toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        Path extra = base.resolve("build/r-packages.txt");
        if (Files.exists(extra)) {
            // Each listed package gets a full R from aapt2, with every symbol. writeR then skips
            // it because its R.java already exists.
            for (String p : Files.readAllLines(extra)) if (!p.isBlank() && !p.startsWith("#")) cmd.addAll(List.of("--extra-packages", p.strip()));
        }
        // Library zips come first and the app's last. A later -R input overrides an earlier one,
        // so app resources win over same-named library resources.
        for (Path f : flats) cmd.addAll(List.of("-R", f.toString()));
        if (appFlat != null) cmd.addAll(List.of("-R", appFlat.toString()));
        run(cmd);
        // Keys are "type name" and values are the whole R.txt line. For example, "int id foo
        // 0x7f0a0001" is stored under "id foo", matching the keys in Lib.symbols.
        Map<String, String> table = new HashMap<>();
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            table.put(p[1] + " " + p[2], line);
        }
        // Libraries that share a package merge their symbols into one R. Sorted maps and sets keep
        // the generated source in the same order on every run.
        Map<String, Set<String>> byPkg = new TreeMap<>();
        for (Lib lib : libs) byPkg.computeIfAbsent(lib.pkg, k -> new TreeSet<>()).addAll(lib.symbols);
        for (var e : byPkg.entrySet()) {
            Path out = rJava.resolve(e.getKey().replace('.', '/') + "/R.java");
            // Packages aapt2 already wrote (the manifest package and any extra packages) keep its
            // full R. Only the remaining library packages get a filtered one.
            if (Files.exists(out)) continue;
            writeR(e.getKey(), e.getValue(), table, out);
        }
        // The R sources are copied into staged so the compilers see them alongside the app code.
        copyTree(rJava, staged);
    }

    /**
     * The dump is cached by file existence alone, so it runs once per res-work folder; deleting
     * framework-symbols.txt forces a new dump.
     */
    static Set<String> frameworkSymbols(Path work) throws Exception {
        Path cache = work.resolve("framework-symbols.txt");
        if (!Files.exists(cache)) {
            Process p = new ProcessBuilder("aapt", "d", "resources", FRAMEWORK.toString()).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.waitFor();
            // Keeps the type/name part of each spec line, so "android:attr/textColor" becomes
            // "attr/textColor".
            Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+)").matcher(out);
            Set<String> s = new TreeSet<>();
            while (m.find()) s.add(m.group(1));
            Files.write(cache, s);
        }
        return new HashSet<>(Files.readAllLines(cache));
    }

    static Lib readLib(Path aar, Path work, Set<String> framework) throws IOException {
        // A null result means the AAR has no manifest package, or has neither R.txt symbols nor
        // res files. Such an AAR is neither compiled nor given an R class.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        String pkg = null;
        List<String> symbols = new ArrayList<>();
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
            if (manifest != null) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8));
                if (m.find()) pkg = m.group(1);
            }
            ZipEntry rtxt = zip.getEntry("R.txt");
            if (rtxt != null) {
                for (String line : new String(zip.getInputStream(rtxt).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    String[] p = line.split(" ");
                    // Lines with fewer than three fields are skipped. Each symbol is kept as "type
                    // name" to match the keys of the linked table.
                    if (p.length >= 3) symbols.add(p[1] + " " + p[2]);
                }
            }
            hasRes = zip.stream().anyMatch(e -> e.getName().startsWith("res/") && !e.isDirectory());
            if (pkg == null || (symbols.isEmpty() && !hasRes)) return null;
            Path res = work.resolve("libs/" + name + "/res");
            Path stamp = work.resolve("libs/" + name + "/.done");
            // Resources are re-extracted only when the .done stamp is missing or older than the
            // AAR. deleteTree clears the library's whole folder first so no stale file survives.
            if (hasRes && !(Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0)) {
                deleteTree(res.getParent());
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (!e.getName().startsWith("res/") || e.isDirectory()) continue;
                    // This is the qualifier folder name, such as "values-v31" or "drawable".
                    String dir = e.getName().split("/")[1];
                    Matcher v = Pattern.compile("-v(\\d+)$").matcher(dir);
                    // Folders whose -vNN suffix is 30 or higher are dropped whole: values-v31 and
                    // drawable-v30 are skipped, values-v29 is kept.
                    if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                    // substring(4) strips the leading "res/" from the entry name.
                    Path to = res.resolve(e.getName().substring(4));
                    Files.createDirectories(to.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    if (e.getName().endsWith(".xml")) {
                        data = Rewrite.xml(new String(data, StandardCharsets.UTF_8), dir, to, framework).getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(to, data);
                }
                // finish runs only after every file of the library is written, because a macro or
                // percent dimen may be defined in one file and used in another.
                Rewrite.finish(res);
                Files.writeString(stamp, "");
            }
            // A library with R.txt symbols but no res files gets res null. It adds no -R input but
            // still receives an R class.
            return new Lib(name, pkg, hasRes ? res : null, symbols);
        }
    }

    /**
     * With a source file, an existing out at least as new as the source is reused. A null source
     * always recompiles. The old zip is removed before aapt2 writes a new one.
     */
    static Path compile(Path res, Path out, Path source) throws Exception {
        if (source != null && Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(source)) >= 0) return out;
        Files.createDirectories(out.getParent());
        Files.deleteIfExists(out);
        run(List.of(AAPT2, "compile", "--dir", res.toString(), "-o", out.toString()));
        return out;
    }

    /**
     * Looks up each of the library's "type name" symbols in the linked table, so the library's R
     * carries the ids actually assigned in this link. Symbols not found in the link are left out.
     */
    static void writeR(String pkg, Set<String> symbols, Map<String, String> table, Path out) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String s : symbols) {
            String line = table.get(s);
            // an android: attr newer than the framework here (e.g. lStar) is gone from its styleable: its
            // index points at the library's own attr of that name, which the library reads in its place
            if (line == null && s.contains("_android_") && table.get(s.replace("_android_", "_")) != null) {
                // For example, if "styleable Foo_android_lStar" is missing and "styleable
                // Foo_lStar" maps to "int styleable Foo_lStar 3", the rebuilt line is "int
                // styleable Foo_android_lStar 3".
                String[] q = table.get(s.replace("_android_", "_")).split(" ", 4);
                line = q[0] + " " + q[1] + " " + s.split(" ")[1] + " " + q[3];
            }
            if (line == null) continue;
            String[] p = line.split(" ", 4);
            // Array symbols keep their brace-list value as written in R.txt; every other symbol
            // becomes a single int.
            String decl = p[0].equals("int[]")
                    ? "public static final int[] " + p[2] + " = " + p[3] + ";"
                    : "public static final int " + p[2] + " = " + p[3] + ";";
            // Declarations are grouped into one inner class per resource type, and TreeMap orders
            // those classes by name.
            types.computeIfAbsent(p[1], k -> new StringBuilder()).append("    ").append(decl).append('\n');
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (var t : types.entrySet()) {
            java.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        java.append("}\n");
        Files.createDirectories(out.getParent());
        Files.writeString(out, java);
    }

    /**
     * Existing files at the destination are overwritten. Both stubs/lib and the generated R
     * sources rely on this when copying into staged.
     */
    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).toList()) {
                Path dest = to.resolve(from.relativize(f).toString());
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---- 4. stand-in servers' hosts and certificate
    static void stubHosts() throws Exception {
        Path list = base.resolve("stubs/hosts.txt");
        // hosts.txt must exist. LinkedHashSet keeps file order and drops duplicates, and hosts
        // found in code are appended after these.
        Set<String> hosts = Files.readAllLines(list).stream().map(String::strip)
                .filter(h -> !h.isEmpty() && !h.startsWith("#")).collect(Collectors.toCollection(LinkedHashSet::new));
        // and the hosts the code hands to ApiFactory.createService, read from the code itself
        Pattern service = Pattern.compile("createService\\(\\s*\"https://([^/\"]+)");
        try (Stream<Path> s = Files.walk(staged)) {
            for (Path f : s.filter(Files::isRegularFile).toList()) {
                Matcher m = service.matcher(Files.readString(f));
                while (m.find()) hosts.add(m.group(1));
            }
        }
        // STUB_IP lets several checkouts on one machine run their stand-ins side by side (127.0.0.0/8)
        String ip = System.getenv().getOrDefault("STUB_IP", "127.0.0.1");
        Path hostsFile = target.resolve("hosts");
        // Keeps last run's host names without the IP column, so a changed STUB_IP alone rewrites
        // the hosts file but keeps the certificate.
        List<String> before = Files.exists(hostsFile) ? Files.readAllLines(hostsFile).stream().map(l -> l.replaceFirst("^\\S+ ", "")).toList() : List.of();
        Files.write(hostsFile, hosts.stream().map(h -> ip + " " + h).toList());
        Path keys = target.resolve("stubs.p12"), trust = target.resolve("stubs-trust.p12"), cert = target.resolve("stubs.crt");
        // The certificate is reused only when the trust store exists and the host list is equal in
        // content and order. Any added, removed or reordered host regenerates all three files.
        if (Files.exists(trust) && before.equals(List.copyOf(hosts))) return;
        for (Path p : List.of(keys, trust, cert)) Files.deleteIfExists(p);
        // Every host becomes a DNS entry of one certificate, such as "SAN=dns:a,dns:b", so a
        // single key serves them all.
        String san = "SAN=" + String.join(",", hosts.stream().map(h -> "dns:" + h).toList());
        // Generates the key pair into stubs.p12, exports its certificate to stubs.crt, then
        // imports that certificate into stubs-trust.p12. The old files were deleted first because
        // keytool refuses an alias that already exists.
        run(List.of("keytool", "-genkeypair", "-keystore", keys.toString(), "-storetype", "PKCS12", "-storepass", "changeit",
                "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stubs", "-ext", san));
        run(List.of("keytool", "-exportcert", "-keystore", keys.toString(), "-storepass", "changeit", "-alias", "stubs",
                "-file", cert.toString()));
        run(List.of("keytool", "-importcert", "-noprompt", "-keystore", trust.toString(), "-storetype", "PKCS12",
                "-storepass", "changeit", "-alias", "stubs", "-file", cert.toString()));
    }

    /**
     * Stderr is merged into stdout and read fully before waitFor, so a tool writing a lot of
     * output can't stall on a full pipe. Output is printed only on a non-zero exit, and the
     * exception names the first two arguments, such as "aapt2 link".
     */
    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
        }
    }

    // Rewrites of library resource files that Debian's aapt2 can't read as shipped.
    static class Rewrite {
        static final Pattern ANDROID_REF = Pattern.compile("[?@]android:(?:([a-z]+)/)?([A-Za-z0-9_.]+)");

        static boolean known(String type, String name, Set<String> framework) {
            return framework.contains((type == null ? "attr" : type) + "/" + name);
        }

        /**
         * Returns true as soon as any android: reference in the text is missing from the framework
         * set; text with no references gives false.
         */
        static boolean unknownRef(String text, Set<String> framework) {
            Matcher m = ANDROID_REF.matcher(text);
            while (m.find()) if (!known(m.group(1), m.group(2), framework)) return true;
            return false;
        }

        /**
         * For example, android:lStar="0.5" is removed when attr/lStar is unknown. An attribute of
         * a known name is also removed when its value points at an unknown android: resource.
         */
        static String xml(String text, String dir, Path file, Set<String> framework) {
            // android: attributes the framework doesn't know, and attribute values naming unknown android: resources
            Matcher attrs = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"([^\"]*)\"").matcher(text);
            StringBuilder sb = new StringBuilder();
            while (attrs.find()) {
                boolean drop = !framework.contains("attr/" + attrs.group(1)) || unknownRef(attrs.group(2), framework);
                // quoteReplacement keeps any $ or \ in a kept attribute from being read as a group
                // reference.
                attrs.appendReplacement(sb, drop ? "" : Matcher.quoteReplacement(attrs.group()));
            }
            attrs.appendTail(sb);
            text = sb.toString();
            if (dir.startsWith("values")) {
                // style items and styleable attrs naming unknown android: attrs, or items whose values name unknown resources
                text = replaceAll(text, "<item name=\"android:([A-Za-z0-9_]+)\"[^>/]*>([^<]*)</item>",
                        m -> !framework.contains("attr/" + m.group(1)) || unknownRef(m.group(2), framework) ? "" : m.group());
                // The name group allows no colon, so this pass only covers items not already
                // handled above and removes them only for unknown references in their value.
                text = replaceAll(text, "<item name=\"([A-Za-z0-9_.]+)\"([^>/]*)>([^<]*)</item>",
                        m -> unknownRef(m.group(3), framework) ? "" : m.group());
                // Removes only empty declarations such as <attr name="android:x"/> inside a
                // styleable. An attr with child elements is left as it is.
                text = replaceAll(text, "<attr name=\"android:([A-Za-z0-9_]+)\"\\s*(?:/>|>\\s*</attr>)",
                        m -> !framework.contains("attr/" + m.group(1)) ? "" : m.group());
                // A whole color, dimen, drawable or string value is removed when its text points
                // at an unknown android: resource.
                text = replaceAll(text, "<(color|dimen|drawable|string)\\s+name=\"[^\"]+\"[^>]*>([^<]*)</\\1>",
                        m -> unknownRef(m.group(2), framework) ? "" : m.group());
            }
            return text;
        }

        /**
         * f's result is inserted literally, so returning m.group() leaves a match unchanged and
         * returning "" deletes it.
         */
        static String replaceAll(String text, String regex, java.util.function.Function<Matcher, String> f) {
            Matcher m = Pattern.compile(regex).matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
            m.appendTail(sb);
            return sb.toString();
        }

        // <macro> values inlined where they are used (@macro/name), then dropped
        static void finish(Path res) throws IOException {
            List<Path> files;
            try (Stream<Path> s = Files.walk(res)) {
                files = s.filter(f -> f.toString().endsWith(".xml")).toList();
            }
            Map<String, String> macros = new HashMap<>();
            Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
            for (Path f : files) {
                Matcher m = macro.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).strip());
            }
            // dimensions given as a percentage are fractions, and so are references to them
            Set<String> fractions = new HashSet<>();
            // For example, <dimen name="w">50%</dimen> becomes <item name="w"
            // type="fraction">50%</item>, and each @dimen/w in the library becomes @fraction/w.
            Pattern percent = Pattern.compile("<dimen name=\"([^\"]+)\"([^>]*)>([^<]*%)</dimen>");
            for (Path f : files) {
                Matcher m = percent.matcher(Files.readString(f));
                while (m.find()) fractions.add(m.group(1));
            }
            // With no macros and no percent dimens, no file is read a third time or rewritten.
            if (macros.isEmpty() && fractions.isEmpty()) return;
            for (Path f : files) {
                String text = Files.readString(f);
                // Macro definitions are removed from every file; their uses are inlined below.
                String out = macro.matcher(text).replaceAll("");
                out = replaceAll(out, percent.pattern(),
                        m -> "<item name=\"" + m.group(1) + "\" type=\"fraction\"" + m.group(2) + ">" + m.group(3) + "</item>");
                out = replaceAll(out, "@dimen/([A-Za-z0-9_.]+)", m -> fractions.contains(m.group(1)) ? "@fraction/" + m.group(1) : m.group());
                // Up to five passes let a macro whose value names another macro resolve. An
                // unknown name stays as @macro/name, and a cycle stops after the fifth pass.
                for (int i = 0; i < 5 && out.contains("@macro/"); i++) {
                    out = replaceAll(out, "@macro/([A-Za-z0-9_.]+)", m -> macros.getOrDefault(m.group(1), m.group()));
                }
                // Files are written only when something changed, so their modification times stay
                // put otherwise.
                if (!out.equals(text)) Files.writeString(f, out);
            }
        }
    }
}
