/*
 * Shows a swipeable pager of gallery images, opened at a chosen index. setImages stores the list
 * and the start index in the arguments, and onCreateView reads them back from there, so setImages
 * must run before the view is created. ImagePagerAdapter inflates one pager_item page per position
 * and loads that image file into its PinchImageView through Glide.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.lib.view.PinchImageView;
import com.telrevan.filetransfer.sharefiles.model.GalleryItem;

import java.util.ArrayList;

public class FullImageFragment extends Fragment {

    private ArrayList<GalleryItem> images;
    private ViewPager viewPager;
    private int startPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast is unchecked and relies on setImages having stored an ArrayList of GalleryItem
        // under "images".
        images = (ArrayList<GalleryItem>) requireArguments().getSerializable("images");
        startPosition = requireArguments().getInt("startPosition");
        View view = inflater.inflate(R.layout.fragment_full_image_view, container, false);

        viewPager = view.findViewById(R.id.view_pager);

        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(requireContext(), images);
        viewPager.setAdapter(imagePagerAdapter);
        // Called after setAdapter so the pager opens at startPosition; for example, 4 shows the
        // fifth image. ViewPager clamps an index beyond the list to the last page.
        viewPager.setCurrentItem(startPosition);

        return view;
    }

    public void setImages(ArrayList<GalleryItem> images, int startPosition) {
        this.images = images;
        this.startPosition = startPosition;
        // Kept in the arguments too, which a fragment recreated by the system gets back
        Bundle arguments = new Bundle();
        arguments.putSerializable("images", images);
        arguments.putInt("startPosition", startPosition);
        setArguments(arguments);
    }

    /**
     * The key object for each page is the inflated root view itself. That is why isViewFromObject
     * compares by identity and destroyItem removes that same view.
     */
    class ImagePagerAdapter extends PagerAdapter {

        protected ArrayList<GalleryItem> images;
        protected Context context;
        protected LayoutInflater inflater;


        public ImagePagerAdapter(Context context, ArrayList<GalleryItem> images) {
            this.context = context;
            this.images = images;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            // The count follows the list held by reference from the constructor, so it stays equal
            // to the size of the list the fragment passed in.
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.pager_item, container, false);
            PinchImageView imageView = imageLayout.findViewById(R.id.photoView);

            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);

            // Glide loads from the file path and uses a transparent placeholder, so the page stays
            // blank until decoding finishes. DiskCacheStrategy.ALL caches both the source and the
            // transformed result, which a recreated page can reuse.
            Glide.with(context)
                    .load(images.get(position).file.getPath())
                    .placeholder(colorDrawable)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(imageView);

            // The page has to be attached to the container here; ViewPager expects instantiateItem
            // to add the view it returns.
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Same LinearLayout cast as in destroyItem, so a different root type for pager_item fails here
            // too.
            return view == ((LinearLayout) object);
        }
    }

}
