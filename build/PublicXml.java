// Build step: pins every resource that src/main/res defines to the id the given R.java gives it.
// Writes <out>/values/public.xml (and ids.xml with the ids the layouts define with @+id/) for aapt's second -S folder.
// Run: java build/PublicXml.java <R.java> <res dir> <out dir>
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

public class PublicXml {
    /**
     * Folder types whose every file defines one resource, named after the file up to its first
     * dot, so drawable-hdpi/icon.9.png gives drawable/icon.
     */
    static final Set<String> FILE_TYPES = Set.of("anim", "animator", "drawable", "layout", "menu", "raw", "xml", "color", "mipmap");

    public static void main(String[] args) throws IOException {
        // Maps each of R's nested class names (the resource type) to its field names and their
        // decimal id text.
        Map<String, Map<String, String>> r = readR(Paths.get(args[0]));
        Path res = Paths.get(args[1]);
        Map<String, Set<String>> defined = new TreeMap<>();
        Set<String> layoutIds = new TreeSet<>();
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        Pattern valueTag = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|attr|array|plurals|bool|integer|item)\\b([^>]*)>");
        Pattern nameAttr = Pattern.compile("\\bname=\"([^\"]+)\"");
        Pattern typeAttr = Pattern.compile("\\btype=\"([^\"]+)\"");
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            // The type is the folder name before its first dash, so values-v21 counts as values
            // and layout-land as layout.
            String type = dir.split("-")[0];
            String name = f.getFileName().toString().replaceFirst("\\..*$", "");
            boolean xml = f.toString().endsWith(".xml");
            // A file that isn't XML is read as empty text, so it adds no value resources and no
            // @+id names.
            String text = xml ? Files.readString(f, StandardCharsets.UTF_8) : "";
            if (type.equals("values")) {
                // Comments are stripped first so that a commented-out declaration is not pinned.
                Matcher m = valueTag.matcher(text.replaceAll("(?s)<!--.*?-->", ""));
                while (m.find()) {
                    Matcher n = nameAttr.matcher(m.group(2));
                    // A tag without a name is skipped, as is one whose name starts with android:.
                    if (!n.find() || n.group(1).startsWith("android:")) continue;
                    String t = m.group(1);
                    // string-array and integer-array both fall under R's array class.
                    if (t.endsWith("-array")) t = "array";
                    if (t.equals("item")) {
                        Matcher ty = typeAttr.matcher(m.group(2));
                        // An item without a type attribute has no type to pin it under, so it is
                        // skipped.
                        if (!ty.find()) continue;
                        t = ty.group(1);
                    }
                    // Dots become underscores as in R's field names, so Theme.App is looked up as
                    // Theme_App.
                    add(defined, t, n.group(1).replace('.', '_'));
                }
            } else if (FILE_TYPES.contains(type)) {
                add(defined, type, name);
            }
            // Every XML file is searched for @+id, values files included.
            Matcher m = plusId.matcher(text);
            while (m.find()) layoutIds.add(m.group(1));
        }
        // layoutIds is a set, so an id declared in several files is pinned only once.
        for (String id : layoutIds) add(defined, "id", id);

        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : layoutIds) ids.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        for (Map.Entry<String, Set<String>> e : defined.entrySet()) {
            Map<String, String> pinned = r.getOrDefault(e.getKey(), Map.of());
            for (String name : e.getValue()) {
                String id = pinned.get(name);
                if (id == null) {
                    // A missing id is only reported: the name is left out of public.xml and the
                    // run goes on.
                    System.err.println("PublicXml: R.java has no id for " + e.getKey() + "/" + name);
                    continue;
                }
                // R.java holds decimal ids, which are written here in hex; for example, 2130837504
                // becomes 0x7f020000.
                pub.append("  <public type=\"").append(e.getKey()).append("\" name=\"").append(name)
                   .append("\" id=\"0x").append(Integer.toHexString(Integer.parseInt(id))).append("\"/>\n");
            }
        }
        Path out = Paths.get(args[2], "values");
        Files.createDirectories(out);
        Files.writeString(out.resolve("public.xml"), pub.append("</resources>\n"), StandardCharsets.UTF_8);
        Files.writeString(out.resolve("ids.xml"), ids.append("</resources>\n"), StandardCharsets.UTF_8);
    }

    static void add(Map<String, Set<String>> m, String type, String name) {
        m.computeIfAbsent(type, k -> new TreeSet<>()).add(name);
    }

    static Map<String, Map<String, String>> readR(Path rJava) throws IOException {
        Map<String, Map<String, String>> r = new HashMap<>();
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        // Only fields with a plain decimal value match; int[] styleable arrays and hex literals
        // don't.
        Pattern field = Pattern.compile("public static final int (\\w+) = (\\d+);");
        String type = null;
        for (String line : Files.readAllLines(rJava, StandardCharsets.UTF_8)) {
            Matcher c = cls.matcher(line);
            // A class line sets the type for the fields after it, and fields before the first
            // class line are ignored.
            if (c.find()) { type = c.group(1); continue; }
            Matcher f = field.matcher(line);
            if (type != null && f.find()) r.computeIfAbsent(type, k -> new HashMap<>()).put(f.group(1), f.group(2));
        }
        return r;
    }
}
