package cn.finalteam.toolsfinal.io;

/** Stand-in for the tools library's file name helpers (served by no registry). */
public class FilenameUtils {

    /** The extension after the last dot of the name, without the dot ("" when there is none). */
    public static String getExtension(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
