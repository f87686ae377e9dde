/*
 * Stand-in for the image picker library com.darsh.multipleimageselect (served only by JitPack, which
 * is not to be had here). This small replacement lists the images in the device's pictures folder,
 * lets the user tick at most "limit" of them and returns them under "images" as Image with path.
 * Its views are built in code, so it needs no resources of its own.
 */
package com.darsh.multipleimageselect.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AlbumSelectActivity extends AppCompatActivity {

    private static final int REQUEST_READ = 1;

    ListView listView;
    private TextView emptyView;
    private final ArrayList<String> paths = new ArrayList<>();
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = getIntent().getIntExtra("limit", Integer.MAX_VALUE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        emptyView = new TextView(this);
        emptyView.setText("No images in the pictures folder.");
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.getCheckedItemCount() > limit) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, String.format(Locale.US, "You can pick at most %d images.", limit), Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> done());
        root.addView(done);
        setContentView(root);
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The list is loaded whatever was answered; when reading is refused, listFiles can give
        // null and the list stays empty.
        load();
    }

    /** Lists the image files in the pictures folder and the folders right inside it. */
    private void load() {
        // Unlike the library, which lists the device's albums from the media store and picks
        // images on a second screen, this stub lists image files in one flat list, read from the
        // pictures folder and its direct subfolders only.
        paths.clear();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] entries = pictures == null ? null : pictures.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                File[] inside = entry.isDirectory() ? entry.listFiles() : new File[]{entry};
                for (File file : inside == null ? new File[0] : inside) {
                    if (isImage(file)) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        emptyView.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean isImage(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp"));
    }

    private void done() {
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (listView.isItemChecked(i)) {
                images.add(new Image(paths.get(i)));
            }
        }
        setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        finish();
    }
}
