/*
 * Models an upload batch and, in the nested MyImage, one image record whose snake_case fields
 * match the JSON names. MyImage is Serializable, so a list of them can ride in an Intent extra, as
 * the viewer test passes its "images" list.
 */
package xyz.sylario.sylario.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * A batch of images as posted to the server; Gson uses the field names as the JSON names.
 */
public class MyImages {

    /**
     * Can only be set: with no getter, the list leaves this object through serialization alone,
     * and it stays null until setImages is called.
     */
    private List<MyImage> images;

    public void setImages(List<MyImage> images) {
        this.images = images;
    }

    /**
     * Fields absent from a decoded answer keep Java defaults: 0 for the ints and null for the
     * strings and tagList.
     */
    public static class MyImage implements Serializable {
        private int id;
        private String image_url;
        private int file_size;
        private int image_frames;
        private int image_width;
        private int image_height;
        private String mimetype;
        private String tag;
        /**
         * Has a setter but no getter, so nothing here reads it back, unlike tag.
         */
        private List<String> tagList;
        private String description;
        /**
         * thumb, ctime and user_name have getters but no setters, so they are filled from decoded
         * data, not by callers.
         */
        private int thumb;
        private String ctime;
        private String user_name;

        /**
         * The address to load the image from.
         */
        public String getAppropriatedUrl() {
            // Returns image_url unchanged, so a setImage_url call also changes what this gives;
            // the viewer test breaks an image's address that way.
            return image_url;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public int getFile_size() {
            return file_size;
        }

        public void setFile_size(int file_size) {
            this.file_size = file_size;
        }

        public int getImage_frames() {
            return image_frames;
        }

        public void setImage_frames(int image_frames) {
            this.image_frames = image_frames;
        }

        public int getImage_width() {
            return image_width;
        }

        public void setImage_width(int image_width) {
            this.image_width = image_width;
        }

        public int getImage_height() {
            return image_height;
        }

        public void setImage_height(int image_height) {
            this.image_height = image_height;
        }

        public String getMimetype() {
            return mimetype;
        }

        public void setMimetype(String mimetype) {
            this.mimetype = mimetype;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTagList(List<String> tagList) {
            this.tagList = tagList;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getThumb() {
            return thumb;
        }

        public String getCtime() {
            return ctime;
        }

        public String getUser_name() {
            return user_name;
        }
    }
}
