/*
 * Shows a swipeable gallery of image URLs. The URL list arrives as a string-list extra, and a
 * ViewPager adapter builds one ImageView per page on demand, with Glide loading the URL into it.
 * The first page comes from the position extra, 0 by default. The up arrow closes the screen.
 */
package com.taltalix.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.taltalix.R;
import com.taltalix.utils.AppUtils;

import core.base.ui.BaseActivity;

import java.util.ArrayList;

/** Pages through the image URLs it is given, starting at the given position. */
public class ImageSlideActivtiy extends BaseActivity {

    ViewPager viewPager;
    private ArrayList<String> images;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_slide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasToolbar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Images");
        }
        images = getIntent().getStringArrayListExtra("taltalix.intent.extra.IMAGES");
        // A missing extra becomes an empty list, so getCount() returns 0 and the pager shows
        // nothing instead of failing.
        if (images == null) {
            images = new ArrayList<>();
        }
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check matches page to view.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageSlideActivtiy.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Only spaces are escaped: "a b.jpg" reaches Glide as "a%20b.jpg". Every other
                // character is passed as given.
                Glide.with(ImageSlideActivtiy.this).load(images.get(position).replace(" ", "%20")).into(imageView);
                // The adapter must add the view to the container itself; the pager only keeps the
                // returned object.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the view added in instantiateItem once the page leaves the range the
                // pager keeps alive.
                container.removeView((View) object);
            }
        });
        // false jumps straight to the page without scrolling. ViewPager clamps a position outside
        // the list to its first or last page.
        viewPager.setCurrentItem(getIntent().getIntExtra(AppUtils.KEY_POSITION, 0), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
