// Build step run by Maven (exec-maven-plugin, phase generate-sources) with the JDK's
// single-file launcher:  java tools/AarRes.java <basedir>
//
// 1. Unpacks target/aars/main/*.aar (copied there by maven-dependency-plugin):
//    classes.jar + libs/*.jar -> target/classes; res/, assets/, AndroidManifest.xml, R.txt -> target/aapt/aar/<name>/.
//    target/aars/test/*.aar: classes only -> target/test-classes.
// 2. Rewrites library resources that Debian's aapt 10 (API 29) cannot read (aapt2-only syntax, API 30+ folders).
// 3. Merges library manifests' <application> components and permissions into the app manifest.
// 4. Runs aapt: R.java of the app -> target/generated-sources/aapt, resource apk -> target/aapt/resources.ap_;
//    writes an R.java per library package from its R.txt with the merged ids (as AGP does).
// 5. Writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AarRes {
  /**
   * Set with -Daapt.maxApi; a resource folder whose -vN qualifier is above it is left out, so with
   * 29 values-v31 is dropped and drawable-anydpi-v26 is kept.
   */
  static final int MAX_API = Integer.getInteger("aapt.maxApi", 29); // Debian's aapt 10 + framework-res.apk
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String AAPT_NS = "http://schemas.android.com/aapt";

  public static void main(String[] args) throws Exception {
    // The first argument, or the working directory, made absolute and normalized so every path
    // derived from it, and so the stamp, is spelled the same on each run.
    Path base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
    Path target = base.resolve("target");
    Path work = target.resolve("aapt");
    Path gen = target.resolve("generated-sources/aapt");
    Path apk = work.resolve("resources.ap_");
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Path appRes = base.resolve("src/main/res");
    Path appAssets = base.resolve("src/main/assets");
    Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
    // The aapt binary and the framework-res.apk given to -I can be changed with -Daapt and
    // -Dframework.
    String aapt = System.getProperty("aapt", "aapt");
    String framework = System.getProperty("framework", "/usr/share/android-framework-res/framework-res.apk");

    List<Path> mainAars = list(target.resolve("aars/main"), ".aar");
    Set<String> inMain = mainAars.stream().map(x -> x.getFileName().toString()).collect(Collectors.toSet());
    // A test AAR whose file name is also in the main list is dropped, so its classes go only into
    // target/classes and not a second time into test-classes.
    List<Path> testAars = list(target.resolve("aars/test"), ".aar").stream()     // test-only AARs, e.g. androidx.test:monitor
        .filter(x -> !inMain.contains(x.getFileName().toString())).collect(Collectors.toList());

    // Skip everything when nothing changed since the last run.
    String stamp = fingerprint(Stream.of(mainAars, testAars, tree(appRes), tree(appAssets),
        List.of(manifest, base.resolve("tools/AarRes.java"), base.resolve("pom.xml")))
        .flatMap(List::stream).collect(Collectors.toList()));
    Path stampFile = work.resolve("stamp.txt");
    Path testConfig = testClasses.resolve("com/android/tools/test_config.properties");
    // The marker file is checked too, so a run still unpacks again when target/classes was emptied
    // while target/aapt and the stamp stayed.
    if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
        && Files.exists(apk) && Files.exists(testConfig) && Files.exists(classes.resolve(".aar-classes"))) {
      System.out.println("[aar-res] up to date");
      return;
    }
    // Outputs from the last run are wiped so resources and R classes of an AAR that was removed
    // cannot linger; target/classes is not wiped, and freshly unpacked classes overwrite what is
    // there.
    deleteTree(work);
    deleteTree(gen);
    Files.createDirectories(work);
    Files.createDirectories(gen);

    // 1. unpack
    List<Lib> libs = new ArrayList<>();
    for (Path aar : mainAars) libs.add(unpack(aar, work.resolve("aar"), classes));
    // Test AARs only feed classes; the Lib returned is dropped, so their resources and manifests
    // take no part in later steps.
    for (Path aar : testAars) unpack(aar, work.resolve("aar-test"), testClasses);
    Files.createDirectories(classes);
    Files.writeString(classes.resolve(".aar-classes"), "classes of " + mainAars.size() + " AARs\n");

    // 2. rewrite library resources
    Map<String, String> macros = new HashMap<>();
    // Macros of all libraries are gathered before any file is rewritten, so a macro defined in one
    // AAR resolves in another; a name defined twice keeps the value of the AAR that sorts last.
    for (Lib l : libs) collectMacros(l.res, macros);
    Set<String> kept = new TreeSet<>(), dropped = new TreeSet<>();
    // App resources go into kept only, since lib is false, so they never count as API-only.
    if (Files.isDirectory(appRes)) collectNames(appRes, kept, dropped, false);
    List<Path> resDirs = new ArrayList<>();
    for (Lib l : libs) {
      if (!Files.isDirectory(l.res)) continue;
      Path out = work.resolve("res/" + l.name);
      rewriteRes(l.res, out, macros);
      // Names are read from the original res folder, not the rewritten one, because the rewrite
      // leaves out the very folders whose names must be found.
      collectNames(l.res, kept, dropped, true);
      resDirs.add(out);
    }
    // A name defined in an API-only folder and also in a kept one needs no placeholder: color/x in
    // values-v31 and values gets none, color/x only in values-v31 gets one.
    dropped.removeAll(kept);
    Path stubs = work.resolve("res/_stubs");
    // The stub folder is added only when something needs a placeholder, and after all library
    // folders.
    if (writeStubs(dropped, stubs)) resDirs.add(stubs);

    // 3. merge manifests
    Path mergedManifest = work.resolve("AndroidManifest.xml");
    String appPackage = mergeManifests(manifest, libs, mergedManifest);

    // 4. aapt: app R.java (all symbols) + apk; then one R.java per library package with the symbols of its R.txt
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", mergedManifest.toString(), "-I", framework,
        "-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", work.toString()));
    // The app folder comes first in the -S list, and aapt takes the first match from left to
    // right, so app resources win over library ones; --auto-add-overlay lets later folders add
    // names the earlier ones lack.
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
    if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
    // The command is saved with backslash line breaks so it can be pasted into a shell when aapt
    // fails.
    Files.write(work.resolve("aapt-command.txt"), List.of(String.join(" \\\n  ", cmd)));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // The merged output is read to its end before waitFor, so aapt cannot stall on a full pipe.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println(out);
      throw new IllegalStateException("aapt failed (" + rc + "); command in " + work.resolve("aapt-command.txt"));
    }
    // R.txt here is the one --output-text-symbols wrote into the work folder, holding the ids of
    // the whole merged table.
    writeLibraryR(libs, appPackage, work.resolve("R.txt"), gen, base.resolve("src/main/java"));

    // 5. Robolectric build-system API
    Files.createDirectories(testConfig.getParent());
    // Robolectric reads this file from the test classpath to find the manifest, resource apk and
    // package.
    Files.write(testConfig, List.of(
        "android_merged_manifest=" + mergedManifest,
        "android_resource_apk=" + apk,
        "android_custom_package=" + appPackage));
    // The stamp is written only after every step succeeded, so a failed run never matches next
    // time and repeats all steps.
    Files.writeString(stampFile, stamp);
    System.out.println("[aar-res] " + libs.size() + " AARs, "
        + dropped.size() + " stubbed API>" + MAX_API + "-only resources -> " + apk);
  }

  // ---------------------------------------------------------------- unpack
  static class Lib {
    /**
     * name is the AAR file name without .aar; pkg is the manifest's package attribute, or null
     * when there is none.
     */
    String name, pkg;
    Path dir, res;
    /**
     * True only when the AAR holds a non-empty R.txt; writeLibraryR skips the others.
     */
    boolean hasSymbols;
  }

  static Lib unpack(Path aar, Path into, Path classesDir) throws IOException {
    Lib l = new Lib();
    l.name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
    l.dir = into.resolve(l.name);
    l.res = l.dir.resolve("res");
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          try (InputStream in = z.getInputStream(e)) { unjar(in, classesDir); }
        } else if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
          Path t = l.dir.resolve(n);
          Files.createDirectories(t.getParent());
          try (InputStream in = z.getInputStream(e)) { Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING); }
        }
      }
    }
    Path m = l.dir.resolve("AndroidManifest.xml");
    if (Files.exists(m)) {
      // The first package="..." in the manifest text is taken, without parsing the XML.
      Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
      if (mm.find()) l.pkg = mm.group(1);
    }
    Path r = l.dir.resolve("R.txt");
    l.hasSymbols = Files.exists(r) && Files.size(r) > 0;
    return l;
  }

  static void unjar(InputStream in, Path dest) throws IOException {
    ZipInputStream zin = new ZipInputStream(in);
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      String n = e.getName();
      // Jar manifests, signature files and module-info are skipped, as signatures of one jar
      // cannot cover a folder merging many.
      if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")
          || n.endsWith("module-info.class")) continue;
      Path t = dest.resolve(n).normalize();
      // An entry whose normalized path resolves outside dest is skipped.
      if (!t.startsWith(dest)) continue;
      Files.createDirectories(t.getParent());
      // Service files from several jars are appended, so the folder lists the providers of each;
      // any other file of the same path is overwritten by the later jar.
      if (n.startsWith("META-INF/services/") && Files.exists(t)) {   // merge service files
        Files.write(t, zin.readAllBytes(), StandardOpenOption.APPEND);
      } else {
        Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  // ---------------------------------------------------------------- resources
  static final Pattern VERSION = Pattern.compile("-v(\\d+)(-|$)");

  static boolean droppedDir(String dirName) {
    Matcher m = VERSION.matcher(dirName);
    return m.find() && Integer.parseInt(m.group(1)) > MAX_API;
  }

  static void collectMacros(Path res, Map<String, String> macros) throws IOException {
    if (!Files.isDirectory(res)) return;
    Pattern p = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
    for (Path f : tree(res)) {
      // Only .xml files in folders named values* are read; the lazy DOTALL match takes each
      // macro's body up to its own closing tag, trimmed.
      if (!f.getParent().getFileName().toString().startsWith("values") || !f.toString().endsWith(".xml")) continue;
      Matcher m = p.matcher(Files.readString(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
  }

  static void rewriteRes(Path res, Path out, Map<String, String> macros) throws Exception {
    for (Path f : tree(res)) {
      String dir = f.getParent().getFileName().toString();
      // Files in API-only folders are not copied at all; collectNames and writeStubs cover their
      // names.
      if (droppedDir(dir)) continue;
      Path t = out.resolve(res.relativize(f));
      Files.createDirectories(t.getParent());
      if (!f.toString().endsWith(".xml")) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
      String s = Files.readString(f);
      s = s.replaceAll("(?s)<macro name=\"[^\"]+\">.*?</macro>\\s*", "");               // aapt2-only <macro>
      // Up to ten passes, so a macro whose value names another macro resolves too: @macro/a to
      // @macro/b to @string/x in two passes. A macro with no definition stays as written, which
      // keeps the loop running all ten passes.
      for (int i = 0; i < 10 && s.contains("@macro/"); i++) {                               // ... inline its uses
        Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        m.appendTail(sb);
        s = sb.toString();
      }
      s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");   // <id> -> <item type="id">
      // An empty <id></id> pair is rewritten the same way as the self-closing form.
      s = s.replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
      // <attr format=".." name="android:x"/> inside declare-styleable: aapt 10 reads it as a redefinition
      s = s.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
      // Both orders of name and format are handled, since each regex matches one order only.
      s = s.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
      // android:lStar (API 31) in a styleable: keep R.styleable.X_android_lStar, backed by a local attr
      s = s.replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>");
      // Every plain id reference becomes a declaring one, so an id named before, or without, its
      // definition is created instead of failing.
      s = s.replace("\"@id/", "\"@+id/");                                                   // forward id references
      // Matches a bare number, a percentage or a %p value: <dimen name="a">0.5</dimen> becomes an
      // item of type dimen with format fraction holding 0.5, while 4dp does not match and stays a
      // dimen.
      s = s.replaceAll("<dimen name=\"([^\"]+)\">\\s*(-?[0-9.]+%p?)\\s*</dimen>",            // fraction-valued dimen
          "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      // Only files that carry both the aapt namespace and aapt:attr go through the DOM parser; all
      // others are written back as text.
      if (s.contains(AAPT_NS) && s.contains("aapt:attr")) {                                 // inline <aapt:attr> resources
        extractInline(s, t);
      } else {
        Files.writeString(t, s);
      }
    }
  }

  /** Moves each <aapt:attr name="android:x"><child/></aapt:attr> into its own file, as aapt2 does. */
  static void extractInline(String xml, Path file) throws Exception {
    Document doc = parse(xml);
    String baseName = file.getFileName().toString().replaceFirst("\\.xml$", "");
    // One counter for the file and every nested extraction, so each extracted resource name is
    // unique within the folder.
    int[] counter = {0};
    extractInline(doc, file.getParent(), baseName, counter);
    write(doc, file);
  }

  static void extractInline(Document doc, Path dir, String baseName, int[] counter) throws Exception {
    NodeList nl = doc.getElementsByTagNameNS(AAPT_NS, "attr");
    // The NodeList is live, so removing each aapt:attr shrinks it; taking item 0 until it is empty
    // visits them all, nested ones included.
    while (nl.getLength() > 0) {
      Element a = (Element) nl.item(0);
      Element parent = (Element) a.getParentNode();
      Element child = null;
      for (Node n = a.getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof Element) { child = (Element) n; break; }
      // In drawable/ic_x.xml the first one becomes drawable/ic_x__aapt_0.xml and its parent
      // attribute is set to @drawable/ic_x__aapt_0.
      String name = baseName + "__aapt_" + counter[0]++;
      String attr = a.getAttribute("name");
      // The resource type is the folder name before its first dash, so drawable-v24 gives
      // drawable.
      String type = dir.getFileName().toString().split("-")[0];
      if (attr.startsWith("android:")) parent.setAttributeNS(ANDROID_NS, attr, "@" + type + "/" + name);
      else parent.setAttribute(attr, "@" + type + "/" + name);
      parent.removeChild(a);
      if (child != null) {
        Document sub = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        sub.appendChild(sub.importNode(child, true));
        // The imported child loses the namespace declarations of the old root, so xmlns:android is
        // declared on the new root.
        sub.getDocumentElement().setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", ANDROID_NS);
        // Nested aapt:attr inside the extracted child are pulled out first, before the child is
        // written.
        extractInline(sub, dir, baseName, counter);
        write(sub, dir.resolve(name + ".xml"));
      }
    }
  }

  static Document parse(String xml) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for getElementsByTagNameNS and getAttributeNS to match
    // anything.
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(new org.xml.sax.InputSource(new StringReader(xml)));
  }

  static void write(Document doc, Path file) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    try (OutputStream os = Files.newOutputStream(file)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
  }

  /**
   * Tags in a values file whose name attribute defines a resource; item and id are checked
   * separately.
   */
  static final Set<String> VALUE_TAGS = Set.of("string", "color", "dimen", "bool", "integer", "fraction",
      "drawable", "style", "attr", "plurals", "array", "string-array", "integer-array", "declare-styleable");

  /** Records "type/name" of every resource defined under res, split into kept and API>MAX_API-only folders. */
  static void collectNames(Path res, Set<String> kept, Set<String> dropped, boolean lib) throws Exception {
    Pattern newId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    for (Path f : tree(res)) {
      String dir = f.getParent().getFileName().toString();
      // Only library files in API-only folders count as dropped; the same name from any other
      // folder counts as kept.
      Set<String> into = lib && droppedDir(dir) ? dropped : kept;
      String type = dir.split("-")[0];
      if (type.equals("values")) {
        if (!f.toString().endsWith(".xml")) continue;
        Document d = parse(Files.readString(f));
        for (Node n = d.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
          if (!(n instanceof Element)) continue;
          Element e = (Element) n;
          String tag = e.getTagName(), name = e.getAttribute("name");
          if (name.isEmpty()) continue;
          // item takes its type attribute, every *-array is array and declare-styleable is
          // styleable: <string-array name="a"> gives array/a, <item type="id" name="b"/> gives
          // id/b.
          String t = tag.equals("item") ? e.getAttribute("type") : tag.endsWith("-array") ? "array"
              : tag.equals("declare-styleable") ? "styleable" : tag;
          if (tag.equals("item") || VALUE_TAGS.contains(tag) || tag.equals("id")) into.add(t + "/" + name);
          if (tag.equals("declare-styleable")) {
            NodeList attrs = e.getElementsByTagName("attr");
            for (int i = 0; i < attrs.getLength(); i++) {
              String an = ((Element) attrs.item(i)).getAttribute("name");
              // A styleable attr without a namespace prefix also defines attr/name; android:x
              // attrs belong to the framework and add nothing.
              if (!an.contains(":")) into.add("attr/" + an);
            }
          }
        }
      } else {
        String fn = f.getFileName().toString();
        // File resources are named by the file name up to its first dot, so drawable/bg.9.png
        // gives drawable/bg and layout/main.xml gives layout/main.
        into.add(type + "/" + fn.substring(0, fn.indexOf('.') < 0 ? fn.length() : fn.indexOf('.')));
        if (fn.endsWith(".xml")) {
          Matcher m = newId.matcher(Files.readString(f));
          while (m.find()) into.add("id/" + m.group(1));
        }
      }
    }
  }

  /** Placeholders for resources that exist only in API>MAX_API folders, so that library R fields exist. */
  static boolean writeStubs(Set<String> names, Path stubs) throws IOException {
    // False with nothing written, so no empty folder is passed to aapt.
    if (names.isEmpty()) return false;
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String tn : names) {
      String t = tn.substring(0, tn.indexOf('/')), n = tn.substring(tn.indexOf('/') + 1);
      switch (t) {
        // Each placeholder is the smallest legal value of its type, enough for aapt to assign an
        // id and generate the R field.
        case "color": sb.append("  <color name=\"" + n + "\">#00000000</color>\n"); break;
        case "dimen": sb.append("  <dimen name=\"" + n + "\">0dp</dimen>\n"); break;
        case "bool": sb.append("  <bool name=\"" + n + "\">false</bool>\n"); break;
        case "integer": sb.append("  <integer name=\"" + n + "\">0</integer>\n"); break;
        case "string": sb.append("  <string name=\"" + n + "\"></string>\n"); break;
        case "style": sb.append("  <style name=\"" + n + "\" parent=\"\"/>\n"); break;
        case "id": sb.append("  <item type=\"id\" name=\"" + n + "\"/>\n"); break;
        case "attr": sb.append("  <attr name=\"" + n + "\"/>\n"); break;
        case "array": sb.append("  <array name=\"" + n + "\"/>\n"); break;
        case "drawable": case "mipmap": sb.append("  <item type=\"" + t + "\" name=\"" + n + "\">#00000000</item>\n"); break;
        // Types with no case here, such as layout or styleable, get no placeholder, so an R field
        // that needs one may still be absent.
        default: System.out.println("[aar-res] WARNING: no stub for API>" + MAX_API + "-only " + tn);
      }
    }
    Files.createDirectories(stubs.resolve("values"));
    Files.writeString(stubs.resolve("values/stubs.xml"), sb.append("</resources>\n"));
    return true;
  }

  /**
   * Like AGP: an R class for each library package, holding the symbols of the library's R.txt with the values
   * aapt gave them in the merged table (aapt's --extra-packages would copy every symbol into every package).
   */
  static void writeLibraryR(List<Lib> libs, String appPackage, Path rTxt, Path gen, Path sources) throws IOException {
    Map<String, String> value = new HashMap<>(), kind = new HashMap<>();
    for (String line : Files.readAllLines(rTxt)) {
      // An R.txt line is kind, type, name, value; the limit of four keeps a styleable array value
      // whole: "int[] styleable Foo { 0x7f010001 }" stores kind int[] and value "{ 0x7f010001 }"
      // under styleable/Foo.
      String[] p = line.split(" ", 4);
      if (p.length < 4) continue;
      value.put(p[1] + "/" + p[2], p[3]);
      kind.put(p[1] + "/" + p[2], p[0]);
    }
    Map<String, Map<String, TreeSet<String>>> byPkg = new TreeMap<>();   // package -> type -> names
    for (Lib l : libs) {
      // Libraries without symbols or package are skipped, and so is one sharing the app package,
      // whose R.java aapt has already generated.
      if (!l.hasSymbols || l.pkg == null || l.pkg.equals(appPackage)) continue;
      // a package whose R.java is checked in keeps it (its ids are pinned in res/values/public.xml)
      if (Files.exists(sources.resolve(l.pkg.replace('.', '/') + "/R.java"))) continue;
      List<String> missing = new ArrayList<>();
      for (String line : Files.readAllLines(l.dir.resolve("R.txt"))) {
        String[] p = line.split(" ", 4);
        // Only type and name are needed from the library's line; its value is replaced by the
        // merged one.
        if (p.length < 3) continue;
        if (!value.containsKey(p[1] + "/" + p[2])) { missing.add(p[1] + "/" + p[2]); continue; }
        // Sorted maps give a stable output order, and two AARs with the same package merge into
        // one R with each name once.
        byPkg.computeIfAbsent(l.pkg, k -> new TreeMap<>()).computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[2]);
      }
      if (!missing.isEmpty())
        System.out.println("[aar-res] note: " + l.name + " R.txt lists " + missing.size()
            + " symbols that no AAR here defines (built against other versions), left out: "
            + missing.subList(0, Math.min(4, missing.size())) + (missing.size() > 4 ? "..." : ""));
    }
    // From the example entry this writes the field public static final int[] Foo = { 0x7f010001
    // };.
    for (Map.Entry<String, Map<String, TreeSet<String>>> e : byPkg.entrySet()) {
      StringBuilder sb = new StringBuilder("/* generated by tools/AarRes.java */\npackage " + e.getKey()
          + ";\n\npublic final class R {\n");
      for (Map.Entry<String, TreeSet<String>> t : e.getValue().entrySet()) {
        sb.append("  public static final class ").append(t.getKey()).append(" {\n");
        for (String n : t.getValue()) {
          String k = t.getKey() + "/" + n;
          sb.append("    public static final ").append(kind.get(k)).append(' ').append(n).append(" = ")
              .append(value.get(k)).append(";\n");
        }
        sb.append("  }\n");
      }
      // Written into the generated-sources folder beside the app's R.java.
      Path f = gen.resolve(e.getKey().replace('.', '/') + "/R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, sb.append("}\n"));
    }
    System.out.println("[aar-res] R classes for " + byPkg.size() + " library packages");
  }

  // ---------------------------------------------------------------- manifest
  /** Appends library <uses-permission> and <application> components; merges same-named components' children. */
  static String mergeManifests(Path appManifest, List<Lib> libs, Path out) throws Exception {
    Document app = parse(Files.readString(appManifest));
    Element root = app.getDocumentElement();
    // The app package is returned to main and also replaces ${applicationId} in each library
    // manifest.
    String pkg = root.getAttribute("package");
    Element appEl = first(root, "application");
    // An application element is added when the app manifest has none, so library components still
    // have a parent.
    if (appEl == null) { appEl = app.createElement("application"); root.appendChild(appEl); }
    Set<String> perms = new HashSet<>();
    for (Element e : children(root, "uses-permission")) perms.add(e.getAttributeNS(ANDROID_NS, "name"));
    Map<String, Element> comps = new HashMap<>();
    // Components are keyed by tag and android:name, so an activity and a service with the same
    // class name stay apart.
    for (Element e : children(appEl, null)) comps.put(e.getTagName() + "|" + e.getAttributeNS(ANDROID_NS, "name"), e);
    for (Lib l : libs) {
      Path m = l.dir.resolve("AndroidManifest.xml");
      if (!Files.exists(m)) continue;
      Element lr = parse(Files.readString(m).replace("${applicationId}", pkg)).getDocumentElement();
      for (Element e : children(lr, "uses-permission")) {
        // A permission is added only the first time its name is seen, and placed before
        // <application> so permissions stay ahead of it; uses-permission and application children
        // are the only library elements merged.
        if (perms.add(e.getAttributeNS(ANDROID_NS, "name"))) root.insertBefore(app.importNode(e, true), appEl);
      }
      Element la = first(lr, "application");
      if (la == null) continue;
      for (Element e : children(la, null)) {
        String key = e.getTagName() + "|" + e.getAttributeNS(ANDROID_NS, "name");
        Element have = comps.get(key);
        if (have == null) {
          Element c = (Element) app.importNode(e, true);
          appEl.appendChild(c);
          comps.put(key, c);
        } else {   // e.g. androidx.startup.InitializationProvider declared by several libraries
          Set<String> seen = new HashSet<>();
          for (Element c : children(have, null)) seen.add(c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name"));
          for (Element c : children(e, null))
            if (seen.add(c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name"))) have.appendChild(app.importNode(c, true));
        }
      }
    }
    // Attributes in the tools namespace are dropped from the whole merged tree before writing.
    stripTools(root);
    write(app, out);
    return pkg;
  }

  static void stripTools(Element e) {
    NamedNodeMap attrs = e.getAttributes();
    // Walking backwards keeps the indexes valid while attributes are removed from the live map.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      if ("http://schemas.android.com/tools".equals(a.getNamespaceURI())) e.removeAttributeNode(a);
    }
    for (Element c : children(e, null)) stripTools(c);
  }

  static Element first(Element e, String tag) {
    List<Element> l = children(e, tag);
    return l.isEmpty() ? null : l.get(0);
  }

  static List<Element> children(Element e, String tag) {
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) l.add((Element) n);
    return l;
  }

  // ---------------------------------------------------------------- files
  static List<Path> list(Path dir, String suffix) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.list(dir)) {
      // Sorted by path so AARs, macros and stamp lines come in the same order on each run.
      return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
    }
  }

  static List<Path> tree(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.walk(dir)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
  }

  static String fingerprint(List<Path> files) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (Path f : files) {
      // A missing input, such as an absent assets folder, is skipped instead of failing; its later
      // appearance changes the stamp.
      if (!Files.exists(f)) continue;
      BasicFileAttributes a = Files.readAttributes(f, BasicFileAttributes.class);
      // Each line is path, size and modification time in milliseconds, so editing or touching any
      // input forces a full run.
      sb.append(f).append(' ').append(a.size()).append(' ').append(a.lastModifiedTime().toMillis()).append('\n');
    }
    return sb.toString();
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order deletes files before their folders, since a folder must be empty to be
      // deleted.
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }
}
