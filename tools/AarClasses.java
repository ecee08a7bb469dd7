import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper run by Maven (JDK single-file launch): Maven puts no AAR on a class path, so the
 * entries of each AAR's classes.jar and libs/*.jar are copied into a classes folder.
 * Usage: java AarClasses.java DEST AAR[:AAR...]. Entry times are kept, and an entry that is
 * already there with the same time and size is left alone, so the compiler sees no change.
 */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        File dest = new File(args[0]);
        if (args.length < 2 || args[1].isEmpty()) return;
        for (String aar : args[1].split(File.pathSeparator)) {
            try (ZipFile zip = new ZipFile(aar)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry jar = entries.nextElement();
                    String name = jar.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        copy(zip.getInputStream(jar), dest);
                    }
                }
            }
        }
    }

    private static void copy(InputStream jar, File dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                File out = new File(dest, entry.getName());
                if (out.lastModified() == entry.getTime() && out.length() == entry.getSize()) continue;
                out.getParentFile().mkdirs();
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                out.setLastModified(entry.getTime());
            }
        }
    }
}
