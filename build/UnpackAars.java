import java.io.*;
import java.nio.file.*;
import java.util.zip.*;
/** java build/UnpackAars.java AAR_DIR UNPACK_DIR CLASSES_DIR [MKDIR...] (run by the pom before compile):
 *  each AAR_DIR/NAME.aar goes whole to UNPACK_DIR/NAME/ (res/ for aapt -S) and the classes of its classes.jar
 *  into CLASSES_DIR; MKDIRs are just created (aapt's -J folder). Maven puts no AAR on a class path, and
 *  maven-dependency-plugin cannot unpack type aar ("No such archiver: 'aar'"). */
public class UnpackAars {
    public static void main(String[] a) throws IOException {
        Path aars = Paths.get(a[0]), root = Paths.get(a[1]), classes = Paths.get(a[2]);
        for (int i = 2; i < a.length; i++) Files.createDirectories(Paths.get(a[i]));
        if (!Files.isDirectory(aars)) return;
        try (DirectoryStream<Path> list = Files.newDirectoryStream(aars, "*.aar")) {
            for (Path aar : list) {
                Path dir = root.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
                try (InputStream in = Files.newInputStream(aar)) { unzip(in, dir, false); }
                Path jar = dir.resolve("classes.jar");
                if (Files.exists(jar)) try (InputStream in = Files.newInputStream(jar)) { unzip(in, classes, true); }
            }
        }
    }
    static void unzip(InputStream in, Path dest, boolean skipMetaInf) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            Path out = dest.resolve(e.getName()).normalize();
            if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName());
            if (skipMetaInf && e.getName().startsWith("META-INF/")) continue;
            if (e.isDirectory()) { Files.createDirectories(out); continue; }
            Files.createDirectories(out.getParent());
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
