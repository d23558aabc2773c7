/*
 * Runs when the process starts, before any activity. It opens the ActiveAndroid database with the
 * five listed model classes and sets up Fresco for image loading.
 */
package xyz.sylario.sylario;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import xyz.sylario.sylario.db.model.BiaoQing;
import xyz.sylario.sylario.db.model.BiaoQingWithTag;
import xyz.sylario.sylario.db.model.MyCollection;
import xyz.sylario.sylario.db.model.Tags;
import xyz.sylario.sylario.db.model.UploadModel;

/**
 * Opens the database (sylario2.db) and starts Fresco, whose pipeline keeps its buffers in Java
 * memory so that no native code is needed.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The classes listed here are the models registered with this database, so a new model
        // class has to be added here too.
        ActiveAndroid.initialize(new Configuration.Builder(this)
                .setDatabaseName("sylario2.db")
                .addModelClasses(BiaoQing.class, BiaoQingWithTag.class, Tags.class, MyCollection.class, UploadModel.class)
                .create());
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build();
        Fresco.initialize(this, config, null, false);
    }
}
