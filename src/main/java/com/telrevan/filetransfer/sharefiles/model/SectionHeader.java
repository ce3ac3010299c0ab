/*
 * A FastAdapter list item that shows a section title and a count; the adapter inflates the header
 * layout, wraps it in a HeaderViewHolder and calls bindView for each header, which copies both
 * strings into their TextViews as they are, with no formatting.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.view.View;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.telrevan.filetransfer.sharefiles.R;

import java.util.List;

/**
 * A list's section title with the number of entries under it.
 */
public class SectionHeader extends AbstractItem<SectionHeader, SectionHeader.HeaderViewHolder> {

    /**
     * The code that builds the list sets these before adding the item; every bind reads them
     * again, and count is shown as given, not computed from the section.
     */
    public String title;
    public String count;

    @Override
    public int getLayoutRes() {
        return R.layout.item_section_header;
    }

    @Override
    public int getType() {
        // FastAdapter uses this id as the view type, so header rows only reuse header view
        // holders.
        return R.id.header_id;
    }

    /** A header is not a file to choose: FastAdapter passes taps on it to no click listener. */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public HeaderViewHolder getViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    public static class HeaderViewHolder extends FastAdapter.ViewHolder<SectionHeader> {

        TextView titleView;
        TextView countView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            countView = itemView.findViewById(R.id.tv_count);
        }

        @Override
        public void bindView(SectionHeader item, List<Object> payloads) {
            titleView.setText(item.title);
            countView.setText(item.count);
        }

        @Override
        public void unbindView(SectionHeader item) {
        }
    }
}
