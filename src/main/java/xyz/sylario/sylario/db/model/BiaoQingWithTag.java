/*
 * BiaoQing plus the tag column, filled by DBHelper's grouped join query.
 */
package xyz.sylario.sylario.db.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "BiaoQingWithTag")
public class BiaoQingWithTag extends BiaoQing {

    @Column(name = "tag")
    public String tag;
}
