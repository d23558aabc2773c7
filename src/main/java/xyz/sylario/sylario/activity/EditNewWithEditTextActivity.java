/*
 * Shows a still or multi-frame image scaled to the screen, lets the user lay text boxes over it,
 * and exports a GIF through ffmpeg via Videokit. onCreate binds views and registers with EventBus,
 * then initFromIntent reads the path and size extras, sizes the preview, starts frame extraction
 * for multi-frame sources and attaches listeners. Small listener classes in the package hold this
 * activity and change its package-private fields directly. generateGif encodes on a worker thread
 * and posts a MyEvent that onEventMainThread turns into a share or a preview; onDestroy deletes
 * the working folder and unregisters.
 */
package xyz.sylario.sylario.activity;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import fr.enoent.videokit.Videokit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.MyProgressDialog;
import xyz.sylario.sylario.util.MyShareutils;
import xyz.sylario.sylario.util.SysTool;
import xyz.sylario.sylario.util.ToastUtil;
import xyz.sylario.sylario.views.AutoResizeEdittext;

public class EditNewWithEditTextActivity extends AppCompatActivity {
    /**
     * Text boxes placed over the image; the list is created empty in onCreate.
     */
    List<MyView> views;
    MyView currentView;
    boolean hasPendingEdit;
    static String logTag = "EditNewWithEditTextActivity";
    @Bind(R.id.bt_add_white)
    Button bt_add_white;
    @Bind(R.id.rl_root)
    RelativeLayout rl_root;
    @Bind(R.id.simpleDraweeView)
    SimpleDraweeView simpleDraweeView;
    @Bind(R.id.et_content)
    EditText et_content;
    @Bind(R.id.bt_preview)
    Button bt_preview;
    @Bind(R.id.rl_container)
    FrameLayout rl_container;
    @Bind(R.id.iv_image)
    ImageView iv_image;
    @Bind(R.id.bt_add)
    Button bt_add;
    @Bind(R.id.bt_share)
    Button bt_share;
    /**
     * Box whose background the background-colour listeners change; while it is null they only show
     * a toast.
     */
    AutoResizeEdittext backgroundEditText = null;
    @Bind(R.id.ll_choice)
    LinearLayout ll_choice;
    @Bind(R.id.bt_bold)
    Button bt_bold;

    /**
     * When true, a finished export opens PreviewActivity instead of sharing; onEventMainThread
     * sets it back to false on every result except a type 1 event with an empty path.
     */
    boolean openPreview = false;
    /**
     * Path of the latest GIF requested by generateGif, set before encoding ends; the background
     * listeners reset it to null.
     */
    String generatedGifPath = null;
    /**
     * Set by AddWhiteBoxListener just before it triggers bt_add.
     */
    boolean autoAddText = false;
    boolean hasReceivedError = false;
    /**
     * Frame count from the intent; above 1 the source gets a wider display cap, frame extraction,
     * and first-frame sampling for the colour guess.
     */
    int frameCount = 0;

    @Bind(R.id.tv_bg_guess)
    TextView tv_bg_guess;
    @Bind(R.id.tv_bg_transparent)
    TextView tv_bg_transparent;
    @Bind(R.id.tv_bg_white)
    TextView tv_bg_white;
    @Bind(R.id.tv_text_white)
    TextView tv_text_white;
    @Bind(R.id.tv_text_black)
    TextView tv_text_black;
    @Bind(R.id.tv_text_red)
    TextView tv_text_red;
    @Bind(R.id.tv_text_blue)
    TextView tv_text_blue;
    @Bind(R.id.tv_text_green)
    TextView tv_text_green;
    @Bind(R.id.ll_bottom)
    LinearLayout ll_bottom;
    @Bind(R.id.bt_advanced)
    Button bt_advanced;
    @Bind(R.id.rl_advaned_settings)
    RelativeLayout rl_advaned_settings;
    @Bind(R.id.iv_advanced_close)
    ImageView iv_advanced_close;
    private Animator mCurrentAnimator;


    protected ProgressDialog progressDialog;
    private int animationDelay = 2000;

    Boolean autoEncoding;
    int imageWidth;
    int imageHeight;

    String imagePath;
    UUID sessionId = null;


    private int screenWidth;
    private int screenHeight;
    // 表示绘制一个图片，需要这么大小
    int displayWidth;
    int displayHeight;
    int padding = 8;
    int imageMargin = 40;
    // 当前的框的缩放比例
    double scale;
    int deltaX = 29;
    int deltaY = 29;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_new_with_edittext);
        // Views must be bound before initFromIntent, which sizes and fills them.
        ButterKnife.bind(this);
        // Registered here so MyEvent posts from the export thread reach onEventMainThread;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        views = new ArrayList<>();

        // The dialog cannot be cancelled, so only onEventMainThread dismisses it, once an export
        // finishes with a path or fails.
        progressDialog = new MyProgressDialog().create(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        // initFromIntent may call finish() and return early, in which case no listeners are
        // attached.
        initFromIntent();


    }

    /**
     * Both add buttons get fresh listeners holding this activity; AddWhiteBoxListener reaches
     * AddBoxListener through bt_add.performClick.
     */
    protected void setupAddListeners() {
        bt_add_white.setOnClickListener(new AddWhiteBoxListener(this));
        bt_add.setOnClickListener(new AddBoxListener(this));
    }

    /**
     * Every session gets a fresh UUID, so frame files and exported GIFs from different sessions
     * never share names in sylario_make.
     */
    protected void initFromIntent() {
        sessionId = UUID.randomUUID();
        final Intent intent = this.getIntent();
        // The path is relative to sylario_make on external storage; width, height and frames
        // default to 0 when absent.
        imagePath = intent.getStringExtra("path");
        imageWidth = intent.getIntExtra("width", 0);
        imageHeight = intent.getIntExtra("height", 0);
        frameCount = intent.getIntExtra("frames", 0);

        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");

        final String source = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/sylario_make/" + imagePath;
        Log.e(logTag, source + " " + imageWidth + " " + imageHeight);

        screenWidth = SysTool.getScreenWidth(this);
        screenHeight = SysTool.getScreenHeight(this);
        displayWidth = screenWidth - this.imageMargin * 2;
        // Display width is the screen less imageMargin on each side, and multi-frame images are
        // further capped at 2.5 times their own width. E.g. a 1080 px screen gives 1000; a 200 px
        // wide GIF caps it to 500, so scale is 2.5 and a 100 px height shows as 250.
        if (frameCount > 1 && displayWidth > imageWidth * 2.5) {
            displayWidth = (int) (imageWidth * 2.5);
        }

        // With a width extra of 0 the scale is infinite, so a nonzero height casts to
        // Integer.MAX_VALUE and trips the height check below.
        scale = displayWidth * 1.0 / imageWidth;
        displayHeight = (int) (imageHeight * scale);
        // Images too tall for the screen less 50 dp are refused, and the setup below is skipped.
        if (displayHeight > screenHeight - SysTool.convertDipToPx(this, 50)) {
            ToastUtil.show(this, "对不起， 图片太高， 无法编辑");
            this.finish();
            return;
        }

        // The image view takes the scaled size and sits imageMargin px from the parent's left and
        // top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
        params.leftMargin = imageMargin;
        params.topMargin = imageMargin;
        iv_image.setLayoutParams(params);
        // decodeFile returns null when the file is missing or cannot be decoded; the activity then
        // closes.
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        if (bitmap == null) {
            Toast.makeText(this, "发生未知错误， 请重启app 再编辑", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 缩放图片
        Matrix m = new Matrix();
        m.postScale((float) scale, (float) scale);
        Bitmap newBM = null;
        try {
            // Crops from (0,0) to the intent's width and height while scaling; an area larger than
            // the decoded bitmap throws, which closes the activity.
            newBM = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, m, false);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, "对不起，无法编辑此表情");
            finish();
            return;
        }
        // The source is released once the scaled copy exists; newBM is the source itself if scale
        // is exactly 1.
        if (newBM != bitmap) {
            bitmap.recycle();
        }
        // Only multi-frame sources start frame extraction, which runs alongside the rest of setup.
        if (frameCount > 1) {
            // 如果是gif图片， 就开始提取
            new FrameExtractionThread(this).start();
        }


        iv_image.setImageBitmap(newBM);

        Log.e(logTag, "screen render bitmap scaled to: width = "
                + displayWidth + ", height = " + displayHeight);
        // The choice bar starts hidden; hideAdvancedSettings sets it visible.
        ll_choice.setVisibility(View.GONE);

        // Listeners are attached last, only after sizing and decoding have succeeded.
        setupAddListeners();


        setupMainListeners();
    }

    /**
     * Shows the panel above its siblings and hides both bars; requestLayout on the parent applies
     * the new stacking order. Listeners are attached on every opening, each call replacing the
     * previous listener objects.
     */
    final void showAdvancedSettings() {
        rl_advaned_settings.setVisibility(View.VISIBLE);
        rl_advaned_settings.bringToFront();
        ((View) rl_advaned_settings.getParent()).requestLayout();
        ll_choice.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.GONE);
        setupAdvancedListeners();
    }

    /**
     * Reverses showAdvancedSettings and makes both bars visible again; the panel's listeners stay
     * attached.
     */
    final void hideAdvancedSettings() {
        rl_advaned_settings.setVisibility(View.GONE);
        ((View) rl_advaned_settings.getParent()).requestLayout();
        ll_bottom.setVisibility(View.VISIBLE);
        ll_choice.setVisibility(View.VISIBLE);
    }

    private void setupAdvancedListeners() {
        iv_advanced_close.setOnClickListener(new CloseAdvancedListener(this));
        tv_text_white.setOnClickListener(new WhiteTextListener(this));
        tv_text_black.setOnClickListener(new BlackTextListener(this));
        tv_text_blue.setOnClickListener(new BlueTextListener(this));
        tv_text_green.setOnClickListener(new GreenTextListener(this));
        tv_text_red.setOnClickListener(new RedTextListener(this));
        tv_bg_white.setOnClickListener(new WhiteBackgroundListener(this));
        tv_bg_transparent.setOnClickListener(new TransparentBackgroundListener(this));
        tv_bg_guess.setOnClickListener(new GuessBackgroundListener(this));
    }

    /**
     * Which Palette swatch GuessBackgroundListener tries next, cycling 0 to 5.
     */
    int paletteIndex = 0;
    private void setupMainListeners() {
        bt_advanced.setOnClickListener(new OpenAdvancedListener(this));
        rl_root.setOnClickListener(new RootClickListener(this));
        iv_image.setOnClickListener(new ImageClickListener(this));
        et_content.addTextChangedListener(new ContentTextWatcher(this));
        bt_bold.setOnClickListener(new BoldListener(this));
        bt_preview.setOnClickListener(new PreviewListener(this));
        bt_share.setOnClickListener(new ShareListener(this));
    }

    /**
     * Deletes any file at the target name, then asks ffmpeg to read d<sessionId> plus a five-digit
     * counter .jpg files as 10 fps input and write name, whose .gif suffix picks the output
     * format. Returns ffmpeg's success flag.
     */
    private boolean encodeGif(String name) {
        new File(name).delete();
        if (Videokit.getInstance().process(new String[]{"-r", "10", "-i",
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/sylario_make/d" + this.sessionId.toString() + "%05d.jpg",
                name})) {
            Log.e(logTag, "ffmpeg success");
            return true;
        } else {
            Log.e(logTag, "ffmpeg fail");
            return false;
        }
    }

    /**
     * Cleared on every export result except a type 1 event with an empty path.
     */
    boolean isExporting = false;

    /**
     * Runs the encode on a background thread, then posts the result path as a type 1 event (type
     * 0 if it failed) so the UI reacts on the main thread.
     */
    final void generateGif() {

        // The name joins the session id with the current millisecond time, as
        // <sessionId>-<millis>.gif, so repeated exports in one session get separate files.
        final String name = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/sylario_make/" + this.sessionId.toString() + "-" + System.currentTimeMillis() + ".gif";
        // Recorded before encoding starts, so it names the file while the thread is still running
        // and even if encoding fails.
        generatedGifPath = name;
        final long st = System.currentTimeMillis();
        new Thread() {
            public void run() {
                boolean success = encodeGif(name);
                long end = System.currentTimeMillis();
                // Logs whole seconds; integer division drops the remainder.
                Log.e(logTag, "time consumed: " + ((end - st) / 1000));
                // Posting from the worker thread works because EventBus calls onEventMainThread on
                // the UI thread.
                EventBus.getDefault().post(success ? new MyEvent(1, name) : new MyEvent(0));
            };
        }.start();
    }


    long lastTimestamp;

    /**
     * A type 1 event with a path either opens the preview or shares the file, then clears the
     * export flags. Any other type, a failed export, sets hasReceivedError, closes the dialog and
     * clears the flags.
     */
    public void onEventMainThread(MyEvent event) {
        if (event.type == 1) {
            final String path = event.getPath();
            // A success event without a path returns here, leaving the dialog showing and the
            // flags untouched.
            if (path == null || path.equals("")) {
                return;
            }
            progressDialog.dismiss();
            // Sharing hands MyShareutils the file plus a MyImage carrying only the frame count.
            if (!openPreview) {
                MyShareutils shareutils = new MyShareutils();
                MyImages.MyImage image = new MyImages.MyImage();
                image.setImage_frames(frameCount);
                shareutils.share(this, new File(path),
                        image, shareService);
            } else {
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("path", path);
                startActivity(intent);
            }
            isExporting = false;
            openPreview = false;
        } else {
            Log.w("onEventMainThread", "onEventMainThread收到了消息：" + event.type);
            hasReceivedError = true;
            progressDialog.dismiss();
            isExporting = false;
            openPreview = false;
            ToastUtil.show(this, "操作失败， 请重试");
        }
    }

    /**
     * volatile, as it may be written on a thread other than the UI thread whose click handlers
     * read it.
     */
    volatile String firstFramePath = null;
    final void extractFrames() {
        String uuid = this.sessionId.toString();
        // ffmpeg splits the source into palette-colour PNGs in sylario_make, named <sessionId>
        // plus a five-digit counter.
        boolean result = Videokit.getInstance().process(new String[]{"-i",
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/sylario_make/" + imagePath,
                "-f", "image2", "-pix_fmt", "pal8",
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/sylario_make/" + uuid + "%05d.png"});
        // Set even when ffmpeg fails; the image2 muxer numbers from 1, so this names the first
        // frame. If that file is absent, decoding yields null and GuessBackgroundListener shows
        // its failure toast.
        firstFramePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/sylario_make/" + uuid + "00001.png";
        if (result) {
            Log.e(logTag, "ffmpeg success");
        } else {
            Log.e(logTag, "ffmpeg fail");
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the whole sylario_make folder, including the source image and any exported GIF.
        Fullscreen2Activity.deleteRecursively(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/sylario_make/"));
        Log.e(logTag, "onDestroy");
        // Unregistered before super.onDestroy so no later MyEvent reaches this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * One text box: its edit field, an optional TextView, and bold and italic flags; the
     * constructor leaves textView null.
     */
    public static class MyView {
        public TextView textView;
        public AutoResizeEdittext editText;
        public boolean bold;
        public boolean italic;

        public MyView(AutoResizeEdittext et, boolean bold, boolean italic) {
            editText = et;
            this.bold = bold;
            this.italic = italic;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public AutoResizeEdittext getEditText() {
            return editText;
        }

        public void setEditText(AutoResizeEdittext editText) {
            this.editText = editText;
        }

        public boolean isBold() {
            return bold;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public boolean isItalic() {
            return italic;
        }

        public void setItalic(boolean italic) {
            this.italic = italic;
        }
    }

    /**
     * Export result: type 1 with a path is a success and any other type a failure; the
     * one-argument constructor leaves path null. As an inner class it needs an activity instance
     * to be created.
     */
    public class MyEvent {
        public int type;
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public MyEvent(int type) {
            this.type = type;
        }

        public MyEvent(int type, String path) {
            this.type = type;
            this.path = path;
        }
    }

    /**
     * Social share service obtained in initFromIntent and passed to MyShareutils on a successful
     * export.
     */
    public UMSocialService shareService;
    int lineSpacing;
    float textSize;
    int maxLines;
    float strokeWidth;
    float letterSpacing;
    float rotation;


    boolean isTextEdited;

    private AutoResizeEdittext currentEditText = null;
}
