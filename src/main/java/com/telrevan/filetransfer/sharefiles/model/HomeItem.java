/*
 * FastAdapter row for a tile that shows a title and an icon drawable over a solid colour, with a
 * full-size image from a resource id behind them. The holder finds its four views once. Each bind
 * then sets all four from the item, so a recycled holder never keeps stale content.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevan.filetransfer.sharefiles.R;

import com.bumptech.glide.Glide;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class HomeItem extends AbstractItem<HomeItem, HomeItem.HomeViewHolder> {
    /**
     * title, icon and color are used as given when binding; color must be a string that
     * Color.parseColor accepts.
     */
    public String title;
    public Drawable icon;
    public String color;
    public int imageRes;
    public int order;

    public HomeItem(String title, Drawable icon, String color, int imageRes, int order) {
        this.title = title;
        this.icon = icon;
        this.imageRes = imageRes;
        this.color = color;
        this.order = order;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_home_item;
    }

    @Override
    public int getType() {
        // FastAdapter uses this id as the view type, so only rows of this class share recycled
        // holders.
        return R.id.id_home_view;
    }

    @Override
    public HomeViewHolder getViewHolder(View view) {
        return new HomeViewHolder(view);
    }

    public static class HomeViewHolder extends FastAdapter.ViewHolder<HomeItem> {

        protected View itemView;
        public TextView titleView;
        public ImageView iconView;
        public ImageView backgroundView;
        public RelativeLayout rootLayout;

        public HomeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.textView);
            iconView = itemView.findViewById(R.id.imageView);
            rootLayout = itemView.findViewById(R.id.relativeLayout);
            backgroundView = itemView.findViewById(R.id.background_view);
        }


        @Override
        public void bindView(HomeItem homeItem, List<Object> list) {
            titleView.setText(homeItem.title);
            iconView.setImageDrawable(homeItem.icon);
            // Color.parseColor takes forms such as "#FF5722" and throws IllegalArgumentException
            // for text it cannot parse, which would fail the whole bind.
            rootLayout.setBackgroundColor(Color.parseColor(homeItem.color));
           // Glide ties the load to the row's context and loads imageRes as a drawable resource id
           // into the background view.
           Glide.with(itemView.getContext())
                    .load(homeItem.imageRes).into(backgroundView);
        }

        @Override
        public void unbindView(HomeItem t) {

        }
    }
}
