package xyz.sylario.sylario.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apmem.tools.layouts.FlowLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.net.model.TagsResponse;

/**
 * Response handler for the hot-tag request; builds one chip per tag into the fragment's container.
 */
class HotTagFragment$1 implements Callback {
    final HotTagFragment fragment;

    HotTagFragment$1(HotTagFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Object o, Response response) {
        // Casts the untyped result; any other body type throws ClassCastException.
        showTags((TagsResponse) o, response);
    }

    @Override
    public void failure(RetrofitError error) {
    }

    public void showTags(TagsResponse rsp, Response httpRsp) {
        // Draws only when the error code is 0 and the list is non-null and non-empty.
        if (rsp.getErrcode() == 0 && rsp.getData() != null && rsp.getData().size() >= 1) {
            for (int i = 0; i < rsp.getData().size(); i++) {
                View view = this.fragment.inflater.inflate(R.layout.item_hottag_textview, null);
                // -2 is WRAP_CONTENT for both width and height.
                FlowLayout.LayoutParams param = new FlowLayout.LayoutParams(-2, -2);
                param.topMargin = 20;
                view.setLayoutParams(param);
                TextView textView = (TextView) view.findViewById(R.id.tv_tag);
                String tag = ((TagsResponse.Tag) rsp.getData().get(i)).getTag();
                textView.setText(tag);
                if (tag.contains("红包")) {
                    // -65536 is opaque red (0xFFFF0000) and -1 is opaque white (0xFFFFFFFF).
                    textView.setBackgroundColor(-65536);
                    textView.setTextColor(-1);
                }
                // Inserts at the fragment's running count, then bumps it, so later chips go after
                // earlier ones.
                this.fragment.tagContainer.addView(view, this.fragment.tagCount);
                this.fragment.tagCount = this.fragment.tagCount + 1;
                LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_container);
                // The row listener captures this chip's tag; the text listener forwards to the
                // row.
                ll.setOnClickListener(new HotTagFragment$1$1(this, tag));
                textView.setOnClickListener(new HotTagFragment$1$2(this, ll));
            }
        }
    }
}
