import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the Android Gradle plugin's Jetifier (android.enableJetifier), which a Maven build lacks:
 * rewrites the old support-library names in the compiled classes of a library built against it
 * (android-maps-extensions 2.4.0, SlidingUpPanelLayout 3.4.0) to their androidx names. Usage: java Jetify.java DIR
 */
public class Jetify {

    private static final String[][] NAMES = {
            {"android/support/v4/app/", "androidx/fragment/app/"},
            {"android/support/v4/util/", "androidx/collection/"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/widget/", "androidx/core/widget/"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"}};

    public static void main(String[] args) throws IOException {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            classes = files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : classes) Files.write(file, rewrite(Files.readAllBytes(file)));
    }

    /** The class file with its constant pool's UTF8 entries renamed; the rest is copied as it is. */
    static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            if (tag == 1) {
                String value = in.readUTF();
                for (String[] name : NAMES) value = value.replace(name[0], name[1]);
                out.writeUTF(value);
                continue;
            }
            int size = tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : tag == 15 ? 3 : tag == 5 || tag == 6 ? 8 : 4;
            byte[] entry = new byte[size];
            in.readFully(entry);
            out.write(entry);
            if (tag == 5 || tag == 6) i++;
        }
        in.transferTo(out);
        return buffer.toByteArray();
    }
}
