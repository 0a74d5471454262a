/*
 * Copies every file of a jar into a folder, keeping non-class files byte for byte and passing each
 * class file through rewrite, which walks the constant pool and runs each UTF-8 entry through
 * rename. main reads entries in jar order and creates parent folders as it goes. rewrite copies
 * the header and every non-string constant by its fixed size, then copies the rest of the class
 * unchanged.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Unpacks a jar into a folder, moving the class files' references to the old Android support
 * library onto AndroidX (what Android's jetifier does in a Gradle build). Only the constant pool's
 * UTF-8 entries change, so every index in the class stays valid.
 * Usage: java Jetify.java <classes.jar> <output folder>
 */
public class Jetify {
    /**
     * Entries apply top to bottom, so a single class comes before its package prefix.
     * "Landroid/support/v4/view/ViewPager;" first becomes "Landroidx/viewpager/widget/ViewPager;",
     * and the later "android/support/v4/view/" entry then finds nothing to replace.
     */
    private static final String[][] NAMES = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Directory entries are skipped because createDirectories builds each folder from
                // the file paths instead.
                if (entry.isDirectory()) continue;
                byte[] bytes = zip.readAllBytes();
                Path file = out.resolve(entry.getName());
                Files.createDirectories(file.getParent());
                Files.write(file, entry.getName().endsWith(".class") ? rewrite(bytes) : bytes);
            }
        }
    }

    private static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(bytes.length + 256);
        DataOutputStream out = new DataOutputStream(buffer);
        // The magic number, then the minor and major version.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool entries are numbered from 1 to count minus 1, so a count of 10 means nine slots.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // readUTF and writeUTF use the same two-byte length prefix and modified UTF-8 as
                // the class format. writeUTF throws if a renamed string passes 65535 encoded
                // bytes.
                case 1: out.writeUTF(rename(in.readUTF())); break;
                // A long or double fills two pool slots, so the extra increment skips the unused
                // second one.
                case 5: case 6: copy(in, out, 8); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: copy(in, out, 4); break;
                case 15: copy(in, out, 3); break;
                case 7: case 8: case 16: case 19: case 20: copy(in, out, 2); break;
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to strings only by pool index, so it is copied
        // unchanged.
        in.transferTo(out);
        return buffer.toByteArray();
    }

    private static String rename(String value) {
        for (String[] name : NAMES) value = value.replace(name[0], name[1]);
        return value;
    }

    private static void copy(DataInputStream in, DataOutputStream out, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        out.write(b);
    }
}
