/*
 * Walks the user through a list of image file paths one at a time, collecting tags and a
 * description for each before uploading it. onCreate reads the paths and shows the first one. The
 * user adds tags through AddTagActivity, shown as draggable views in rl_container, and writes a
 * description or has one guessed from text recognized on a background thread. The OK button
 * uploads the file, then submits its metadata to YJService. A successful upload bumps uploadCount
 * and moves on through showNextImage, which resets the per-image fields (imagePath, tags,
 * tagViews, description, guessing). The count goes back to the caller when the activity finishes.
 */
package xyz.sylario.sylario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.upyun.block.api.listener.CompleteListener;
import com.upyun.block.api.listener.ProgressListener;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.net.YJService;
import xyz.sylario.sylario.net.YJServiceUtil;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.net.model.TagsResponse;
import xyz.sylario.sylario.net.model.UploadResponse;
import xyz.sylario.sylario.net.model.UserInfo;
import xyz.sylario.sylario.util.BaiduOCR;
import xyz.sylario.sylario.util.BitMapUtil;
import xyz.sylario.sylario.util.MyShareutils;
import xyz.sylario.sylario.util.SearchTagUtil;
import xyz.sylario.sylario.util.SharedPreferenceUtil;
import xyz.sylario.sylario.util.SysTool;
import xyz.sylario.sylario.util.ToastUtil;
import xyz.sylario.sylario.util.UpyUploadUtil;

public class PickOneImageActivity extends AppCompatActivity {
    /**
     * Delivers OCR replies on the thread that created it. The weak reference lets the activity be
     * collected while a recognition request is still running; in that case the reply is ignored.
     */
    private static class MyHandler extends Handler {
        //对Activity的弱引用
        private final WeakReference<PickOneImageActivity> activityRef;

        public MyHandler(PickOneImageActivity activity) {
            super();
            activityRef = new WeakReference<PickOneImageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PickOneImageActivity activity = activityRef.get();
            // A reply for an image that is no longer shown is dropped.
            if(activity != null && (msg.obj == null || msg.obj.equals(activity.imagePath))){
                // A failed recognition sends a null value, and a malformed reply can also break
                // the parse. In both cases the catch leaves text empty, and the dialogs below
                // still run with a blank description.
                String result = msg.getData().getString("value");
                String text = "";
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("retData");
                    // Words are trimmed, stripped of colons and joined with no separator, and
                    // one-character words are dropped. For example, "早上", "好:", "x" gives "早上好".
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject o = (JSONObject) jsonArray.get(i);
                        String word = o.getString("word");
                        word = word.trim().replace(":", "");
                        Log.e("FUCK", word);
                        if (word.length() > 1) {
                            text += word;
                        }
                    }
                    // Sets both the visible label and the field that the OK button checks before
                    // uploading.
                    activity.tv_desc.setText(text);
                    activity.description = text;
                } catch (Exception e){
                    e.printStackTrace();
                }

                // guessing stays true, so later taps on tv_addDesc open the description dialog
                // with the current text instead of starting another recognition.
                activity.guessDialog.dismiss();
                activity.showDescriptionDialog(text);
                super.handleMessage(msg);
            }
        }
    }
    /**
     * Built as a field, during construction on the main thread, so its messages are handled on
     * that thread.
     */
    private final MyHandler handler = new MyHandler(this);
    /**
     * Request code matched in onActivityResult to pick up the tag list returned by AddTagActivity.
     */
    public static int REQUEST_CODE_TAGS = 0x02;
    public static String GIF_TEMP_PATH = "/xyz_sylario_sylario_gifsicle.gif";
    public static String GIF_TEMP_TXT_PATH = "/xyz_sylario_sylario_gifsicle.txt";
    @Bind(R.id.simpleDraweeView) SimpleDraweeView simpleDraweeView;
    @Bind(R.id.actionBar) Toolbar actionBar;
    @Bind(R.id.bt_share) Button bt_share;
    @Bind(R.id.rl_container) RelativeLayout rl_container;
    @Bind(R.id.tv_addTag) TextView tv_addTag;
    @Bind(R.id.tv_addDesc) TextView tv_addDesc;
    @Bind(R.id.tv_desc) TextView tv_desc;
    @Bind(R.id.iv_cancel) ImageView iv_cancel;
    TextView titleView;
    /**
     * Tags of the current image, kept in step with tagViews. They are sent with the upload and
     * cleared by resetState.
     */
    List<String> tags;
    List<View> tagViews;
    /**
     * True once recognition has started for the current image; resetState sets it back to false.
     */
    Boolean guessing = false;
    String description = "";
    /**
     * One set of drag fields is shared by every tag view's touch listener. ACTION_DOWN sets them,
     * and ACTION_MOVE and ACTION_UP read them.
     */
    Boolean dragging;
    float initialX;
    float initialY;
    long downTime;
    /**
     * Path of the image on screen. It also tags OCR replies, so a reply for an earlier image can
     * be recognized and dropped.
     */
    String imagePath;
    /**
     * 2 when the path ends in ".gif" (case-sensitive), 1 otherwise, and 0 after resetState.
     */
    int imageType;
    MaterialDialog uploadDialog;
    MaterialDialog guessDialog;
    public UMSocialService shareService;

    /**
     * Paths come from the intent's "bundle" extra. index is the position of the image shown, and
     * uploadCount counts successful submissions.
     */
    private List<String> paths;
    private int index = 0;
    int uploadCount = 0;

    /**
     * Opens a text input prefilled with text. The callback stores the entered value as the
     * description and shows it in tv_desc.
     */
    public void showDescriptionDialog(String text) {
        new MaterialDialog.Builder(this)
                .title("给表情加点描述")
                .content("")
                .widgetColorRes(R.color.cancel_bg)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input("描述表情", text, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog md, @NonNull CharSequence value) {
                        description = String.valueOf(value);
                        tv_desc.setText(description);
                    }
                })
                .show();
    }

    /**
     * Replaces the toolbar's children with the custom action bar layout and gives two of its items
     * a 1×1 bitmap as background. Tapping tv asks for confirmation, then finishes and reports the
     * uploads done so far.
     */
    protected void initActionBar() {
        setSupportActionBar(actionBar);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View barLayout = layoutInflater.inflate(R.layout.actionbar, null);
        actionBar.removeAllViews();
        actionBar.addView(barLayout);
        actionBar.setContentInsetsAbsolute(0, 0);
        titleView = (TextView) barLayout.findViewById(R.id.actionbar_title);
        titleView.setText("分享新表情");
        barLayout.findViewById(R.id.tv_common_action_bar_right).setBackground
                (new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        barLayout.findViewById(R.id.tv_common_action_bar_refresh).setBackground
                (new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        barLayout.findViewById(R.id.tv_common_action_bar_refresh).setVisibility(View.GONE);
        barLayout.findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(PickOneImageActivity.this)
                        .title("取消")
                        .content("取消上传所有表情吗")
                        .positiveText("不上传了")
                        .negativeText("我点错了")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                finishWithCount();
                            }
                        }
                        )
                        .show();
            }
        });
        // Looked up through the activity, since barLayout is already attached to the toolbar. An
        // upload starts only when there is at least one tag and a non-empty description.
        TextView okButton = (TextView) findViewById(R.id.tv_common_action_bar_ok);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tags == null || tags.size() == 0) {
                    ToastUtil.show(PickOneImageActivity.this, "请为表情加点标签");
                } else if (description == null || description.equals("")){
                    ToastUtil.show(PickOneImageActivity.this, "请为表情加点描述");
                } else {
                    // Upload image to Upyun
                    uploadImage();
                }
            }
        });
        barLayout.findViewById(R.id.tv_common_action_bar_search).setVisibility(View.GONE);
    }

    /**
     * Stores the path first, because fileLength, the button listeners and the OCR request all read
     * this.imagePath. The view is sized to the screen width minus 20 px by the value SysTool
     * converts from 360.
     */
    private void showImage(String imagePath) {
        this.imagePath = imagePath;
        final int width = SysTool.getScreenWidth(this) - 20;
        final int height = SysTool.convertDipToPx(this, 360);
        final String imageUrl = "file://" + this.imagePath;
        Log.e("FUCK", this.imagePath);
        // For example, "a.gif" gives 2 and "a.GIF" or "a.png" gives 1.
        imageType = this.imagePath.endsWith(".gif") ? 2 : 1;
        simpleDraweeView.setController(null);
        simpleDraweeView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        // GIFs get a new controller that starts the animation as soon as it loads.
        if (imageType > 1) {
            // Animated GIF: play automatically
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).setResizeOptions(new ResizeOptions(width, height)).build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true);
            AbstractDraweeController controller = builder.setImageRequest(request).build();
            simpleDraweeView.setController(controller);
        } else {
            // Reuse the previous controller
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).setResizeOptions(new ResizeOptions(width, height)).build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setOldController(simpleDraweeView.getController());
            AbstractDraweeController controller = builder.setImageRequest(request).build();
            simpleDraweeView.setController(controller);
        }

        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(PickOneImageActivity.this.imagePath, imageType);
            }
        });

        simpleDraweeView.setOnClickListener(null);
        // Runs on every image change and replaces the earlier listeners. The handlers read the
        // fields when clicked, not when bound.
        bindButtons();

        (new Thread() {
            @Override
            public void run() {
            }
        }).start();

        // The limit is 5 × 1024 × 1024 = 5,242,880 bytes. A larger GIF is skipped with
        // showNextImage; a larger static image only gets a warning and can still be uploaded.
        long size = fileLength();
        if (size > 1024 * 1024 * 5) {
            if (imageType > 1) {
                ToastUtil.show(this, "GIF超过5M， 请用电脑修改后再上传");
                showNextImage();
            } else {
                ToastUtil.show(this, "上传这么大的表情？");
            }
        } else {
            Toast.makeText(this, "表情大小为 " + toKb(size) + "K", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Truncates to two decimals. 1536 bytes gives 1.5, and 1000 bytes gives 97.65… → 97 → 0.97.
     */
    private double toKb(long size) {
        return Math.floor(size / 1024d * 100) / 100;
    }

    /**
     * Returns 0 when the file does not exist, so the toast then shows 0.0K.
     */
    private long fileLength() {
        return new File(imagePath).length();
    }

    /**
     * Every finishing path that reports a result comes through here: the last image done, a GIF
     * over the limit on the last image, or cancelling all.
     */
    final void finishWithCount() {
        Intent data = new Intent();
        data.putExtra("count", uploadCount);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Hands the path and type to MyShareutils along with the share service created in onCreate.
     */
    protected void shareImage(String image, int type) {
        MyShareutils myShareutils = new MyShareutils();
        myShareutils.shareUrl(this, image, type, shareService);
    }

    /**
     * For 3 paths, index 2 satisfies 2 ≥ 2 and finishes, while index 1 moves to 2. resetState runs
     * before showImage because it clears imagePath and the tag views. Its updateTitle call already
     * sees the incremented index.
     */
    final void showNextImage() {
        if (index >= paths.size() - 1) {
            ToastUtil.show(this, "表情都处理完成");
            finishWithCount();
        } else {
            index++;
            String path = paths.get(index);
            resetState();
            showImage(path);
        }

    }

    private void bindButtons() {
        bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage(imagePath, imageType);
            }
        });
        // Cancelling one image moves on without uploading it and leaves uploadCount unchanged.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(PickOneImageActivity.this)
                        .title("取消")
                        .content("取消上传这个表情吗")
                        .positiveText("不上传")
                        .negativeText("我点错了")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                               @Override
                               public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                   showNextImage();
                               }
                           }
                        )
                        .show();
            }
        });
        tv_addDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guessing) {
                    guessDialog = new MaterialDialog.Builder(PickOneImageActivity.this)
                            .title("我先猜一猜")
                            .content("")
                            .progress(true, 0).show();
                    guessing = true;
                    // Captures the path at tap time so that even a failure reply carries the image
                    // it was started for.
                    final String shown = imagePath;
                    Thread guessThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                recognizeText();
                            }catch (Exception e){
                                // The failure path still sends a message, with a null value, so
                                // the handler dismisses the progress dialog and opens the
                                // description dialog.
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("value",null);
                                msg.setData(data);
                                msg.obj = shown;
                                handler.sendMessage(msg);
                                e.printStackTrace();
                            }
                        }
                    });
                    guessThread.start();
                } else {
                    showDescriptionDialog(description);
                }
            }
        });
        tv_addTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Current tags go to AddTagActivity as a Serializable inside the "data" bundle.
                // The edited list comes back through onActivityResult.
                Intent intent = new Intent(PickOneImageActivity.this, AddTagActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("tags", (Serializable) tags);
                intent.putExtra("data", bundle);
                startActivityForResult(intent, REQUEST_CODE_TAGS);
            }
        });
    }
    /**
     * Wraps the single image in a MyImages list. A stored user without platform or userId closes
     * the activity instead of sending.
     */
    private void submitImage(MyImages.MyImage image) {
        List<MyImages.MyImage> images = new ArrayList<>();
        images.add(image);
        MyImages multiImages = new MyImages();
        multiImages.setImages(images);
        YJService service = YJServiceUtil.createService(this);
        final UserInfo u = SharedPreferenceUtil.getUserInfo(this);
        if (u == null || u.getPlatform() == null || u.getUserId() == null) {
            ToastUtil.show(this, "请先登录");
            finish();
            return;
        }
        service.uploads("" + u.getId(), multiImages, new Callback<UploadResponse>() {
            @Override
            public void success(UploadResponse uploadResponse, Response response) {
                handleUploadResponse(uploadResponse, response);
            }

            @UiThread
            public void handleUploadResponse(UploadResponse res, Response response) {
                // Errcode 0 counts the upload and advances. Errcode -3 means the login is not
                // accepted, so the activity closes. Any other code is a failed upload.
                if (res.getErrcode() == 0) {
                    // uploadCount is incremented before showNextImage, so when the last image
                    // finishes the activity, the reported count includes it.
                    uploadDialog.dismiss();
                    Toast.makeText(PickOneImageActivity.this, "表情上传成功!", Toast.LENGTH_SHORT).show();
                    uploadCount++;
                    showNextImage();
                } else if (res.getErrcode() == -3) {
                    uploadDialog.dismiss();
                    ToastUtil.show(PickOneImageActivity.this, "请登录之后再上传， 多谢");
                    finish();
                } else {
                    // Any other error code keeps the same image and its tags, so the user can
                    // press OK again to retry.
                    uploadDialog.dismiss();
                    Toast.makeText(PickOneImageActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }

            }

            // A network failure is handled like a rejected upload: the dialog closes and the image
            // stays.
            @Override
            @UiThread
            public void failure(RetrofitError error) {
                error.printStackTrace();
                uploadDialog.dismiss();
                Toast.makeText(PickOneImageActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posting with delay 0 to a Handler on the calling thread starts the request after onCreate
     * returns. A reply with errcode 0 replaces the tag list in SearchTagUtil; failures are
     * ignored.
     */
    protected void scheduleTagFetch() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                YJService yjService = YJServiceUtil.createService(PickOneImageActivity.this);
                yjService.getTags(new Callback<TagsResponse>() {
                    @Override
                    public void success(TagsResponse responses, Response response) {
                        handleTags(responses, response);
                    }

                    public void handleTags(TagsResponse responses, Response response) {
                        List<String> tags = new ArrayList<String>();
                        if (responses.getErrcode() == 0) {
                            for (TagsResponse.Tag tagResponse : responses.getData()) {
                                tags.add(tagResponse.getTag());
                            }
                            SearchTagUtil.setTagList(tags);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        }, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_one_image);
        // Views must be bound before initActionBar, which uses actionBar.
        ButterKnife.bind(this);
        this.shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
        initActionBar();
        // One non-cancelable progress dialog with a 0–100 range, reused for every upload.
        uploadDialog = new MaterialDialog.Builder(this)
                .content("正在上传...")
                .progress(false, 100, false)
                .cancelable(false)
                .build();
        // The intent must carry a "bundle" extra with a non-empty "paths" list, because
        // paths.get(0) runs without any check.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                paths = (List<String>) bundle.getSerializable("paths");
                index = 0;
            }
        }
        tags = new ArrayList<String>();
        tagViews = new ArrayList<View>();
        showImage(paths.get(0));
        updateTitle();
        scheduleTagFetch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for REQUEST_CODE_TAGS that carries a "tags" list replaces the tags;
        // anything else keeps the current ones.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAGS && data != null) {
            Bundle dataBundle = data.getBundleExtra("data");
            if (dataBundle != null) {
                List<String> tags = (List<String>) dataBundle.getSerializable("tags");
                if (tags != null) {
                    setTags(tags);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each tag gets a random start point inside the container's current size, and addTagView then
     * clamps it. The returned list becomes this.tags.
     */
    public void setTags(List<String> tags) {
        for (View v : tagViews) {
            rl_container.removeView(v);
        }
        for (String tag : tags) {
            Random random = new Random();
            int width = rl_container.getWidth(), height = rl_container.getHeight();
            int x = random.nextInt(width);
            int y = random.nextInt(height);
            addTagView(tag, x, y);
        }
        this.tags = tags;
    }

    /**
     * Clears everything tied to the previous image before the next one is shown. tags is cleared
     * in place rather than replaced.
     */
    private void resetState() {
        tv_desc.setText("");
        description = "";
        guessing = false;
        imagePath = "";
        imageType = 0;
        tags.clear();
        for (View v : tagViews) {
            rl_container.removeView(v);
        }
        tagViews.clear();
        updateTitle();
    }

    /**
     * For example, index 0 with 3 paths gives "分享新表情(1/3)".
     */
    public void updateTitle() {
        String title = "分享新表情" + "(" + (index + 1) + "/" + paths.size() + ")";
        titleView.setText(title);
    }

    final void uploadImage() {
        uploadDialog.setProgress(0);
        uploadDialog.show();

        // The text after the last dot is passed as the extension. For example, "/sd/a.b/img.png"
        // gives "png", and a path without a dot is passed whole.
        final String[] tmp = imagePath.split("\\.");
        UpyUploadUtil.uploadImage(this, tmp[tmp.length - 1], new File(imagePath),
                new CompleteListener() {
                    @Override
                    public
                    @UiThread
                    void a(boolean isComplete, final String result, String error) {
                        if (isComplete) {
                            try {
                                JSONObject json = new JSONObject(result);
                                Log.e("image", json.toString(4));
                                // The image URL is the "sylario.images" system property (or its
                                // default) followed by the returned path. All numeric fields
                                // arrive as strings, and a missing or non-numeric one falls into
                                // the catch.
                                String imageUrl = System.getProperty("sylario.images", "http://images.example") + json.getString("path");
                                int fileSize = Integer.parseInt(json.getString("file_size"));
                                String mimetype = json.getString("mimetype");
                                int imageFrames = Integer.parseInt(json.getString("image_frames"));
                                int imageWidth = Integer.parseInt(json.getString("image_width"));
                                int imageHeight = Integer.parseInt(json.getString("image_height"));
                                MyImages.MyImage image = new MyImages.MyImage();
                                image.setFile_size(fileSize);
                                image.setImage_height(imageHeight);
                                image.setImage_url(imageUrl);
                                image.setImage_width(imageWidth);
                                image.setMimetype(mimetype);
                                image.setImage_frames(imageFrames);
                                // The description and the tag list are read when the upload
                                // completes, not when it started.
                                image.setDescription(description);
                                image.setTagList(tags);
                                submitImage(image);
                            } catch (Exception e) {
                                ToastUtil.show(PickOneImageActivity.this, "上传失败， 请重新上传");
                                uploadDialog.dismiss();
                            }
                        } else {
                            ToastUtil.show(PickOneImageActivity.this, "上传失败， 请重新上传");
                            uploadDialog.dismiss();
                        }
                    }
                },
                new ProgressListener() {
                    @Override
                    public
                    @UiThread
                    void a(long current, long total) {
                        Log.e("FUCK", "progress: " + current + " / " + total);
                        // For example, 512 of 2048 bytes gives 25.
                        int progress = (int) (100.0 * current / total);
                        uploadDialog.setProgress(progress);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back routes to the cancel-this-image confirmation instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            iv_cancel.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Inflates a tag item and registers it in tagViews before adding it. The top margin is capped
     * at container height − 80 px. The left margin is capped at container width −
     * SysTool.convertDipToPx(43 + 16 × tag length) − 13, which for "cat" means 43 + 48 = 91.
     */
    protected void addTagView(final String tag, float x, float y) {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.item_image_tag, null);
        tagViews.add(layout);
        final TextView textView = (TextView) layout.findViewById(R.id.tv_tag);
        textView.setText(tag);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) Math.min(y, rl_container.getHeight() - 80);
        params.leftMargin = (int) (Math.min(x,
                rl_container.getWidth() -
                        SysTool.convertDipToPx(this, 43 + 16 * tag.length()) - 13));
        rl_container.addView(layout, params);
        ViewTreeObserver ob = layout.getViewTreeObserver();
        ob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // ACTION_DOWN records the start, ACTION_MOVE moves the view by the raw finger offset
        // within the container, and ACTION_UP may delete the tag.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Remove this tag if its delete button was pressed
                    final int widthRemoved = textView.getCompoundDrawables()[2].getBounds().width();
                    if (event.getX() >=
                            (layout.getWidth() - widthRemoved - SysTool.convertDipToPx(PickOneImageActivity.this, 2))
                                    && (System.currentTimeMillis() - downTime < 70 || !dragging)) {
                        String t = "" + textView.getText();
                        // List.remove drops only the first equal string, so with a duplicate tag,
                        // one copy stays in tags.
                        tags.remove(t);
                        tagViews.remove(layout);
                        rl_container.removeView(layout);

                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Record the relative position for dragging
                    dragging = false;
                    downTime = System.currentTimeMillis();
                    initialX = layout.getX();
                    initialY = layout.getY();
                    Log.e("Down", "initialX = " + initialX + ", initialY = " + initialY);
                    Log.e("Width", String.valueOf(layout.getWidth()));
                    touchRawX = event.getRawX();
                    touchRawY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    dragging = true;
                    // Use ViewPropertyAnimator
                    float animateX = initialX + event.getRawX() - touchRawX;
                    float animateY = initialY + event.getRawY() - touchRawY;
                    // Clamps the position so the tag stays inside the container, pinning it to 0
                    // or near the far edge.
                    if (animateX <= 0) {
                        animateX = 0;
                    } else if (layout.getWidth() + animateX >= rl_container.getWidth()) {
                        animateX = (float) (rl_container.getWidth() - textView.getWidth() - 0.1);
                    }
                    if (animateY <= 0) {
                        animateY = 0;
                    } else if (textView.getHeight() + animateY >= rl_container.getHeight()) {
                        animateY = (float) (rl_container.getHeight() - textView.getHeight() - 0.1);
                    }
                    // A zero duration moves the view at once on every move event.
                    layout.animate().x(animateX).y(animateY).setDuration(0).start();
                }
                // Consuming every event keeps the move and up events coming to this listener.
                return true;
            }
        });
    }

    /**
     * Runs on the guess thread. The path is captured first so the reply can be matched against
     * whatever is shown when it arrives. Non-JPEG files are converted to JPEG, base64-encoded and
     * sent as form arguments to the "sylario.ocr" URL. Any exception propagates to the caller,
     * which sends the null-value message.
     */
    final void recognizeText() throws Exception{
        String shown = this.imagePath;
        Boolean isJPG = imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg");
        File imgFile = new File(imagePath);
        String url = System.getProperty("sylario.ocr", "http://apis.baidu.com/apistore/idlocr/ocr");
        // Non-JPEG images are converted to JPEG before being sent for recognition
        String imageBase64;
        if (!isJPG) {
            imageBase64 = BaiduOCR.encodeBase64File(BitMapUtil.file2JPEG(imgFile));
        } else {
            imageBase64 = BaiduOCR.encodeBase64File(imgFile);
        }
        String httpArg = "fromdevice=android&clientip=10.10.10.0&detecttype=LocateRecognize&languagetype=CHN_ENG&imagetype=1&image="+ imageBase64;
        String jsonResult = BaiduOCR.request(url, httpArg);
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("value",jsonResult);
        msg.setData(data);
        msg.obj = shown;
        handler.sendMessage(msg);
    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the origin for drag offsets.
     */
    float touchRawX;
    float touchRawY;

    public Handler uiHandler = null;
}
