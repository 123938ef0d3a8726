/*
 * Picks the vibrant swatch that androidx Palette extracts from a bitmap and returns its RGB
 * colour, or the supplied default when there is none.
 */
package com.ba.baselibrary.utils;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

public class PaletteUtils {

    public static int getColorByPalette(Bitmap bitmap, int defaultColor) {
        Palette.Swatch swatch = Palette.from(bitmap).generate().getVibrantSwatch(); // 获取一种颜色
        if (swatch == null) {
            return defaultColor;
        }
        return swatch.getRgb();
    }

}
