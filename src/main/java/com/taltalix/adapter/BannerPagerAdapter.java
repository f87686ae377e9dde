/*
 * Makes one ImageView page per URL for a ViewPager, loading each with Glide and centre-cropping it
 * to fill the page. The page object handed back to the ViewPager is the view itself, which is how
 * isViewFromObject and destroyItem match pages. A tap reports the position the page was created
 * for.
 */
package com.taltalix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/** Pages of banner images loaded from their URLs; a tap reports the page. */
public class BannerPagerAdapter extends PagerAdapter {

    public interface BannerPageListener {
        void onBannerClick(int position);
    }

    private final Context context;
    private final ArrayList<String> urls;
    private final BannerPageListener listener;

    public BannerPagerAdapter(Context context, ArrayList<String> urls, BannerPageListener listener) {
        this.context = context;
        // The list is kept, not copied, so getCount and instantiateItem read the caller's list as
        // it stands.
        this.urls = urls;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Holds because instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured when this page was built.
                listener.onBannerClick(position);
            }
        });
        Glide.with(context).load(urls.get(position)).into(image);
        // Added at full size to the container; destroyItem removes the same view when the page
        // leaves.
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
