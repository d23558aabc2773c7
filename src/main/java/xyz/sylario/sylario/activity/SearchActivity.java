/*
 * onCreate wires the search button and the keyboard action to search, and runs a first search when
 * the intent carries a tag. search normalises the query, gives its words to the adapter and asks
 * the server. Results replace the adapter's list only when errorcode is 0 with data.
 */
package xyz.sylario.sylario.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.controller.UMServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.adapter.SearchAdapter;
import xyz.sylario.sylario.net.YJServiceUtil;
import xyz.sylario.sylario.net.model.ListResponse;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.SysTool;
import xyz.sylario.sylario.util.ToastUtil;

/**
 * Searches the images by tag and description: the extra "tag" at start, then whatever is typed.
 * The keywords are highlighted in the results.
 */
public class SearchActivity extends AppCompatActivity {
    EditText et_search;
    SearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        et_search = (EditText) findViewById(R.id.et_search);
        // The adapter is given the full screen width for its rows.
        adapter = new SearchAdapter(this, new ArrayList<MyImages.MyImage>(), SysTool.getScreenWidth(this));
        adapter.setShareService(UMServiceFactory.getUMSocialService("com.umeng.share"));
        ((ListView) findViewById(R.id.lv_search)).setAdapter(adapter);
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(et_search.getText().toString());
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(et_search.getText().toString());
                // Any editor action starts a search, but only the search action is reported as
                // handled, so other actions keep their default handling.
                return actionId == EditorInfo.IME_ACTION_SEARCH;
            }
        });
        String tag = getIntent().getStringExtra("tag");
        if (tag != null) {
            // The tag also fills the field, so later searches start from it.
            et_search.setText(tag);
            search(tag);
        }
    }

    protected void search(String query) {
        // Worked example: "  Cat  Dog " becomes "cat  dog", which splits into the keywords cat and
        // dog, and the request sends "cat  dog".
        query = query.trim().toLowerCase();
        // A blank query stops here with a toast and sends no request.
        if (query.length() == 0) {
            ToastUtil.show(this, "请输入要搜索的内容");
            return;
        }
        adapter.setKeywords(Arrays.asList(query.split("\\s+")));
        YJServiceUtil.createService(this).search(query, new Callback<ListResponse>() {
            @Override
            public void success(ListResponse rsp, Response response) {
                if (rsp.errorcode == 0 && rsp.data != null) {
                    // Results replace the list rather than adding to it. An error answer leaves
                    // the earlier results shown.
                    adapter.images = rsp.data;
                    adapter.notifyDataSetChanged();
                }
                // Also shows after an error answer when nothing was shown before.
                if (adapter.getCount() == 0) {
                    ToastUtil.show(SearchActivity.this, "没有找到相关表情");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request leaves the list as it was.
                ToastUtil.show(SearchActivity.this, "搜索失败，请重试");
            }
        });
    }
}
