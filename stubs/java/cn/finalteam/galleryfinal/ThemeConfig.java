package cn.finalteam.galleryfinal;

import android.graphics.Color;

/**
 * Stand-in for the photo picker library's theme (served by no registry): the album's title bar
 * colours, its icons and the done button's colours. ORANGE dresses the camera, DARK the album.
 */
public class ThemeConfig {

    public static final ThemeConfig ORANGE = new ThemeConfig(Color.parseColor("#FF9800"), Color.parseColor("#FFB74D"));
    public static final ThemeConfig DARK = new ThemeConfig(Color.parseColor("#333333"), Color.parseColor("#666666"));

    private final int titleBarBgColor;
    private final int fabPressedColor;

    private ThemeConfig(int titleBarBgColor, int fabPressedColor) {
        this.titleBarBgColor = titleBarBgColor;
        this.fabPressedColor = fabPressedColor;
    }

    public int getIconBack() {
        return R.drawable.z2_df_top_goback;
    }

    public int getIconFolderArrow() {
        return R.drawable.ic_gf_triangle_arrow;
    }

    public int getIconClear() {
        return R.drawable.ic_gf_clear;
    }

    public int getIconPreview() {
        return R.drawable.ic_gf_preview;
    }

    public int getIconCamera() {
        return R.drawable.ic_gf_camera;
    }

    public int getIconFab() {
        return R.drawable.ic_gf_done;
    }

    public int getTitleBarBgColor() {
        return titleBarBgColor;
    }

    public int getTitleBarTextColor() {
        return Color.WHITE;
    }

    public int getTitleBarIconColor() {
        return Color.WHITE;
    }

    public int getFabNornalColor() {
        return titleBarBgColor;
    }

    public int getFabPressedColor() {
        return fabPressedColor;
    }
}
