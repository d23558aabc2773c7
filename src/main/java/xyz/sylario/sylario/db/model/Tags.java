/*
 * Links an image_id to one tag; the pair forms a unique group, so inserting an existing pair is
 * ignored.
 */
package xyz.sylario.sylario.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Tags")
public class Tags extends Model {

    @Column(name = "image_id", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.IGNORE})
    public int imageId;
    @Column(name = "tag", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.IGNORE})
    public String tag;

}
