/*
 * Lets the user lay text captions over a still image or a multi-frame animation, style them, and
 * export the result as a GIF to share or preview. onCreate binds the views and calls loadImage.
 * loadImage reads the source's size and frame count from the intent, scales the image to the
 * screen, starts frame extraction through Videokit on a background thread for multi-frame sources,
 * and wires the buttons. bt_add creates captions kept in myViews; et_content and its watcher edit
 * the caption that activeTextView points to, and the advanced panel restyles it or the caption in
 * backgroundView. Export runs createGif, which draws every frame with its captions, encodes the
 * frames off the main thread, and posts a MyEvent that onEventMainThread turns into a share or a
 * preview.
 */
package xyz.sylario.sylario.activity;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import androidx.palette.graphics.Palette;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.MyProgressDialog;
import xyz.sylario.sylario.util.MyShareutils;
import xyz.sylario.sylario.util.SysTool;
import xyz.sylario.sylario.util.ToastUtil;
import xyz.sylario.sylario.views.AutoResizeTextView;

public class EditNewActivity extends AppCompatActivity {
    static String TAG = "EditActivity";

    @Bind(R.id.rl_container)
    RelativeLayout rl_container;
    @Bind(R.id.sv_root)
    ScrollView sv_root;
    @Bind(R.id.rl_root)
    RelativeLayout rl_root;
    @Bind(R.id.simpleDraweeView)
    SimpleDraweeView simpleDraweeView;
    @Bind(R.id.et_content)
    EditText et_content;
    @Bind(R.id.bt_preview)
    Button bt_preview;
    @Bind(R.id.iv_image)
    ImageView iv_image;
    @Bind(R.id.bt_add)
    Button bt_add;
    @Bind(R.id.bt_add_white)
    Button bt_add_white;
    @Bind(R.id.bt_share)
    Button bt_share;
    @Bind(R.id.ll_choice)
    LinearLayout ll_choice;
    @Bind(R.id.bt_bold)
    Button bt_bold;
    @Bind(R.id.rl_advaned_settings)
    RelativeLayout rl_advaned_settings;
    @Bind(R.id.bt_advanced)
    Button bt_advanced;
    @Bind(R.id.et_bottom)
    EditText et_bottom;
    @Bind(R.id.ll_bottom)
    LinearLayout ll_bottom;
    @Bind(R.id.iv_advanced_close)
    ImageView iv_advanced_close;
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
    @Bind(R.id.tv_bg_white)
    TextView tv_bg_white;
    @Bind(R.id.tv_bg_transparent)
    TextView tv_bg_transparent;
    @Bind(R.id.tv_bg_guess)
    TextView tv_bg_guess;
    private Animator animator;

    /**
     * Set when bt_preview or bt_share starts an export and cleared in onEventMainThread, so clicks
     * that arrive while an export runs are ignored.
     */
    boolean sharing = false;


    /**
     * Holds one caption created by bt_add; bt_add also sets the caption as its textView. equals
     * compares the caption, so indexOf with a freshly built MyView finds the caption's entry.
     */
    public static class MyView{
        public TextView textView;
        public AutoResizeTextView autoResizeTextView;
        public boolean shadowEnabled, outlined;
        public MyView(AutoResizeTextView autoResizeTextView, boolean shadowEnabled, boolean outlined) {
            this.autoResizeTextView = autoResizeTextView;
            this.shadowEnabled = shadowEnabled;
            this.outlined = outlined;
        }

        @Override
        public boolean equals(Object o) {
            // Compares the caption views by reference and ignores both flags. So new MyView(x,
            // false, false) matches the stored entry for x. With a null argument it matches only
            // an entry whose view is null, and bt_add never creates one, so indexOf returns -1.
            return o instanceof MyView && ((MyView) o).autoResizeTextView == autoResizeTextView;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public AutoResizeTextView getAutoResizeTextView() {
            return autoResizeTextView;
        }

        public void setAutoResizeTextView(AutoResizeTextView autoResizeTextView) {
            this.autoResizeTextView = autoResizeTextView;
        }

        public boolean isShadowEnabled() {
            return shadowEnabled;
        }

        public void setShadowEnabled(boolean shadowEnabled) {
            this.shadowEnabled = shadowEnabled;
        }

        public boolean isOutlined() {
            return outlined;
        }

        public void setOutlined(boolean outlined) {
            this.outlined = outlined;
        }
    }

    /**
     * Screen size from SysTool. loadImage uses the width to size the image and the height to
     * reject images that are too tall.
     */
    private int screenWidth, screenHeight;
    /**
     * Size of the image as shown, in pixels. It is also the size of every frame writeFrames
     * renders and the width of each new caption.
     */
    int imageWidth, imageHeight;
    /**
     * Shown width divided by source width, applied to both axes.
     */
    double scale;
    List<MyView> myViews;
    /**
     * Caption that text edits, typeface and text colours apply to.
     */
    AutoResizeTextView activeTextView = null;
    /**
     * Caption that the background buttons apply to. It is set only by tapping a caption.
     */
    AutoResizeTextView backgroundView = null;
    protected ProgressDialog progressDialog;
    private int timeoutMs = 2000;
    boolean previewMode = false;
    String path;
    /**
     * Path of the latest export, set by createGif. While it is non-null, bt_add puts new captions
     * at a top margin of 0.
     */
    String gifPath = null;
    /**
     * One-shot flag: bt_add_white sets it, and the bt_add click it triggers reads it and resets
     * it.
     */
    boolean forceAdd = false;
    /**
     * Frame count from the intent. Any value above 1 selects the multi-frame paths (extraction,
     * preview, frame-by-frame export).
     */
    int frames = 0;
    /**
     * Entry that the et_content click or the text watcher matched last.
     */
    MyView selectedView;
    int counterK;
    int counterL;
    float ratioK;
    float ratioL;
    float ratioJ;
    float ratioM;
    boolean flagI;
    boolean flagJ;
    /**
     * Set when a failed-export event arrives.
     */
    boolean errorReceived = false;

    /**
     * The order matters. The layout must be inflated before binding, and the activity must be
     * registered with EventBus before any export can post. myViews and the dialog must exist
     * before loadImage wires the listeners that use them. loadImage may call finish() and return
     * early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_new);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        myViews = new ArrayList<>();
        progressDialog = new MyProgressDialog().create(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        loadImage();
        sv_root.setEnabled(false);
    }

    /**
     * bt_add_white reuses bt_add's handler with a white-background style instead of duplicating
     * it.
     */
    protected void initAddButtons() {
        bt_add_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick runs bt_add's listener synchronously, so forceAdd is still true
                // when that listener checks it.
                forceAdd = true;
                bt_add.performClick();
            }
        });

        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //动态创建textview!
                final AutoResizeTextView textView = new AutoResizeTextView(EditNewActivity.this);

                if (forceAdd) {
                    // The white caption takes its size from the image view's current measured
                    // size, not from the values loadImage computed.
                    imageHeight = iv_image.getHeight();
                    imageWidth = iv_image.getWidth();
                    textView.setBackgroundColor(Color.WHITE);
                    textView.setHint("请点击编辑");
                    textView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                    textView.setTextColor(Color.BLACK);
                    forceAdd = false;
                } else {
                    textView.setBackgroundColor(Color.TRANSPARENT);
                    textView.setHint("请点击编辑");
                    textView.setShadowLayer(4f, 2f, 2f, Color.BLACK);
                    textView.setTextColor(Color.WHITE);
                    // Captions on multi-frame sources pass false to setShadowEnabled; still images
                    // keep the shadow set just above.
                    if (frames > 1) {
                        textView.setShadowEnabled(false);
                    }
                }

                // Full image width, a quarter of its height. For imageHeight 803, the height is
                // 803 / 4 = 200 and the top margin below is 200 * 3 = 600, because of integer
                // division.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth,
                        imageHeight / 4);
                if(gifPath == null) {
                    layoutParams.setMargins(padding + 8, imageHeight / 4 * 3, padding, padding + 8);
                } else {
                    layoutParams.setMargins(padding + 8, 0, padding, padding + 8);
                }
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.iv_image);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                textView.setLayoutParams(layoutParams);
                textView.setLineSpacing(4f, 1f);
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
                textView.setMinTextSize(16);
                textView.setMaxLines(3);
                // 5 dp converted to pixels, used for all four sides.
                int x = SysTool.convertDipToPx(EditNewActivity.this, 5);
                textView.setPadding(x, x, x, x);

                final MyView myView = new MyView(textView, false, false);
                myView.setTextView(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a caption makes it the one edited and styled, then reuses the
                        // bold handler, which first opens the text editor and then toggles the
                        // typeface.
                        activeTextView = textView;
                        backgroundView = textView;
                        bt_bold.performClick();
                    }
                });
                // The caption goes into myViews before bt_bold runs. That way et_content's
                // fallback can choose it when no caption is active yet. A caption added later does
                // not become active through this call; the user has to tap it.
                myViews.add(myView);
                rl_container.addView(textView);

                bt_bold.performClick();
            }
        });
    }

    /**
     * Reads path, width, height and frames from the intent, with 0 when an extra is missing.
     * Example: screenWidth 1080 and padding 40 give imageWidth 1000. For a 5-frame source 300
     * wide, the cap is 300 * 2.5 = 750, so imageWidth becomes 750, scale 2.5, and a height of 200
     * becomes imageHeight 500.
     */
    protected void loadImage() {
        // A new id per editor, used as the prefix for the extracted PNGs, the rendered JPEGs and
        // the exported GIF names.
        uuid = UUID.randomUUID();
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        width = intent.getIntExtra("width", 0);
        height = intent.getIntExtra("height", 0);
        frames = intent.getIntExtra("frames", 0);
        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
        // The intent path is relative to the sylario_make folder on external storage.
        final String iamgePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sylario_make/" + path;
        Log.e(TAG, iamgePath + " " + width + " " + height);
        screenWidth = SysTool.getScreenWidth(EditNewActivity.this);
        screenHeight = SysTool.getScreenHeight(EditNewActivity.this);
        imageWidth = screenWidth - padding * 2;

        // Only multi-frame sources are limited to 2.5 times their width; stills always fill the
        // width left after padding.
        if (frames > 1 && imageWidth > (double)width * 2.5) {
            imageWidth = (int) ((double)width * 2.5);
        }

        scale = (double) imageWidth * 1.0 / (double) width;
        imageHeight = (int) (height * scale);
        // Images taller than the screen minus 50 dp are rejected, and the rest of the setup is
        // skipped.
        if (imageHeight > screenHeight - SysTool.convertDipToPx(EditNewActivity.this, 50)) {
            ToastUtil.show(EditNewActivity.this, "对不起， 图片太高， 无法编辑");
            finish();
            return;
        }

        //给图片设置宽度。
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_image.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        layoutParams.leftMargin = padding;
        layoutParams.topMargin = padding;
        iv_image.setLayoutParams(layoutParams);
        // The captions' container is the image with its padding, and margin more below, so that a
        // caption's margins (padding + 8 at the left and bottom) put it in the image's bottom quarter.
        rl_container.setLayoutParams(new FrameLayout.LayoutParams(imageWidth + padding * 2, imageHeight + padding * 2 + margin));
        Bitmap recycledBitmapSrc = BitmapFactory.decodeFile(iamgePath);
        // decodeFile returns null when the file is missing or cannot be decoded. The editor then
        // closes without wiring any listeners.
        if(recycledBitmapSrc == null) {
            Toast.makeText(EditNewActivity.this, "发生未知错误， 请重启app 再编辑", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Matrix matrix = new Matrix();
        matrix.postScale((float) scale, (float) scale);
        Bitmap bitmap = null;
        try {
            // Scales the decoded source using the width and height from the intent, not the
            // bitmap's own size. If they disagree with the file, createBitmap throws, and the
            // editor closes.
            bitmap = Bitmap.createBitmap(recycledBitmapSrc, 0, 0, width, height, matrix, false);
        }catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(EditNewActivity.this, "对不起，无法编辑此表情");
            finish();
            return;
        }
        // Safe to recycle here when createBitmap has produced a separate scaled copy. If scale is
        // exactly 1, it returns the source itself, which stays as it is shown.
        if (bitmap != recycledBitmapSrc) {
            recycledBitmapSrc.recycle();
        }
        // Extraction runs concurrently and sets firstFramePath when it ends. writeFrames and the
        // background guess read the PNGs it writes.
        if (frames > 1) {
            new Thread() {
                public void run() {
                    extractFrames();
                };
            }.start();
        }
        iv_image.setImageBitmap(bitmap);
        Log.e(TAG, "screen render bitmap scaled to: width = " + imageWidth + ", height = " + imageHeight);
        // The editing choices stay hidden until et_content is clicked.
        ll_choice.setVisibility(View.GONE);
        // Listeners are wired only after every early return above, so a rejected image leaves the
        // buttons inactive.
        initAddButtons();
        setupEditorListeners();
    }

    /**
     * Attaches the style listeners each time the panel opens. setOnClickListener replaces the
     * previous listener, so nothing stacks. Until the panel has been opened once, the colour and
     * background buttons do nothing.
     */
    final void showAdvancedSettings() {
        rl_advaned_settings.setVisibility(View.VISIBLE);
        rl_advaned_settings.bringToFront();
        ((View) rl_advaned_settings.getParent()).requestLayout();
        ll_choice.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.GONE);
        setupTextStyleListeners();
    }

    final void hideAdvancedSettings() {
        rl_advaned_settings.setVisibility(View.GONE);
        ((View) rl_advaned_settings.getParent()).requestLayout();
        ll_bottom.setVisibility(View.VISIBLE);
        ll_choice.setVisibility(View.VISIBLE);
    }

    private void setupTextStyleListeners() {
        iv_advanced_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAdvancedSettings();
            }
        });

        tv_text_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activeTextView is the caption tapped last (the first one until another is
                // tapped), so every style change applies to it.
                if (activeTextView != null) {
                    Context context = activeTextView.getContext();
                    activeTextView.setTextColor(Color.WHITE);
                    activeTextView.setShadowLayer(4f, 2f, 2f, context.getResources().getColor(R.color.quantum_black_text));
                }
            }
        });

        // Like the white handler, but black text with a shadow taken from quantum_white_text.
        // Blue, green and red below follow the same pattern.
        tv_text_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeTextView != null) {
                    Context context = activeTextView.getContext();
                    activeTextView.setTextColor(Color.BLACK);
                    activeTextView.setShadowLayer(4f, 2f, 2f, context.getResources().getColor(R.color.quantum_white_text));
                }
            }
        });

        tv_text_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeTextView != null) {
                    Context context = activeTextView.getContext();
                    activeTextView.setTextColor(Color.BLUE);
                    activeTextView.setShadowLayer(4f, 2f, 2f, context.getResources().getColor(R.color.quantum_white_text));
                }
            }
        });

        tv_text_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeTextView != null) {
                    Context context = activeTextView.getContext();
                    activeTextView.setTextColor(Color.GREEN);
                    activeTextView.setShadowLayer(4f, 2f, 2f, context.getResources().getColor(R.color.quantum_white_text));
                }
            }
        });

        tv_text_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeTextView != null) {
                    Context context = activeTextView.getContext();
                    activeTextView.setTextColor(Color.RED);
                    activeTextView.setShadowLayer(4f, 2f, 2f, context.getResources().getColor(R.color.quantum_white_text));
                }
            }
        });

        tv_bg_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing gifPath moves captions added later back to the bottom quarter (see
                // bt_add). backgroundView is null after any image tap, until a caption is tapped.
                if (backgroundView == null) {
                    ToastUtil.show(EditNewActivity.this, "请先选择一个文本框");
                    return;
                }
                gifPath = null;
                backgroundView.setBackgroundColor(Color.WHITE);
            }
        });

        tv_bg_transparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backgroundView == null) {
                    ToastUtil.show(EditNewActivity.this, "请先选择一个文本框");
                    return;
                }
                gifPath = null;
                backgroundView.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        tv_bg_guess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backgroundView == null) {
                    ToastUtil.show(EditNewActivity.this, "请先选择一个文本框");
                    return;
                }
                gifPath = null;
                final String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sylario_make/" + path;
                // For multi-frame sources this reads the first extracted frame. Before extraction
                // finishes, firstFramePath is null and decodeFile returns null: nothing to guess from.
                Bitmap bmp = BitmapFactory.decodeFile(frames > 1? firstFramePath: imagePath);
                if (bmp == null) {
                    ToastUtil.show(EditNewActivity.this, "操作失败， 请重试");
                    return;
                }

                // Builds the palette synchronously on the main thread from the decoded bitmap.
                Palette palette = Palette.generate(bmp);

                // 获取到充满活力的样本颜色
                if (bgColorIndex == 0 && palette.getLightVibrantSwatch() != null) {
                    Palette.Swatch vibrant = palette.getLightVibrantSwatch();
                    backgroundView.setBackgroundColor(vibrant.getRgb());
                } else if (bgColorIndex == 1 && palette.getDarkVibrantSwatch() != null) {
                    Palette.Swatch vibrant = palette.getDarkVibrantSwatch();
                    backgroundView.setBackgroundColor(vibrant.getRgb());
                } else if (bgColorIndex == 2 && palette.getVibrantSwatch() != null) {
                    Palette.Swatch vibrant = palette.getVibrantSwatch();
                    backgroundView.setBackgroundColor(vibrant.getRgb());
                } else if (bgColorIndex == 3&& palette.getMutedSwatch() != null) {
                    Palette.Swatch mutedSwatch = palette.getMutedSwatch();
                    backgroundView.setBackgroundColor(mutedSwatch.getRgb());
                } else if (bgColorIndex == 4 && palette.getDarkMutedSwatch() != null) {
                    Palette.Swatch mutedSwatch = palette.getDarkMutedSwatch();
                    backgroundView.setBackgroundColor(mutedSwatch.getRgb());
                } else if (bgColorIndex == 5 && palette.getLightMutedSwatch() != null) {
                    Palette.Swatch mutedSwatch = palette.getLightMutedSwatch();
                    backgroundView.setBackgroundColor(mutedSwatch.getRgb());
                }

                bgColorIndex = (bgColorIndex + 1) % 6;

                // getRgb has already returned plain ints, so the bitmap can be freed here.
                bmp.recycle();

                ToastUtil.show(EditNewActivity.this, "再点击一下 我猜猜， 可以更换背景色～");
            }
        });
    }


    
    /**
     * Time of the last et_content click that passed the 800 ms check.
     */
    long startTime;
    private void setupEditorListeners() {

        bt_advanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvancedSettings();
            }
        });

        // Taps on the root behave like taps on the image.
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_image.performClick();
            }
        });

        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击图片隐藏软键盘
                if (rl_advaned_settings.getVisibility() == View.VISIBLE) {
                    hideAdvancedSettings();
                } else {
                    // Both branches close the panel. Only the second one also clears the
                    // background target, hides the keyboard, and shows every caption again.
                    hideAdvancedSettings();
                    backgroundView = null;
                    ll_choice.setVisibility(View.GONE);
                    SysTool.hideSoftKeyBoard(et_content);
                    Iterator<MyView> iterator = myViews.iterator();
                    while (iterator.hasNext()) {
                        MyView next = iterator.next();
                        next.getTextView().setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        et_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click within 800 ms, while a caption is selected, only moves the cursor
                // to the caption's text length. It skips reloading, so the text is not reset.
                if (System.currentTimeMillis() - startTime < 800 && selectedView != null) {
                    et_content.setSelection(selectedView.getTextView().getText().length());
                    return;
                } else {
                    startTime = System.currentTimeMillis();
                }

                ll_choice.setVisibility(View.VISIBLE);
                if (activeTextView == null && !myViews.isEmpty()) {
                    // Falls back to the first caption. Without any caption, nothing is selected.
                    activeTextView = (AutoResizeTextView) myViews.iterator().next().getTextView();
                    ll_choice.setVisibility(View.GONE);
                }
                // Returns -1 when activeTextView is null or is not in myViews, and selectedView is
                // then cleared.
                int index = myViews.indexOf(new MyView(activeTextView, false, false));
                if (index != -1) {
                    selectedView = myViews.get(index);
                    // Loads the caption's text into the editor; the caption stays shown while it is
                    // being edited.
                    et_content.setText(selectedView.textView.getText());
                    selectedView.textView.setVisibility(View.VISIBLE);
                    et_content.setSelection(et_content.getText().length());
                } else {
                    selectedView = null;
                }
            }
        });

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Copies every edit into the active caption. The `s + ""` turns the CharSequence into
            // a plain String, so spans are not carried over.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (activeTextView == null && !myViews.isEmpty()) {
                    activeTextView = (AutoResizeTextView) myViews.iterator().next().getTextView();
                }

                int index = myViews.indexOf(new MyView(activeTextView, false, false));
                if (index != -1) {
                    selectedView = myViews.get(index);
                    selectedView.textView.setText(s + "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs et_content's click handler synchronously first. That handler may choose the first
        // caption and loads it into the editor before the typeface changes.
        bt_bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_content.performClick();
                if (activeTextView == null){
                    ToastUtil.show(EditNewActivity.this, "请先选择一个文本框");
                    return;
                }
                // Uses sans-serif-black when the caption's current Typeface is the same object
                // that create returns for sans-serif-light; otherwise it uses sans-serif-light.
                Typeface face = Typeface.create("sans-serif-light", Typeface.NORMAL);
                if (activeTextView.getTypeface() == face) {
                    face = Typeface.create("sans-serif-black", Typeface.NORMAL);
                }
                activeTextView.setTypeface(face);
            }
        });

        bt_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sharing) {
                    // Preview runs only for multi-frame sources; a still image just shows a toast.
                    if (frames > 1) {
                        previewMode = true;
                        progressDialog.show();
                        sharing = true;
                        createGif();
                    } else {
                        String ts = "预览失败，预览只适应于gif";
                        ToastUtil.show(EditNewActivity.this, ts);
                    }
                }
            }
        });

        bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing exports both stills and multi-frame sources; previewMode stays false, so
                // the result is shared.
                if (!sharing) {
                    progressDialog.show();
                    sharing = true;
                    createGif();
                }
            }
        });

    }

    /**
     * Draws the frames on the caller's thread, the main thread for the buttons, then encodes them
     * on a background thread. The path includes the uuid and the current time so each export gets
     * a new file.
     */
    final void createGif() {
        // Set on the caller's thread before the worker starts. The worker gets its own final copy,
        // so a later change to gifPath does not affect this export.
        gifPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sylario_make/" + uuid.toString() + "-" + System.currentTimeMillis() + ".gif";
        final String output = gifPath;
        final long start = System.currentTimeMillis();

        // writeFrames returns only after every JPEG is written, so encoding always starts from
        // complete files.
        writeFrames();
        new Thread() {
            public void run() {
                boolean success = encodeGif(output);
                long end = System.currentTimeMillis();
                long consume = end - start;
                // Integer division: 2500 ms logs as 2.
                Log.e(TAG, "time consumed: " + consume / 1000);

                // Type 1 marks a finished export, type 0 a failed one.
                EventBus.getDefault().post(success ? new MyEvent(1, output) : new MyEvent(0));
            };
        }.start();
    }

    /**
     * Draws every frame (the extracted PNGs of a GIF, else the still image) at the shown size with
     * the captions where they sit over the image, into the d<uuid>NNNNN.jpg files encodeGif reads.
     */
    final void writeFrames() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sylario_make/";
        int[] image = new int[2];
        int[] box = new int[2];
        iv_image.getLocationInWindow(image);
        // For a still image, the body runs once with i == 1, and the condition fails at i == 2.
        // For multi-frame sources, the loop runs until a numbered PNG is missing. With three PNGs
        // it draws 1 to 3, and decoding 4 returns null.
        for (int i = 1; i == 1 || frames > 1; i++) {
            // A still image is read directly from its source path; its single frame still goes to
            // a file numbered 00001.
            Bitmap source = BitmapFactory.decodeFile(frames > 1 ? dir + uuid + String.format("%05d.png", i) : dir + path);
            if (source == null) {
                break;
            }
            Bitmap frame = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawColor(Color.WHITE);
            // A null source rectangle draws the whole bitmap, scaled to the shown size; the filter
            // flag smooths the scaling.
            canvas.drawBitmap(source, null, new Rect(0, 0, imageWidth, imageHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
            source.recycle();
            for (MyView view : myViews) {
                view.getTextView().getLocationInWindow(box);
                canvas.save();
                // Moves the canvas to the caption's offset from the image in window coordinates,
                // minus its scroll. A caption at (60, 700) over an image at (40, 100) draws at
                // (20, 600).
                canvas.translate(box[0] - image[0] - view.getTextView().getScrollX(), box[1] - image[1] - view.getTextView().getScrollY());
                view.getTextView().draw(canvas);
                canvas.restore();
            }
            try {
                FileOutputStream out = new FileOutputStream(dir + "d" + uuid + String.format("%05d.jpg", i));
                // JPEG at quality 90; the white fill above replaces any transparency.
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            frame.recycle();
        }
    }

    /**
     * Deletes any file already at the output path first; File.delete returns false without
     * throwing when there is none.
     */
    private boolean encodeGif(String path) {
        File file = new File(path);
        file.delete();
        // Encodes numbered JPEGs named "d" + uuid + 5-digit index at 10 frames per second, the
        // frames writeFrames draws from the PNGs that extractFrames writes.
        if (Videokit.getInstance().process(new String[]{"-r", "10", "-i", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sylario_make/d" + uuid.toString() + "%05d.jpg", path})) {
            Log.e(TAG, "ffmpeg success");
            return true;
        } else {
            Log.e(TAG, "ffmpeg fail");
            return false;
        }
    }

    /**
     * Source size in pixels, as given by the intent.
     */
    int width, height;
    Boolean flagBoxed;
    /**
     * Created in loadImage and passed to MyShareutils.share.
     */
    public UMSocialService shareService;
    /**
     * Extra height added below the captions' container.
     */
    int margin = 8;
    int defaultFontSize = 29;
    int defaultFontSizeAlt = 29;
    /**
     * Pixel gap around the image, also used in the caption margins.
     */
    int padding = 40;
    UUID uuid;
    /**
     * Index of the next Palette swatch to try, always 0 to 5.
     */
    int bgColorIndex = 0;
    /**
     * Written by the extraction thread and read on the main thread; volatile makes the write
     * visible there.
     */
    volatile String firstFramePath = null;

    /**
     * Posted from createGif's worker thread: type 1 carries the output path, type 0 has none.
     */
    public class MyEvent{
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
     * Called on the main thread. A failed export closes the dialog and allows another one; a null
     * or empty path leaves the dialog showing and sharing set.
     */
    public void onEventMainThread(MyEvent event) {
        if(event.type != 1) {
            Log.w("onEventMainThread", "onEventMainThread收到了消息：" + event.type);
            errorReceived = true;
            progressDialog.dismiss();
            sharing = false;
            previewMode = false;
            ToastUtil.show(EditNewActivity.this, "操作失败， 请重试");
        } else {
            final String gifPath = event.getPath();
            // Only a non-empty path ends the export. In preview mode the GIF opens in
            // PreviewActivity; otherwise it is shared.
            if(gifPath != null && !gifPath.equals("")) {
                    progressDialog.dismiss();
                    if (!previewMode) {
                        MyShareutils shareutils = new MyShareutils();
                        // The share helper gets a MyImage that carries only the frame count.
                        MyImages.MyImage myImage = new MyImages.MyImage();
                        myImage.setImage_frames(frames);
                        shareutils.share(EditNewActivity.this, new File(gifPath), myImage, shareService);
                    } else {
                        Intent intent = new Intent(EditNewActivity.this, PreviewActivity.class);
                        intent.putExtra("path", gifPath);
                        startActivity(intent);
                    }
                    sharing = false;
                    previewMode = false;
            }
        }
    }

    /**
     * Runs on the thread started in loadImage. It converts the source into numbered palette PNGs,
     * uuid00001.png onward, which writeFrames reads. firstFramePath is set whether or not
     * processing succeeded. If it failed, that file is absent, and the guess handler shows its
     * failure toast.
     */
    final void extractFrames() {
        String path2 = uuid.toString();
        boolean success = Videokit.getInstance().process(new String[]{"-i", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sylario_make/" + path, "-f", "image2", "-pix_fmt", "pal8", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sylario_make/" + path2 + "%05d.png"});
        firstFramePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sylario_make/" + path2 + "00001.png";
        if (success) {
            Log.e(TAG, "ffmpeg success");
        } else {
            Log.e(TAG, "ffmpeg fail");
        }
    }

    @Override
    protected void onDestroy() {
        // Deletes the whole sylario_make folder, including the source image and any exported GIFs.
        Fullscreen2Activity.deleteRecursively(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sylario_make/"));
        Log.e(TAG, "onDestroy");
        // Unregistering stops EventBus from holding the activity or delivering events after it is
        // gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * On click it clears gifPath and sets activeTextView's text colour; it needs activeTextView to
     * be non-null.
     */
    static class BlueTextClickListener implements View.OnClickListener
    {
        final EditNewActivity activity;

        BlueTextClickListener(final EditNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View view) {
            this.activity.gifPath = null;
            this.activity.activeTextView.setTextColor(Color.BLUE);
        }
    }

    /**
     * Same as BlueTextClickListener, but with green.
     */
    static class GreenTextClickListener implements View.OnClickListener
    {
        final EditNewActivity activity;

        GreenTextClickListener(final EditNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View view) {
            this.activity.gifPath = null;
            this.activity.activeTextView.setTextColor(Color.GREEN);
        }
    }

    /**
     * Same as BlueTextClickListener, but with red.
     */
    static class RedTextClickListener implements View.OnClickListener
    {
        final EditNewActivity activity;

        RedTextClickListener(final EditNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View view) {
            this.activity.gifPath = null;
            this.activity.activeTextView.setTextColor(Color.RED);
        }
    }
}
