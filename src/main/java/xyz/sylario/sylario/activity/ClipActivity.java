package xyz.sylario.sylario.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import xyz.sylario.sylario.R;

/**
 * Builds a "torn" image: the picture is split along a jagged vertical line, and the right half is
 * drawn shifted right with a clip image over the gap.
 */
public class ClipActivity extends AppCompatActivity {
    @Bind(R.id.iv_image)
    ImageView iv_image;

    private  String logTag = "ClipActivity";

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("image");
        // decodeFile returns an immutable bitmap, or null if the path can't be decoded (the screen
        // then closes); the mutable ARGB_8888 copy is needed before a Canvas can draw on it.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            finish();
            return;
        }
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
        int width = bitmap.getWidth();

        int height = bitmap.getHeight();
        Log.e(logTag , "image = " + imagePath +", width = " + bitmap.getWidth() +", height = " + bitmap.getHeight());

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        Path path = new Path();
        // Outlines the right part of the image. The left edge zigzags around width / 2 at offsets
        // -30..+40 px, e.g. width 400 gives x between 170 and 240.
        path.moveTo(width, 0);
        path.lineTo(width, height);

        path.lineTo(width / 2, height);
        path.lineTo(width /2 - 30, (float) (0.8 * height));
        path.lineTo(width /2 + 40, (float) (0.5 * height));
        path.lineTo(width /2 - 20, (float) (0.3 * height));
        path.lineTo(width /2 + 35, (float) (0.1 * height));
        path.lineTo(width /2 , 0);

        path.lineTo(width, 0);

        canvas.drawPath(path, paint);
        // With SRC_IN, only pixels already covered by the white path take on the 1x1 bitmap's
        // colour at (0,0).
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        Bitmap bmp_pinjie = Bitmap.createBitmap(1,1, Config.ARGB_8888);
        canvas.drawBitmap(bmp_pinjie, 0, 0, paint);
        Bitmap clip = BitmapFactory.decodeResource(getResources(), R.mipmap.clip);

        // The output is wide enough for the shifted half (1.7 x width, and at least its right end
        // at width + 139) or the clip, whichever is larger, and tall enough for the image plus the
        // clip height.
        Bitmap newBitmap = Bitmap.createBitmap(Math.max(clip.getWidth(), Math.max((int)(width * 1.7), width + 139)),(int) (height * 1.3) + clip.getHeight(), Config.ARGB_8888);

        Matrix matrix = new Matrix();
        Canvas canvas1 = new Canvas(newBitmap);
        // The identity matrix draws the first bitmap unscaled at the origin.
        canvas1.drawBitmap(bitmap, matrix, new Paint());
        // Drawing has already copied the pixels into newBitmap, so recycling here does not affect
        // the result.
        bitmap.recycle();
        bmp_pinjie.recycle();





        // The file is decoded a second time because the first copy was recycled. It gets the
        // mirror path: the left part up to the same zigzag line.
        Bitmap sourceBitmap = BitmapFactory.decodeFile(imagePath).copy(Config.ARGB_8888, true);

        Canvas bitmapCanvas = new Canvas(sourceBitmap);

        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        Path mPath = new Path();
        mPath.moveTo(0, 0);
        mPath.lineTo(0, height);

        mPath.lineTo(width / 2, height);
        mPath.lineTo(width /2 - 30, (float) (0.8 * height));
        mPath.lineTo(width /2 + 40, (float) (0.5 * height));
        mPath.lineTo(width /2 - 20, (float) (0.3 * height));
        mPath.lineTo(width /2 + 35, (float) (0.1 * height));
        mPath.lineTo(width /2 , 0);

        mPath.lineTo(0, 0);
        bitmapCanvas.drawPath(mPath, mPaint);

        mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));


        Bitmap bitmap_pinjie1 = Bitmap.createBitmap(1,1, Config.ARGB_8888);
        bitmapCanvas.drawBitmap(bitmap_pinjie1, 0, 0, mPaint);



        // Crops from x = width/2 - 40, just left of the zigzag's minimum. Width is w - w/2 + 39,
        // so the crop ends one pixel before the bitmap edge. Images under 80 px wide are cropped
        // from x = 0 at most their whole width.
        Bitmap tempbitmap = Bitmap.createBitmap(sourceBitmap, Math.max(0, width / 2 - 40), 0, Math.min(sourceBitmap.getWidth() - width / 2 + 39, sourceBitmap.getWidth()), sourceBitmap.getHeight());

        // The crop is shifted right by 140 px relative to its source column, which opens a gap
        // where the clip is drawn.
        canvas1.drawBitmap(tempbitmap, width / 2 + 100, 0, new Paint());
        tempbitmap.recycle();
        sourceBitmap.recycle();
        bitmap_pinjie1.recycle();
        // Drawn last so the clip sits on top of both pieces.
        canvas1.drawBitmap(clip, width /2 + 40, 0, new Paint());
        clip.recycle();

        iv_image.setImageDrawable(new BitmapDrawable(getResources(),newBitmap));
    }
}
