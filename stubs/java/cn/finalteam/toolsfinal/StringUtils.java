package cn.finalteam.toolsfinal;

/** Stand-in for the tools library's string helpers (served by no registry). */
public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
