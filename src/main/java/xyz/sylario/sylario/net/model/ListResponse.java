/*
 * Decoded image list answer: a public error code and the images.
 */
package xyz.sylario.sylario.net.model;

import java.util.List;

public class ListResponse {
    public int errorcode;
    public List<MyImages.MyImage> data;
}
