/*
 * Shows one image fetched from the review service, fills its description by OCR, and lets the user
 * approve it with a description or reject it. onCreate binds the views, builds the toolbar and
 * disables the description field before loadEditData asks for an image; once that image has
 * loaded, ocrListener runs recognizeText on a worker thread, which posts the OCR reply to handler,
 * which fills and re-enables the field. The field image is shared by these steps and carries the
 * current image through them. Either verdict, when the server answers errcode 0, calls
 * resetEditor, which clears the field and tags and loads the next image. Tags arrive from another
 * activity through onActivityResult and become draggable views in rl_container.
 */
package xyz.sylario.sylario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.net.YJServiceUtil;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.net.model.MyImages.MyImage;
import xyz.sylario.sylario.net.model.UploadResponse;
import xyz.sylario.sylario.net.model.UserInfo;
import xyz.sylario.sylario.util.BaiduOCR;
import xyz.sylario.sylario.util.BitMapUtil;
import xyz.sylario.sylario.util.FrescoUtils;
import xyz.sylario.sylario.util.MyShareutils;
import xyz.sylario.sylario.util.SharedPreferenceUtil;
import xyz.sylario.sylario.util.SysTool;
import xyz.sylario.sylario.util.ToastUtil;

public class BIaoQingEditActivity extends ActionBarActivity {

    @Bind(R.id.simpleDraweeView)
    SimpleDraweeView simpleDraweeView;
    @Bind(R.id.actionBar)
    Toolbar actionBar;
    /**
     * Request code that onActivityResult must see before it reads tags from the returned intent.
     */
    public static int tagRequestCode = 2;
    public UMSocialService shareService;
    @Bind(R.id.rl_container)
    RelativeLayout rl_container;
    @Bind(R.id.tv_desc)
    EditText tv_desc;
    @Bind(R.id.iv_cancel)
    ImageView iv_cancel;
    TextView titleView;
    private MaterialDialog progressDialog;
    /**
     * Set for each image in showImage and reset to "" and 0 by clearTags; the frame count decides
     * whether animation is autoplayed.
     */
    String imageUrl;
    int imageFrames;
    private View actionBarView;
    List<String> tags;
    /**
     * Drag state shared by every tag's touch listener; ACTION_DOWN sets all of it before
     * ACTION_MOVE or ACTION_UP read it.
     */
    long downTime;
    float initialX, initialY;
    Boolean isDragging;
    List<View> tagViews;
    float touchX, touchY;


    /**
     * Needs actionBar bound first, so onCreate calls it after ButterKnife.bind; the toolbar's own
     * children are removed and replaced by the custom layout.
     */
    protected void initActionBar() {
        setSupportActionBar(actionBar);
        LayoutInflater inflater = LayoutInflater.from(this);
        actionBarView = inflater.inflate(R.layout.actionbar, null);
        actionBar.removeAllViews();
        actionBar.addView(actionBarView);
        actionBar.setContentInsetsAbsolute(0, 0);
        titleView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        titleView.setText("审核");
        // An empty BitmapDrawable clears the default background of these two views.
        actionBarView.findViewById(R.id.tv_common_action_bar_right).setBackgroundDrawable(new BitmapDrawable());
        actionBarView.findViewById(R.id.tv_common_action_bar_refresh).setBackgroundDrawable(new BitmapDrawable());
        actionBarView.findViewById(R.id.tv_common_action_bar_refresh).setVisibility(View.GONE);
        // The same control is clicked by onKeyDown for the back key, so both routes show this
        // confirm dialog before finishing.
        actionBarView.findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(BIaoQingEditActivity.this).
                        title("取消").content("取消审核表情吗")
                        .positiveText("我累了").negativeText("继续审核")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                exitActivity();
                            }
                        }).show();
            }
        });
        // Looked up on the activity rather than actionBarView; it is found because actionBarView
        // is already attached to the toolbar.
        okView = (TextView) findViewById(R.id.tv_common_action_bar_ok);
        okView.setVisibility(View.VISIBLE);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = String.valueOf(tv_desc.getText());
                // Rejects blank text and anything under three characters: "ab" is refused, "abc"
                // is sent.
                if(desc.trim().equals("") || desc.length() < 3) {
                    ToastUtil.show(BIaoQingEditActivity.this, "请添加一些描述，\u0020最少5个字");
                    return;
                }
                // Sends only the typed description and the id of the image currently shown.
                MyImage img = new MyImage();
                img.setDescription(String.valueOf(tv_desc.getText()));
                img.setId(image.getId());
                submitReview(img);
            }
        });
        actionBarView.findViewById(R.id.tv_common_action_bar_search).setVisibility(View.GONE);
    }

    /**
     * Receives the OCR response built in recognizeText. All recognised words of two or more
     * characters are joined with no separator and used as the description. Any parse error leaves
     * the text as it is, but the field is always enabled again. A reply for an image that is no
     * longer shown is dropped.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != image) {
                return;
            }
            Bundle b = msg.getData();
            String ocrJson = b.getString("value");
            try {
                JSONObject jsonObject = new JSONObject(ocrJson);
                JSONArray retData = jsonObject.getJSONArray("retData");
                    String desc = "";
                    for (int i = 0; i < retData.length(); i++) {
                        JSONObject row = (JSONObject) retData.get(i);
                        String word = row.getString("word");
                        Log.e("FUCK", word);
                        // Single-character words are dropped: for words "我", "好笑" and "ok" the
                        // field becomes "好笑ok".
                        if(word.length() > 1) {
                            desc += word;
                        }
                    }
                    tv_desc.setText(desc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_desc.setEnabled(true);
            super.handleMessage(msg);
        }
    };

    /**
     * Runs the OCR off the main thread once the shown image has been fetched, so it is cached. A
     * failure of the OCR or of the fetch posts an empty message for the image, which enables the
     * field again.
     */
    final BaseControllerListener<ImageInfo> ocrListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            // Captures the image at callback time, so the message posted later carries the image
            // that loaded even if another one has replaced it.
            final MyImage shown = image;
            new Thread() {
                @Override
                public void run() {
                    try {
                        recognizeText(shown);
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(0, shown));
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // A failed load posts an empty reply; handler then fails to parse it and only
            // re-enables the field.
            handler.sendMessage(handler.obtainMessage(0, image));
        }
    };

    private void loadEditData() {
        // Caps for the decode size: the full screen width and 360dp of height, converted to
        // pixels.
        final int screenW = getWindowManager().getDefaultDisplay().getWidth();
        final int screenH = SysTool.convertDipToPx(this, 360);
        // A failed request leaves the previous view and no new image, and says so.
        YJServiceUtil.createService(this).getEdit(new Callback() {

            @Override
            public void success(Object o, Response response) {
                showImage((MyImage) o, response);
            }

            public void showImage(MyImage img, Response response) {
                // Set before the load starts, so replies from ocrListener and handler are compared
                // against this new image.
                image = img;
                //图片
                String url = img.getAppropriatedUrl();
                imageUrl = url;
                Log.e("FUCK",imageUrl);
                imageFrames = img.getImage_frames();
                int width = 0, height = 0;
                // Each side is capped on its own, not scaled together: a 1500x800 image on a
                // 1080px-wide screen with a 1080px height cap decodes at 1080x800.
                width = img.getImage_width() > screenW ? screenW : img.getImage_width();
                height = img.getImage_height() > screenH ? screenH : img.getImage_height();
                // Images with more than one frame autoplay their animation; a single-frame image
                // reuses the old controller instead.
                if (imageFrames > 1) {
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                            .setResizeOptions(new ResizeOptions(width, height))
                            .build();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setControllerListener(ocrListener)
                            .setImageRequest(request).build();
                    simpleDraweeView.setController(controller);
                } else {
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                            .setResizeOptions(new ResizeOptions(width, height))
                            .build();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setOldController(simpleDraweeView.getController())
                                    .setControllerListener(ocrListener)
                                    .setImageRequest(request).build();
                    simpleDraweeView.setController(controller);
                }

                simpleDraweeView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareImage(imageUrl, imageFrames);
                    }

                });

                simpleDraweeView.setOnClickListener(null);

                // Called again for each image; the new listener replaces the previous one on
                // iv_cancel.
                setupCancelButton();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                retrofitError.printStackTrace();
                ToastUtil.show(BIaoQingEditActivity.this, "刷新失败，请重试");
            }
        });
    }

    final void exitActivity() {
        finish();
    }

    /**
     * Delegates to MyShareutils, passing the frame count along with the URL and the share service
     * built in onCreate.
     */
    protected void shareImage(String imageUrl, int frames) {
        //分享
        MyShareutils msu = new MyShareutils();
        msu.shareUrl(BIaoQingEditActivity.this, imageUrl, frames, shareService);
    }



    /**
     * Clears the old text and tags before the request, so nothing from the previous image shows
     * while the next one loads.
     */
    final void resetEditor() {
        clearTags();
        loadEditData();
    }

    final void setupCancelButton() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rejecting is refused until the shown image is in Fresco's disk cache; a null
                // file means it has not finished downloading.
                if(FrescoUtils.getCachedImageOnDisk(Uri.parse(image.getAppropriatedUrl())) == null) {
                    ToastUtil.show(BIaoQingEditActivity.this, "图还没加载完你就想跳票？ 等等吧你！");
                } else {
                    // 审核不通过
                    new MaterialDialog.Builder(BIaoQingEditActivity.this).
                            title("审核不通过").content("这个表情不好？")
                            .positiveText("不通过").negativeText("我点错了")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    UserInfo user = SharedPreferenceUtil.getUserInfo(BIaoQingEditActivity.this);
                                    MyImage img = new MyImage();
                                    img.setDescription("testetst");
                                    // Uses the same shenhe call as submitReview but with the value
                                    // -23 and a fixed description instead of the typed one, for
                                    // the user id stored in shared preferences.
                                    YJServiceUtil.createService(BIaoQingEditActivity.this)
                                            .shenhe(String.valueOf(user.getId()), image.getId(), -23, img, new retrofit.Callback() {
                                                @Override
                                                public void success(Object o, Response response) {
                                                    onReviewSuccess((UploadResponse) o, response);
                                                }

                                                public void onReviewSuccess(UploadResponse uploadResponse, Response response) {
                                                    // errcode 0 is the only success; any other code
                                                    // keeps the current image on screen so the user can
                                                    // try again.
                                                    if (uploadResponse.getErrcode() == 0) {
                                                        resetEditor();
                                                    } else {
                                                        ToastUtil.show(BIaoQingEditActivity.this, "操作失败， 请重试");
                                                    }
                                                }

                                                @Override
                                                public void failure(RetrofitError retrofitError) {
                                                    retrofitError.printStackTrace();
                                                    ToastUtil.show(BIaoQingEditActivity.this, "操作失败， 请重试");
                                                }
                                            });
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * 编辑完成-提交审核
     * @param img
     */
    private void submitReview(MyImage img) {
        Log.e("FUCK", img.toString());
        UserInfo user = SharedPreferenceUtil.getUserInfo(BIaoQingEditActivity.this);
        // Sends the value 123 with the typed description; the reject path sends -23 through the
        // same call.
        YJServiceUtil.createService(this)
                .shenhe(String.valueOf(user.getId()), image.getId(), 123, img, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleResult(((UploadResponse) o), response);
            }

            public void handleResult(UploadResponse uploadResponse, Response response) {
                // On success the editor resets and loads the next image; otherwise the current
                // image and text stay for another attempt.
                if(uploadResponse.getErrcode() == 0 ) {
                    ToastUtil.show(BIaoQingEditActivity.this,  "操作成功");
                    resetEditor();
                } else {
                    ToastUtil.show(BIaoQingEditActivity.this, "操作失败， 请重试");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                retrofitError.printStackTrace();
                ToastUtil.show(BIaoQingEditActivity.this, "操作失败， 请重试");
            }
        });
    }

    /**
     * The image being reviewed; null until the first getEdit response arrives.
     */
    MyImages.MyImage image = null;

    private TextView okView;


    /**
     * The order matters: views are bound before initActionBar, and the tag lists exist before
     * loadEditData, since a later resetEditor clears them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenhe);
        ButterKnife.bind(this);
        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
        initActionBar();
        // 处理中进度条
        progressDialog = new MaterialDialog.Builder(this).content("处理中...")
                .progress(false, 100, false)
                .cancelable(false).build();
        tags = new ArrayList<String>();
        tagViews = new ArrayList<View>();

        iv_cancel.setVisibility(View.VISIBLE);

        // invoke the ocr api to fill the text box (ocrListener, once the image is cached)
        tv_desc.setEnabled(false);
        // The field stays disabled until handler answers for this image, whether with text or
        // after a failure.
        loadEditData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tags are read only from a successful result for tagRequestCode whose intent holds a
        // Bundle extra "data" with a serializable list under "tags".
        if (resultCode == RESULT_OK && requestCode == tagRequestCode && data != null) {
            Bundle bundle = data.getBundleExtra("data");
            if (bundle != null) {
                @SuppressWarnings("unchecked")
                List<String> tags = (List<String>) bundle.getSerializable("tags");
                if (tags != null) {
                    setTags(tags);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Places each tag at a random point inside rl_container, which must already be laid out:
     * Random.nextInt throws on a zero width or height.
     */
    public void setTags(List<String> tags) {
        for (View tagView : tagViews) {
            rl_container.removeView(tagView);
        }
        for (String tag : tags) {
            // 随机创建标签
            Random r = new Random();
            int width = rl_container.getWidth();
            int height = rl_container.getHeight();
            addTagView(tag, r.nextInt(width), r.nextInt(height));
        }
        // Keeps the passed list itself as the current tags, so later removals edit that list.
        this.tags = tags;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 模拟点击按钮
            actionBarView.findViewById(R.id.tv).performClick();
            // intercept the back event to prevent activity exit
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Disables the description field again, so it stays locked until OCR for the next image
     * replies.
     */
    private void clearTags() {
        tv_desc.setText("");
        tv_desc.setEnabled(false);
        imageUrl = ""; imageFrames = 0;
        tags.clear();
        //清理标签
        for (View tv : tagViews) {
            rl_container.removeView(tv);
        }
        tagViews.clear();
    }

    /**
     * The requested position is clamped by the layout margins below, so a tag near the right or
     * bottom edge is pulled back inside the container.
     */
    protected void addTagView(String tag, final float x, final float y) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 创建标签并设置属性
        final View tagView = inflater.inflate(R.layout.item_image_tag, null);
        tagViews.add(tagView);
        final TextView tagTextView = (TextView) tagView.findViewById(R.id.tv_tag);
        tagTextView.setText(tag);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is at most the container height minus 80 px.
        lp.topMargin = (int) Math.min(y, rl_container.getHeight() - 80);
        // Tag width is estimated as 16dp per character plus 43dp, then 13 px more is kept free: a
        // 3-character tag at density 2 is 182 px, so in a 720 px container the left margin is at
        // most 525.
        lp.leftMargin = (int) Math.min(x, rl_container.getWidth() - SysTool.convertDipToPx(this, (tag.length() * 16) + 35 + 8) - 13);
        rl_container.addView(tagView, lp);
        // The listener removes itself on the first layout pass and does nothing else.
        tagView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tagView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // 编辑标签监听器
        tagTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 判断用户先在删除按钮上抬手
                    int deleteIconWidth = tagTextView.getCompoundDrawables()[2].getBounds().width();
                    // A lift counts as on the delete icon when it falls within the icon's width
                    // plus 2dp of the tag's right edge.
                    if (event.getX() >= tagView.getWidth() - deleteIconWidth - SysTool.convertDipToPx(BIaoQingEditActivity.this, 2)) {
                        // Deletes on a press shorter than 70 ms or one with no move, so dragging a
                        // tag and releasing over its icon keeps it.
                        if (System.currentTimeMillis() - downTime < 70L || !isDragging) {
                            // 删除标签
                            String tagText = String.valueOf(tagTextView.getText());
                            // Removes the first entry equal to the tag's text, so of two identical
                            // tags only one entry leaves the list.
                            tags.remove(tagText);
                            tagViews.remove(tagView);
                            rl_container.removeView(tagView);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 可能准备移动标签
                    isDragging = false;
                    downTime = System.currentTimeMillis();
                    // 记录标签初始位置
                    initialX = tagView.getX();
                    initialY = tagView.getY();
                    Log.e("Down", "initialX = " + initialX + ", initialY = " + initialY);
                    Log.e("Width", String.valueOf(tagView.getWidth()));
                    // 记录当前触摸位置
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // 移动标签
                    isDragging = true;
                    // 当前触摸位置
                    float currentX = event.getRawX();
                    float currentY = event.getRawY();
                    // New position is the start position plus the finger's movement in raw screen
                    // coordinates: start 100, down at 300, now at 340 gives 140.
                    float toX = initialX + currentX - touchX;
                    float toY = initialY + currentY - touchY;
                    // Clamped so the tag stays inside the container; the right and bottom limits
                    // use the text view's size.
                    if (toX <= 0) {
                        toX = 0;
                    } else if (toX + tagView.getWidth() >= rl_container.getWidth()) {
                        toX = (float) (rl_container.getWidth() - tagTextView.getWidth() - 0.1);
                    }
                    if (toY <= 0) {
                        toY = 0;
                    } else if (toY + tagTextView.getHeight() >= rl_container.getHeight()) {
                        toY = (float) (rl_container.getHeight() - tagTextView.getHeight() - 0.1);
                    }
                    // A zero-duration animation moves the view at once while still going through
                    // the animator.
                    tagView.animate().x(toX).y(toY).setDuration(0).start();
                }
                // Returning true keeps the MOVE and UP events of this gesture coming to this
                // listener.
                return true;
            }
        });
    }

    /**
     * Runs on the worker thread from ocrListener and blocks on the network; any exception goes
     * back to that thread, which posts an empty reply.
     */
    private void recognizeText(MyImage shown) throws Exception {
        // Images whose MIME type does not mention jpg or jpeg are converted to JPEG before
        // encoding.
        boolean isJpeg = (shown.getMimetype().toLowerCase().contains("jpg")) ||
                (shown.getMimetype().toLowerCase().contains("jpeg"));

        // Reads the file from Fresco's disk cache, which is why it runs only after the image has
        // loaded.
        File fileCache = FrescoUtils.getCachedImageOnDisk(Uri.parse(shown.getAppropriatedUrl()));
        // The endpoint can be replaced through the system property "sylario.ocr".
        String httpUrl = System.getProperty("sylario.ocr", "http://apis.baidu.com/apistore/idlocr/ocr");
        // use parameters imagetype = 1 means the image upload is in form of base64
        String httpArg = "fromdevice=android&clientip=10.10.10.0&detecttype=LocateRecognize&languagetype=CHN_ENG&imagetype=1&image=";
        if(!isJpeg) {
            httpArg += BaiduOCR.encodeBase64File(BitMapUtil.file2JPEG(fileCache));
        } else {
            httpArg += BaiduOCR.encodeBase64File(fileCache);
        }
        // The raw response text is passed on unparsed; handler does the JSON parsing on the main
        // thread.
        String result = BaiduOCR.request(httpUrl, httpArg);
        Message m = new Message();
        Bundle b = new Bundle();
        b.putString("value", result);
        m.setData(b);
        // obj carries the image the OCR ran for, so handler can drop replies for an image no
        // longer shown.
        m.obj = shown;
        handler.sendMessage(m);
    }
}
