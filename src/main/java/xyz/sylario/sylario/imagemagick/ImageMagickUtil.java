/*
 * Declares a native convert call that takes an argument array and returns an int code.
 */
package xyz.sylario.sylario.imagemagick;

public class ImageMagickUtil {
    public static native int convert(String[] args);
}
