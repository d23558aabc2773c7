/*
 * ActiveAndroid model for one image's metadata, keyed by image_id; reserved has no @Column, so it
 * is never stored.
 */
package xyz.sylario.sylario.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "BiaoQing")
public class BiaoQing extends Model {

    @Column(name = "image_id")
    public int imageId;
    /**
     * Saving a row whose URL already exists replaces that older row.
     */
    @Column(name = "image_url", unique = true, onUniqueConflicts = Column.ConflictAction.REPLACE)
    public String imageUrl;
    @Column(name = "file_size")
    public int fileSize;
    @Column(name = "image_frames")
    public int imageFrames;
    @Column(name = "image_width")
    public int imageWidth;
    @Column(name = "mimetype")
    public String mimetype;
    @Column(name = "image_height")
    public int imageHeight;
    public String reserved;

}
