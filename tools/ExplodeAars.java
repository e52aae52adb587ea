/*
 * Unpacks every .aar file in the input folder, in sorted file-name order, with one pass over each
 * archive's entries. Jar contents all go into one shared class folder, while res/ and assets/
 * files go under a folder named after their AAR. The manifest's package attribute and whether
 * R.txt is non-empty are also recorded. After each AAR, flags decide whether its res folder,
 * assets folder and package join three accumulated strings, which are written to aapt.properties
 * at the end.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper: unpacks the AARs that Maven copied to AAR_DIR. Each AAR's classes.jar and libs/*.jar go into
 * CLASSES_OUT (the compile and test class path); its res/ and assets/ go to RES_OUT/name; RES_OUT/aapt.properties
 * lists the -S and -A arguments and the packages (AARs with a non-empty R.txt) for aapt.
 * Usage: java ExplodeAars.java AAR_DIR CLASSES_OUT RES_OUT
 */
public class ExplodeAars {
    public static void main(String[] args) throws IOException {
        Path aarDir = Paths.get(args[0]), classesOut = Paths.get(args[1]), resOut = Paths.get(args[2]);
        Files.createDirectories(classesOut);
        Files.createDirectories(resOut);
        // listFiles gives null when the folder is missing or unreadable, so the next line turns
        // that into no AARs and empty properties.
        File[] aars = aarDir.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) aars = new File[0];
        // Sorting fixes the order of the -S and -A arguments, and makes the later AAR's copy win
        // when two AARs hold the same class path.
        Arrays.sort(aars);
        StringBuilder resArgs = new StringBuilder(), assetArgs = new StringBuilder();
        // A TreeSet drops duplicate packages and keeps them sorted, so two AARs that declare the
        // same package give one entry.
        Set<String> pkgs = new TreeSet<>();
        Pattern pkgPattern = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");
        for (File aar : aars) {
            // Drops the four characters of ".aar", so "foo-1.0.aar" is unpacked under
            // RES_OUT/foo-1.0.
            String base = aar.getName().substring(0, aar.getName().length() - 4);
            Path dir = resOut.resolve(base).normalize();
            boolean hasRes = false, hasAssets = false, hasR = false;
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar)) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    String name = entry.getName();
                    if (entry.isDirectory()) continue;
                    if (name.startsWith("res/") || name.startsWith("assets/")) {
                        Path target = dir.resolve(name).normalize();
                        // Normalizing before the prefix check catches entries such as
                        // "res/../../x"; one such entry aborts the whole run with an IOException.
                        if (!target.startsWith(dir)) throw new IOException("bad entry " + name);
                        Files.createDirectories(target.getParent());
                        try (InputStream in = zip.getInputStream(entry)) {
                            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                        if (name.startsWith("res/")) hasRes = true; else hasAssets = true;
                    } else if (name.equals("AndroidManifest.xml")) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            Matcher m = pkgPattern.matcher(new String(in.readAllBytes(), "UTF-8"));
                            // Only the first package="..." match is used; a manifest without one
                            // leaves pkg null, which keeps this AAR out of the package list even
                            // when it has an R.txt.
                            if (m.find()) pkg = m.group(1);
                        }
                    } else if (name.equals("R.txt")) {
                        // getSize is -1 when the size is unknown, which also counts as having an
                        // R.txt.
                        hasR = entry.getSize() != 0;
                    } else if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                                if (c.isDirectory()) continue;
                                Path target = classesOut.resolve(c.getName()).normalize();
                                if (!target.startsWith(classesOut.normalize())) throw new IOException("bad entry " + c);
                                Files.createDirectories(target.getParent());
                                // Copying from the ZipInputStream stops at the end of the current
                                // inner entry, so each class file gets only its own bytes.
                                Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
            }
            // Each argument starts with a space, and trim below removes the one in front of the
            // first.
            if (hasRes) resArgs.append(" -S ").append(dir.resolve("res").toAbsolutePath());
            if (hasAssets) assetArgs.append(" -A ").append(dir.resolve("assets").toAbsolutePath());
            if (hasR && pkg != null) pkgs.add(pkg);
        }
        Properties p = new Properties();
        p.setProperty("aar.res.args", resArgs.toString().trim());
        p.setProperty("aar.asset.args", assetArgs.toString().trim());
        // Packages are joined with colons, for example "a.b:c.d".
        p.setProperty("aar.packages", String.join(":", pkgs));
        // Properties.store escapes characters such as ':' and '\' in values, so a reader must use
        // Properties.load to get the paths and the package list back unchanged.
        try (OutputStream out = Files.newOutputStream(resOut.resolve("aapt.properties"))) {
            p.store(out, "written by tools/ExplodeAars.java");
        }
    }
}
