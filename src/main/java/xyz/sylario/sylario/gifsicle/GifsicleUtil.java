/*
 * Declares a native entry point that takes gifsicle-style argument arrays and returns a string.
 */
package xyz.sylario.sylario.gifsicle;

public class GifsicleUtil {
    public static native String execute(String[] args);
}
