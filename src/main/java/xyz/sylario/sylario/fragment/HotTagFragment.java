/*
 * Fetches the hot tags from the server and shows each one as a tappable chip in a flow layout, and
 * tapping a chip opens SearchActivity with that tag. onAttach stores the host activity,
 * onCreateView binds the container, and onActivityCreated builds the inflater from that activity
 * before it starts the request. So onAttach must run before onActivityCreated. A successful
 * response goes to showTags, which inflates one chip per entry in server order.
 */
package xyz.sylario.sylario.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apmem.tools.layouts.FlowLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.MainTabActivity;
import xyz.sylario.sylario.R;
import xyz.sylario.sylario.activity.SearchActivity;
import xyz.sylario.sylario.net.YJServiceUtil;
import xyz.sylario.sylario.net.model.TagsResponse;
import xyz.sylario.sylario.util.ToastUtil;

public class HotTagFragment extends Fragment{

    /**
     * Key under which newInstance stores the page and onCreate reads it back.
     */
    public static final String ARG_PAGE_KEY ="ARG_PAGE";
    FlowLayout tagContainer;
    LayoutInflater inflater;
    /**
     * Set in onAttach, and used for the inflater, the network service, toasts and intents.
     */
    MainTabActivity activity;

    private int page = 1;

    /**
     * Insertion index for the next chip, so chips keep server order. It starts again at 0 with
     * each new container.
     */
    int tagCount = 0;

    public HotTagFragment() {
        super();
    }

    public static HotTagFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_KEY, page);
        HotTagFragment tab1Fragment = new HotTagFragment();
        tab1Fragment.setArguments(args);
        return tab1Fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, because without arguments getArguments() returns
        // null and this line throws.
        page = getArguments().getInt(ARG_PAGE_KEY);
        Log.w("HotTagFragment","onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_hottag,container,false);
        tagContainer = (FlowLayout) view.findViewById(R.id.flowLayout);
        // The new container starts empty, so insertion starts again at index 0.
        tagCount = 0;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.w("tab1","onActivityCreated");
        // Built from the host activity rather than the onCreateView inflater, so it depends on
        // onAttach having run first.
        inflater = LayoutInflater.from(activity);
        // Loads once per onActivityCreated; a recreated view loads again into its new container.
        loadHotTags();
    }

    protected void loadHotTags() {
        // Raw callback: success casts the body to TagsResponse before handing it on.
        YJServiceUtil.createService(activity).getHotTags(new Callback() {
            @Override
            public void success(Object o, Response response) {
                showTags((TagsResponse)o,response);
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                // On failure the chips already shown are left as they are; the user only sees a
                // toast.
                ToastUtil.show(activity, "刷新失败，请重试");
            }
        });
    }

    public void showTags(final TagsResponse rsp,Response httpRsp){
        // Returns without changes on a nonzero errcode or on null or empty data.
        if(rsp.getErrcode() != 0 || rsp.getData() == null || rsp.getData().size()<1) return;
        for (int i=0;i< rsp.getData().size();i++){
            // Inflated with no parent, so the chip gets its layout params below instead of from
            // the layout file.
            View view = inflater.inflate(R.layout.item_hottag_textview,null);
            FlowLayout.LayoutParams param = new FlowLayout.LayoutParams( FlowLayout.LayoutParams.WRAP_CONTENT,  FlowLayout.LayoutParams.WRAP_CONTENT);
            param.topMargin = 20;
            view.setLayoutParams(param);
            TextView textView = (TextView) view.findViewById(R.id.tv_tag);
            final String tag = rsp.getData().get(i).getTag();
            textView.setText(tag);
            // Red-envelope tags are highlighted in red with white text
            if(tag.contains("红包")){
                textView.setBackgroundColor(0xffff0000);
                textView.setTextColor(0xffffffff);
            }
            // Inserting at the running count keeps server order; for example, three tags go to
            // indices 0, 1 and 2.
            tagContainer.addView(view,tagCount);
            tagCount++;
            final LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_container);
            // The row container holds the one real click handler, which passes the tag to
            // SearchActivity as the "tag" extra.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SearchActivity.class);
                    intent.putExtra("tag",tag);
                    HotTagFragment.this.startActivity(intent);
                }
            });
            // The TextView has its own listener, so its taps are forwarded to the container and
            // the whole chip acts as one target.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll.performClick();
                }
            });
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity  = (MainTabActivity) context;
    }
}
