/*
 * Static helpers that move image metadata between MyImages.MyImage objects and ActiveAndroid
 * tables: BiaoQing holds image fields, Tags holds image-tag pairs, MyCollection holds collected
 * images, and UploadModel holds upload records. Writes copy fields into a model and save it. Reads
 * select models and convert them back through toImage. The tables are related through the shared
 * image_id column, not the row ID.
 */
package xyz.sylario.sylario.db;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

import xyz.sylario.sylario.db.model.BiaoQing;
import xyz.sylario.sylario.db.model.BiaoQingWithTag;
import xyz.sylario.sylario.db.model.MyCollection;
import xyz.sylario.sylario.db.model.Tags;
import xyz.sylario.sylario.db.model.UploadModel;
import xyz.sylario.sylario.net.model.MyImages;

public class DBHelper {

    /**
     * executeSingle yields null when no row has this image_id, so false means the id is not
     * stored.
     */
    public static Boolean isSaved(MyImages.MyImage image){
    	BiaoQing bqimg = new Select().from(BiaoQing.class)
                .where("image_id = ?", image.getId()).executeSingle();

    	return bqimg!=null;
    }
    public static void saveSingleBiaoQing(MyImages.MyImage image){

        // An image_id that is already present is skipped, which keeps one BiaoQing row per id.
        if(isSaved(image))
        {
            Log.i("saveSingleBiaoQing", "exists"+image.getId());
            return;
        }

        BiaoQing biaoQing = new BiaoQing();
        biaoQing.fileSize = image.getFile_size();
        biaoQing.imageFrames = image.getImage_frames();
        biaoQing.imageHeight = image.getImage_height();
        biaoQing.imageWidth = image.getImage_width();
        biaoQing.imageUrl = image.getImage_url();
        biaoQing.mimetype = image.getMimetype();
        biaoQing.imageId = image.getId();
        
        biaoQing.save();
    }

    /**
     * All saves share one transaction. endTransaction in finally commits only after
     * setTransactionSuccessful, so an exception midway rolls back the whole batch. Tags are still
     * saved for images skipped as already stored.
     */
    public static void saveAll(List<MyImages.MyImage> liste){
        ActiveAndroid.beginTransaction();
        try {
            for(MyImages.MyImage image: liste){
                saveSingleBiaoQing(image);
                saveTag(image.getId(), image.getTag());
            }
            ActiveAndroid.setTransactionSuccessful();
        }
        finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * The tag is not set here; toImageWithTag adds it for grouped results.
     */
    private static MyImages.MyImage toImage(BiaoQing bq){
        MyImages.MyImage image = new MyImages.MyImage();
        image.setFile_size(bq.fileSize);
        image.setId(bq.imageId);
        image.setImage_frames(bq.imageFrames);
        image.setImage_height(bq.imageHeight);
        image.setImage_url(bq.imageUrl);
        image.setImage_width(bq.imageWidth);
        image.setMimetype(bq.mimetype);

        return image;
    }

    private static MyImages.MyImage toImageWithTag(BiaoQingWithTag bq){
        MyImages.MyImage image = toImage(bq);
        image.setTag(bq.tag);
        return image;
    }

    /**
     * Latest means highest image_id. At most limit rows are returned, without tags.
     */
    public static List<MyImages.MyImage> queryLatest(int limit){

        List<BiaoQing> imageList = new Select().from(BiaoQing.class).orderBy("image_id DESC").limit(limit).execute();
        List<MyImages.MyImage> images = new ArrayList<MyImages.MyImage>();
        for(BiaoQing bm: imageList){
            images.add(toImage(bm));
        }

        return images;
    }

    public static List<MyImages.MyImage> queryByTag(String tag){

        // Images are matched through Tags.image_id, with the tag bound as a parameter. They are
        // ordered by the BiaoQing row ID, newest insert first. An unknown tag gives an empty list.
        String query = "select b.ID, b.image_id, b.image_url, b.file_size, b.image_frames, b.image_width, b.image_height, b.mimetype from " +
                "BiaoQing b where " +
                "image_id in (select image_id from Tags where tags.tag=?) order by id desc;" ;

        List<BiaoQing> imageList = SQLiteUtils.rawQuery(BiaoQing.class, query, new String[] {tag});

        List<MyImages.MyImage> images = new ArrayList<MyImages.MyImage>();
        for(BiaoQing bm: imageList){
            images.add(toImage(bm));
        }

        return images;
    }

    /**
     * Returns one image per distinct tag; images with no Tags row drop out of the join. SQLite
     * takes ungrouped columns from an arbitrary row of each group, so which image stands for a tag
     * is not fixed.
     */
    public static List<MyImages.MyImage> queryAllGroupedByTag(){

        SQLiteUtils.rawQuery(Tags.class, "select * from Tags ", null);

        // one image for each tag
        List<BiaoQingWithTag> imageList = SQLiteUtils.rawQuery(BiaoQingWithTag.class,
                "select biaoqing.Id, biaoqing.image_id, Tags.tag, biaoqing.image_url, biaoqing.file_size, " +
                        "biaoqing.image_frames, biaoqing.image_width, biaoqing.image_height, biaoqing.mimetype " +
                        "from BiaoQing biaoqing, Tags where biaoqing.image_id=Tags.image_id group by (Tags.tag);", null);
        List<MyImages.MyImage> images = new ArrayList<MyImages.MyImage>();
        for(BiaoQingWithTag bm: imageList){
            images.add(toImageWithTag(bm));
        }

        return images;
    }

    /**
     * Returns one row per distinct tag; its image_id comes from an arbitrary row of that group.
     */
    public static List<Tags> queryAllTags(){
        return SQLiteUtils.rawQuery(Tags.class, "select * from Tags group by tag;", null);
    }

    /**
     * Unlike saveSingleBiaoQing, this does not check for an existing image_id. The image is also
     * marked as kept in MyCollection. Any exception is printed and not rethrown.
     */
    public static void insertImage(MyImages.MyImage image){

        // BiaoQing is saved before MyCollection, outside any transaction. If the first save
        // throws, no collection mark is written. If the second throws, the image row stays.
        try {

            BiaoQing biaoQing = new BiaoQing();
            biaoQing.fileSize = image.getFile_size();
            biaoQing.imageFrames = image.getImage_frames();
            biaoQing.imageHeight = image.getImage_height();
            biaoQing.imageWidth = image.getImage_width();
            biaoQing.imageUrl = image.getImage_url();
            biaoQing.mimetype = image.getMimetype();
            biaoQing.imageId = image.getId();
            biaoQing.save();
            // A second mark for the same image_id is rejected by the column's FAIL conflict rule.
            MyCollection kept = new MyCollection();
            kept.imageId = image.getId();
            kept.ctime = System.currentTimeMillis();
            kept.save();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns only collected images, ordered by image_id rather than ctime, at most count rows.
     */
    public static List<MyImages.MyImage> queryRecent(int count){

        List<BiaoQing> imageList = new Select().from(BiaoQing.class).where("image_id in (select image_id from MyCollection)").orderBy("image_id DESC").limit(count).execute();
        List<MyImages.MyImage> images = new ArrayList<MyImages.MyImage>();
        for(BiaoQing bm: imageList){
            images.add(toImage(bm));
        }

        return images;
    }

    /**
     * Counts every BiaoQing row, collected or not.
     */
    public static int countImages(){
        return new Select().from(BiaoQing.class)
                .count();
    }

    /**
     * Removes the MyCollection mark only; the stored BiaoQing and Tags rows remain.
     */
    public static void deleteByImageId(int imageId){
        new Delete().from(MyCollection.class).where("image_id = ?", imageId).execute();
    }

    /**
     * Size, hash and user must all match for the result to be true.
     */
    public static boolean uploadExists(long length, String md5, long userId){
        return new Select().from(UploadModel.class).where("file_size = ?", length).where("md5 = ?", md5).where("user_id = ?", userId).count() >= 1;
    }

    /**
     * Inserts without checking. uploadExists serves as the duplicate check, because this table
     * declares no unique constraint.
     */
    public static void saveUpload(long fileSize, String md5, long userId){
        UploadModel model = new UploadModel();
        model.fileSize = fileSize;
        model.md5 = md5;
        model.userId= userId;
        model.save();
    }
    /**
     * A null tag saves nothing. An empty tag is logged as an error but still saved. Repeating an
     * existing image_id and tag pair adds no row, because their unique group uses IGNORE.
     */
    public static void saveTag(int imageId, String tag){
        if(tag ==null) return;
        Tags tagRow = new Tags();
        tagRow.imageId = imageId;
        if(tag==null || tag.equals("")) Log.e("saveTags", "tag is NULL: "+ imageId);
        tagRow.tag = tag;
        tagRow.save();
    }

}
