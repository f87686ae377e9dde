/*
 * Shows one image full screen. onCreate sets up an optional toolbar titled Image with an up arrow,
 * then loads the IMAGE_URL extra into the image view with Glide. Pressing the up arrow closes the
 * screen.
 */
package com.taltalix.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.taltalix.R;
import com.taltalix.utils.AppUtils;

public class ImageFullViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // Toolbar setup is skipped when the layout has no toolbar_actionbar view.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Image");
            toolbar.setNavigationIcon(AppUtils.getDrawable(this, R.drawable.ic_up));
        }
        ImageView img = (ImageView) findViewById(R.id.imgFullView);
        // Without extras nothing is loaded, and the image view stays as the layout defines it.
        if (getIntent().getExtras() != null) {
            String url = getIntent().getExtras().getString(AppUtils.IMAGE_URL);
            boolean hasImageUrl = getIntent().getExtras().containsKey(AppUtils.IMAGE_URL);
            com.bumptech.glide.Glide.with(this).load(getIntent().getExtras().getString(AppUtils.IMAGE_URL)).into(img);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu has no entries.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() closes the screen, and the item is still passed on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
