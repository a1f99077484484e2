/*
 * Reads the zip named by args[0] entry by entry. Each .class entry goes through ASM's
 * ClassRemapper with a Remapper that rewrites every type name by the first matching prefix in
 * NAMES, and all other entries are copied unchanged. The new zip is built in memory and written
 * over the original file only after the input is closed. That ordering is what allows the input
 * and output to be the same path.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Build tool (tools/aar.sh): rewrites, in place, a classes.jar built against the old Android support
 * library so that it refers to the androidx classes instead. The first matching prefix wins.
 */
public class Remap {
    /**
     * Order matters because the first match wins: the ViewPager entry must precede the general
     * v4/view/ entry, or ViewPager would move to androidx/core/view/. Prefixes also match longer
     * class names, so android/support/v7/widget/RecyclerView$Adapter becomes
     * androidx/recyclerview/widget/RecyclerView$Adapter.
     */
    static final String[][] NAMES = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/v4/app/", "androidx/fragment/app/"},
            {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/widget/", "androidx/core/widget/"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Names use the internal slash-separated form, and any name matching no entry is
                // returned unchanged.
                for (String[] n : NAMES) {
                    if (name.startsWith(n[0])) {
                        return n[1] + name.substring(n[0].length());
                    }
                }
                return name;
            }
        };
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(jar)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] b = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flags 0 mean ASM recomputes neither frames nor max stack. Renaming types
                    // leaves the bytecode's shape alone, so the frames read from the input stay
                    // valid.
                    ClassWriter w = new ClassWriter(0);
                    new ClassReader(b).accept(new ClassRemapper(w, remapper), 0);
                    b = w.toByteArray();
                }
                // Only the name is carried over, so each entry is written with ZipOutputStream's
                // default method and a fresh timestamp. Directory entries pass through with empty
                // contents.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(b);
            }
        }
        // The original file is replaced only now, after try-with-resources has closed both
        // streams.
        Files.write(Paths.get(args[0]), jar.toByteArray());
    }
}
