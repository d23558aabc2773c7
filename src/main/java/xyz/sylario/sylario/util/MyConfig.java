/*
 * Computes item widths in pixels for two-column tag rows and three-column grids by subtracting
 * fixed dp gutters from the screen width.
 */
package xyz.sylario.sylario.util;

import android.content.Context;

public class MyConfig {
    public static final int GRID_COUNT = 3;
    public static final int TAG_COUNT = 2;

    public static int getWidth(Context context, int screenWidth) {
        return (screenWidth - SysTool.convertDipToPx(context, 6)) / TAG_COUNT;
    }

    public static int getWidth(Context context, int screenWidth, int columNumber) {
        return (screenWidth - SysTool.convertDipToPx(context, 9)) / GRID_COUNT;
    }

}
