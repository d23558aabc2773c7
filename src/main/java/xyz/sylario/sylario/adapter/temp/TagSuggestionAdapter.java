/*
 * Feeds a list view with one simple_list_item_1 row for each string in the list it was given. The
 * list is kept by reference, so later changes to it show once the adapter is notified.
 */
package xyz.sylario.sylario.adapter.temp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per suggested tag; a null list shows no rows.
 */
public class TagSuggestionAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<String> tags;

    public TagSuggestionAdapter(Context context, List<String> tags) {
        this.inflater = LayoutInflater.from(context);
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        // Only getCount checks for null; getItem and getView expect a real list.
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced.
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(tags.get(position));
        return view;
    }
}
