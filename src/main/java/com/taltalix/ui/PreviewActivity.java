/*
 * Shows a read-only preview of an entry built entirely from intent extras: text fields, HTML
 * content with clickable links, a row of image thumbnails and an optional PDF tile. onCreate sets
 * up the toolbar and passes the extras to bindNotice. bindNotice fills the text views, hides rows
 * whose values are missing, then calls showImages and addPdfPreview in that order. Each thumbnail
 * opens ImageFullViewActivity with its URI, and the PDF tile opens the local file in an external
 * viewer through a FileProvider URI.
 */
package com.taltalix.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.base.ui.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.taltalix.R;
import com.taltalix.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class PreviewActivity extends BaseActivity {
    @BindView(R.id.imageContainer)
    LinearLayout mLinearImage;
    @BindView(R.id.txtType)
    TextView mTxtType;
    @BindView(R.id.txtteacher)
    TextView mTxtTeacher;
    @BindView(R.id.txtclass)
    TextView mTxtClass;
    @BindView(R.id.txttitle)
    TextView mTxtTitle;
    @BindView(R.id.txttitledetail)
    TextView mTxtTitleDetail;
    @BindView(R.id.txtcontent)
    TextView mTxtContent;
    @BindView(R.id.txtsubject)
    TextView mTxtSubject;
    @BindView(R.id.lblfromdate)
    TextView mTxtFromDate;
    @BindView(R.id.txtDatefrom)
    TextView mTxtDateFrom;
    @BindView(R.id.txttime)
    TextView mTxtTime;
    @BindView(R.id.lbltime)
    TextView mTxtlblTime;
    @BindView(R.id.txtcreatedDate)
    TextView mTxtCreatedDate;
    @BindView(R.id.dummynoticefor)
    TextView mtxtDummyNoticeFor;
    @BindView(R.id.txtNoticeFor)
    TextView mTxtNoticeFor;
    @BindView(R.id.txtSendTo)
    TextView mTxtSendTo;
    @BindView(R.id.linearSendTo)
    LinearLayout mTxtSendLayout;
    @BindView(R.id.txtDetailsPhoto)
    TextView txtDetailsPhoto;

    /**
     * An empty or missing title hides both label and value. The date rows are only hidden here,
     * never made visible, so otherwise they keep the layout's own visibility.
     */
    private void bindNotice(Bundle extras) {
        if (extras.containsKey(AppUtils.EXTRA_TITLE) && !TextUtils.isEmpty(extras.getString(AppUtils.EXTRA_TITLE))) {
            mTxtTitleDetail.setText(extras.getString(AppUtils.EXTRA_TITLE));
            mTxtTitle.setVisibility(View.VISIBLE);
            mTxtTitleDetail.setVisibility(View.VISIBLE);
        } else {
            mTxtTitle.setVisibility(View.GONE);
            mTxtTitleDetail.setVisibility(View.GONE);
        }

        if (extras.containsKey("taltalix.intent.extra.DATE") && !TextUtils.isEmpty(extras.getString("taltalix.intent.extra.DATE")))
            mTxtTime.setText(extras.getString("taltalix.intent.extra.DATE"));
        else {
            mTxtTime.setVisibility(View.GONE);
            mTxtlblTime.setVisibility(View.GONE);
        }

        if (extras.containsKey("taltalix.intent.extra.FROM_DATE") && !TextUtils.isEmpty(extras.getString("taltalix.intent.extra.FROM_DATE")))
            mTxtFromDate.setText(extras.getString("taltalix.intent.extra.FROM_DATE"));
        else {
            mTxtFromDate.setVisibility(View.GONE);
            mTxtDateFrom.setVisibility(View.GONE);
        }

        // The description is parsed as HTML, and LinkMovementMethod makes its links clickable.
        mTxtContent.setText(Html.fromHtml((extras.getString("taltalix.intent.extra.DESCRIPTION"))));
        mTxtContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTxtCreatedDate.setText(extras.getString("taltalix.intent.extra.SELECTED_DATE"));
        mTxtSubject.setText(extras.getString("taltalix.intent.extra.SUBJECT"));

        mTxtTeacher.setText(extras.getString("taltalix.intent.extra.TEACHER"));
        mTxtClass.setText(extras.getString("taltalix.intent.extra.CLASS_NAME"));
        mtxtDummyNoticeFor.setText(extras.getString("extra_entity_for"));
        // showImages clears the container first, so it must run before addPdfPreview, or the PDF
        // tile would be removed.
        ArrayList<Uri> images = extras.getParcelableArrayList("taltalix.intent.extra.IMAGES");
        showImages(images);

        if (extras.containsKey(AppUtils.EXTRA_PDF_PATH) && !TextUtils.isEmpty(extras.getString(AppUtils.EXTRA_PDF_PATH))){
            addPdfPreview(extras.getString(AppUtils.EXTRA_PDF_PATH));
        }
    }
    /**
     * Adds one tile with the PDF icon to the same container as the images and hides its remove
     * button; no image is loaded into it.
     */
    private void addPdfPreview(final String pdfPath) {

        final ArrayList<Uri> imageUrlList = new ArrayList<>();

        txtDetailsPhoto.setVisibility(View.VISIBLE);

        LayoutInflater mInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View userView = mInflater.inflate(R.layout.image_view_home_work, null);

        ImageView imageView = (ImageView) userView.findViewById(R.id.imageviewMain);


        final View imgView = userView.findViewById(R.id.btnCross);
        imgView.setVisibility(View.GONE);

        ImageView imgprofile;

        imgprofile = imageView;
        imgprofile.setImageDrawable(AppUtils.getDrawable(this,R.drawable.pdf));



        // When the file is missing, the click does nothing. FileProvider builds a content URI
        // under the authority packageName + ".provider" and throws IllegalArgumentException for a
        // path outside that provider's configured roots, which the outer catch logs.
        imgprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    File pdfFile = new File(pdfPath);

                    if (pdfFile.exists()) {

                        Uri path = androidx.core.content.FileProvider.getUriForFile(PreviewActivity.this, getApplicationContext()
                                .getPackageName() + ".provider", pdfFile);

                        Intent objIntent = new Intent(Intent.ACTION_VIEW);
                        objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Read permission on the content URI lets the viewer open it. When no PDF
                        // app exists, ActivityNotFoundException is caught and only logged.
                        objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        objIntent.setDataAndType(path, "application/pdf");
                        try {
                            startActivity(objIntent);
                        } catch (ActivityNotFoundException e)

                        {
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        mLinearImage.addView(userView);
    }

    private void showImages(ArrayList<Uri> imageUrlList) {

        mLinearImage.removeAllViews();
        final ArrayList<Uri> images = new ArrayList<>();

        // A null or empty list leaves the container empty and the photo label in its layout state.
        if (imageUrlList == null || imageUrlList.size() <= 0)
            return;
        txtDetailsPhoto.setVisibility(View.VISIBLE);
        int imgId = 0;

        for (int i = 0; i < imageUrlList.size(); i++) {

            LayoutInflater mInflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View userView = mInflater.inflate(R.layout.image_view_home_work, null);

            ImageView imageView = (ImageView) userView.findViewById(R.id.imageviewMain);

            // The loop index is copied into a final variable so each click listener opens its own
            // image; tapping the third thumbnail reads imageUrlList.get(2).
            final int finalI = i;

            final View imgView = userView.findViewById(R.id.btnCross);
            imgView.setVisibility(View.GONE);

            ImageView imgprofile;

            imgprofile = imageView;

            // Thumbnails get ids 0, 1, 2 and so on, in list order.
            imgprofile.setId(imgId);
            imgId++;

            // The placeholder drawable is shown until Glide replaces it with the loaded image.
            imgprofile.setImageDrawable(AppUtils.getDrawable(this,R.drawable.gallery_info));

            Glide.with(this).load(imageUrlList.get(i)).into(imgprofile);


            imgprofile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String imageUrl = String.valueOf(imageUrlList.get(finalI));
                    // The URI is passed as a string under IMAGE_URL.
                    startActivity(new Intent(PreviewActivity.this, ImageFullViewActivity.class).putExtra(AppUtils.IMAGE_URL, String.valueOf(imageUrlList.get(finalI))));
                }
            });

            mLinearImage.addView(userView);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Preview");
        }

        Bundle extras = getIntent().getExtras();

        // Without extras nothing is bound, and the layout shows its defaults.
        if (extras != null) {

            extras.getString("taltalix.intent.extra.CALL_FROM").equalsIgnoreCase("Work");

            bindNotice(extras);
        }
    }
}
