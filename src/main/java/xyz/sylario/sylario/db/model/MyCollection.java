/*
 * Marks an image as collected, with ctime recording when; the unique image_id allows one mark per
 * image.
 */
package xyz.sylario.sylario.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "MyCollection")
public class MyCollection extends Model {


    @Column(name = "image_id", unique = true, onUniqueConflicts = Column.ConflictAction.FAIL)
    public int imageId;
    @Column(name = "ctime")
    public long ctime;
}
