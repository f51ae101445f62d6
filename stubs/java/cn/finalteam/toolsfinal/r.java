package cn.finalteam.toolsfinal;

/** Stand-in for the tools library's string helpers (served by no registry). */
public class r {

    /** True for null or "". */
    public static boolean b(String text) {
        return text == null || text.length() == 0;
    }
}
