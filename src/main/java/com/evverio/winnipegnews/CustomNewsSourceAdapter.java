/*
 * Binds each feed item to a reused checkable row that shows its name with its logo on the left.
 * When the list allows choices, the row's checked state is taken from the item's active flag;
 * otherwise the check mark is hidden.
 */
package com.evverio.winnipegnews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;

public class CustomNewsSourceAdapter extends ArrayAdapter<FeedView.FeedItem> {

    /**
     * This is the same list passed to the superclass, so a position indexes the items the adapter
     * counts.
     */
    private ArrayList<FeedView.FeedItem> model = null;
    private final Activity context;

    CustomNewsSourceAdapter(Activity context, ArrayList<FeedView.FeedItem> model) {
        super(context, R.layout.news_source_check_list_view, model);
        this.model = model;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and keeps its text view in a ViewHolder tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.news_source_check_list_view, parent, false);
            holder.newsSourceName = convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FeedView.FeedItem feedItem = model.get(position);
        holder.newsSourceName.setText(feedItem.name());
        holder.newsSourceName.setCompoundDrawablesWithIntrinsicBounds(feedItem.drawable(), 0, 0, 0);
        // The parent is assumed to be a ListView; any other parent fails this cast.
        ListView listView = (ListView) parent;
        if (listView.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
            holder.newsSourceName.setCheckMarkDrawable(null);
        } else {
            // The ListView holds the checked state, so each bind copies it from the item.
            listView.setItemChecked(position, feedItem.active());
        }
        return convertView;
    }

    private static class ViewHolder {
        private CheckedTextView newsSourceName;
    }

}
