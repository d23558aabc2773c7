/*
 * Decoded tag list answer: an error code plus tags, where each tag's name is readable but its
 * count has no getter.
 */
package xyz.sylario.sylario.net.model;

import java.util.List;

public class TagsResponse {
    private int errcode;
    private List<Tag> data;

    public int getErrcode() {
        return errcode;
    }

    public List<Tag> getData() {
        return data;
    }

    public static class Tag {
        private String tag;
        /**
         * Number of images with this tag.
         */
        private int count;

        public String getTag() {
            return tag;
        }
    }
}
