package cn.finalteam.toolsfinal.b;

import java.io.File;

/** Stand-in for the tools library's file helpers (served by no registry). */
public class b {

    /** Makes the folder and its parents. */
    public static boolean m(File folder) {
        return folder.mkdirs();
    }
}
