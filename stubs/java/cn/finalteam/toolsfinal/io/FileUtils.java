package cn.finalteam.toolsfinal.io;

import java.io.File;

/** Stand-in for the tools library's file helpers (served by no registry). */
public class FileUtils {

    /** Makes the folder and its parents. */
    public static boolean mkdirs(File folder) {
        return folder.mkdirs();
    }
}
