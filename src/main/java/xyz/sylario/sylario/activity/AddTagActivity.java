/*
 * Lets the user build a list of up to 10 distinct tags shown as chips in a flow layout, with an
 * edit box after them that offers similar tags while typing. Tags passed in by the caller are
 * loaded first through the same addTag path, so the cap and duplicate check apply to them too. The
 * tags list and tagCount are kept in step with the chips: addTag and a chip tap update both. The
 * ok item and the back item return the list to the caller under the same keys it was read from.
 */
package xyz.sylario.sylario.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apmem.tools.layouts.FlowLayout;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.adapter.temp.TagSuggestionAdapter;
import xyz.sylario.sylario.util.SearchTagUtil;
import xyz.sylario.sylario.util.SysTool;
import xyz.sylario.sylario.util.ToastUtil;

/**
 * 添加标签界面，输入时显示相似标签的提示
 */
public class AddTagActivity extends ActionBarActivity
{

    @Bind(R.id.actionBar)
    Toolbar actionBar;
    @Bind(R.id.flowLayout)
    FlowLayout flowLayout;
    @Bind(R.id.listview_sug)
    ListView listView;
    private LayoutInflater inflater;
    TagSuggestionAdapter suggestionAdapter;
    EditText tagInput;
    /**
     * Tag names in the order added; returned to the caller as a Serializable, which works because
     * it is an ArrayList.
     */
    List<String> tags;
    private TextView okView;
    private TextView hintView;
    //记录添加的tag的个数，限制不要超过10个
    int tagCount;

    private View actionBarView;

    /**
     * The layout and binding must precede setupActionBar and loadExistingTags, which use the bound
     * toolbar, flow layout and list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_addtag);
        ButterKnife.bind(this);
        setupActionBar();
        loadExistingTags();
    }

    protected void setupActionBar()
    {
        setSupportActionBar(actionBar);
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        actionBar.removeAllViews();
        actionBar.addView(actionBarView);
        actionBar.setContentInsetsAbsolute(0, 0);

        TextView titleView = ((TextView) actionBarView.findViewById(R.id.actionbar_title));
        titleView.setText("添加标签");

        actionBarView.findViewById(R.id.tv_common_action_bar_right).setBackgroundDrawable(new BitmapDrawable());
        actionBarView.findViewById(R.id.tv_common_action_bar_refresh).setBackgroundDrawable(new BitmapDrawable());
        actionBarView.findViewById(R.id.tv_common_action_bar_refresh).setVisibility(View.GONE);

        // The back item also returns the current tags before closing, so leaving this way keeps
        // the edits.
        actionBarView.findViewById(R.id.tv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitTags();
                finish();
            }
        });

        // Found through the activity because the inflated bar was just added to the toolbar inside
        // the content view.
        okView = (TextView) findViewById(R.id.tv_common_action_bar_ok);
        okView.setVisibility(View.VISIBLE);
        okView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitTags();
            }
        });

        actionBarView.findViewById(R.id.tv_common_action_bar_search).setVisibility(View.GONE);
    }

    protected void loadExistingTags()
    {
        if (tags == null)
        {
            tags = new ArrayList<String>();
        }

        // The input field must exist before addTag runs, because addTag clears its text; it sits
        // at index 0, so tags inserted at tagCount land before it.
        addInputField();

        Intent intent = getIntent();
        if (intent != null)
        {
            // The caller's tags arrive under "tags" inside the "data" bundle, the same keys
            // submitTags writes.
            Bundle data = intent.getBundleExtra("data");
            List<String> tagsFromData = (List<String>) data.getSerializable("tags");
            if (tags != null)
            {
                for (String tag : tagsFromData)
                {
                    addTag(tag);
                }
            }
        }

        //弹出软键盘
        final Timer t = new Timer();
        // The 800 ms delay gives the layout time to attach before the keyboard is requested;
        // TimerTask runs off the UI thread, whose timer ends with it.
        t.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                SysTool.showSoftKeyBoard(tagInput);
                t.cancel();
            }
        }, 800);

    }

    /**
     * Creates the single-line edit box, attaches the submit and suggestion listeners, focuses it
     * and puts it first in the flow layout.
     */
    protected void addInputField()
    {
        View editLayout = inflater.inflate(R.layout.item_edittext_tag, null);

        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 12;

        editLayout.setLayoutParams(layoutParams);

        tagInput = (EditText) editLayout.findViewById(R.id.editText);
        tagInput.setLines(1);
        tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                // An empty box returns true, so the action is consumed with nothing added;
                // non-empty text is added only on the send action, and any other action on
                // non-empty text returns false so the default handling runs.
                boolean isDone = true;
                String tagName = String.valueOf(tagInput.getText());

                if (!tagName.equals(""))
                {
                    if (actionId == EditorInfo.IME_ACTION_SEND)
                    {
                        addTag(tagName);
                        //弹出键盘
                        SysTool.showSoftKeyBoard(tagInput);
                    }
                    else
                    {
                        isDone = false;
                    }
                }
                return isDone;
            }
        });

        tagInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String text = String.valueOf(tagInput.getText());
                // Blank or whitespace-only text, such as two spaces, gets an adapter with a null
                // list, clearing the suggestions.
                if (text.equals("") || text.trim().equals(""))
                {
                    suggestionAdapter = new TagSuggestionAdapter(AddTagActivity.this, null);
                    listView.setAdapter(suggestionAdapter);
                    suggestionAdapter.notifyDataSetChanged();
                    return;
                }

                // A new adapter is made on every change, and the click listener reads the
                // suggestionAdapter field at click time, so it picks from the latest list.
                List<String> list = SearchTagUtil.getSimilarTag(text);
                suggestionAdapter = new TagSuggestionAdapter(AddTagActivity.this, list);
                listView.setAdapter(suggestionAdapter);
                suggestionAdapter.notifyDataSetChanged();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        String tagName = (String) suggestionAdapter.getItem(position);
                        // Clearing the box fires onTextChanged with empty text, which empties the
                        // suggestion list before the tag is added.
                        tagInput.setText("");
                        addTag(tagName);
                        //弹出键盘
                        SysTool.showSoftKeyBoard(tagInput);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        tagInput.setFocusable(true);
        tagInput.setFocusableInTouchMode(true);
        tagInput.requestFocus();

        flowLayout.addView(editLayout,0);

    }

    /**
     * Rejects a new tag once 10 are held or when the exact same string is already in tags; a
     * rejected name stays in the input box. An accepted chip goes at index tagCount, just before
     * the input field: with two chips the children are chip, chip, input, so the third lands at
     * index 2.
     */
    final synchronized void addTag(String tagName)
    {
        if (tagCount >= 10)
        {
            ToastUtil.show(AddTagActivity.this, "最多10个标签");
            return;
        }
        if (tags != null)
        {
            if (tags.contains(tagName))
            {
                ToastUtil.show(AddTagActivity.this, "标签已添加～");
                return;

            }
        }

        final View layout = inflater.inflate(R.layout.item_tag_textview, null);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 12;

        layout.setLayoutParams(layoutParams);
        final TextView tagText = (TextView) layout.findViewById(R.id.tv_tag);
        tagText.setText(tagName);
        flowLayout.addView(layout, tagCount);
        tagInput.setText("");
        tagCount++;
        tags.add(tagName);

        // Tapping a chip removes it from tags and the layout and lowers tagCount, so the next
        // insert index still equals the number of chips and the cap frees a slot.
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String removeTagName = String.valueOf(tagText.getText());
                tags.remove(removeTagName);
                flowLayout.removeView(layout);

                tagCount--;
            }
        });
    }

    /**
     * Sends the list back with RESULT_OK under "tags" in a "data" bundle and closes the screen.
     */
    protected void submitTags()
    {
        Intent submitIntent = new Intent();
        Bundle data = new Bundle();
        data.putSerializable("tags", (Serializable) tags);
        submitIntent.putExtra("data", data);
        setResult(RESULT_OK, submitIntent);
        finish();
    }
}
