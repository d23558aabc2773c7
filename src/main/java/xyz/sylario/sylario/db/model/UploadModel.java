/*
 * Records an upload by file size, MD5 string and user id, the three values uploadExists matches.
 */
package xyz.sylario.sylario.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "UploadModel")
public class UploadModel extends Model {

    @Column(name = "file_size")
    public long fileSize;
    @Column(name = "md5")
    public String md5;
    @Column(name = "user_id")
    public long userId;

}
