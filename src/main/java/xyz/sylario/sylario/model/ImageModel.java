/*
 * Holds a path and a label as two public mutable fields.
 */
package xyz.sylario.sylario.model;

public class ImageModel {
    public String path;
    public String label;
}
