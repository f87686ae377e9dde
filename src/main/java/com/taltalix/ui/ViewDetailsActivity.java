/*
 * Shows the details of one work item or notice and lets the user act on it. onCreate takes one of
 * two paths. When the intent has no "taltalix.intent.extra.ID", every view is filled from intent
 * extras and the CALL_FROM extra picks the button mode. Otherwise loadWork or loadNotice fetches
 * the item and fills the same views from the reply. The fields callFrom, contentType, workId,
 * canDelete, isApproved and commentsEnabled are shared state: onPrepareOptionsMenu reads them to
 * show or hide the delete, comment and seen menu items, and the action methods post workId and, on
 * success, set refreshNeeded and finish. Attachments are laid out by showImages, and PDFs and
 * solutions are downloaded by two AsyncTasks into a TaltaLix folder on external storage, then
 * opened through a FileProvider URI.
 */
package com.taltalix.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.bumptech.glide.Glide;
import com.taltalix.Fragment.ApprovedWorkFragment;
import com.taltalix.Fragment.HomeworkNoticeFragment;
import com.taltalix.Fragment.PreviousHomeworkFragment;
import com.taltalix.Fragment.PreviousNoticeFragment;
import com.taltalix.R;
import com.taltalix.adapter.BooleanTypeAdapter;
import com.taltalix.api.ApiClient;
import com.taltalix.model.ImageAttachment;
import com.taltalix.model.HomeworkItem;
import com.taltalix.model.Notice;
import com.taltalix.model.RecipientInfo;
import com.taltalix.ui.widget.CircleImageView;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.DateUtils;
import com.taltalix.utils.FileDownloader;
import com.taltalix.utils.LoadingDialog;

import core.base.ui.BaseActivity;
import core.network.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewDetailsActivity
        extends BaseActivity
{

    /**
     * Set to true after a successful delete, approve, reject or description update, and reset to
     * false at the start of each onCreate. Being static, it outlives the activity instance, so it
     * still holds its last value after finish().
     */
    public static boolean refreshNeeded = false;
    /**
     * Editable copy of the description. It is only enabled for the PreviousHomeworkFragment caller
     * with approval status 0, where updateWorkDescription sends its text. Most other modes hide it
     * in favour of mTxtContent. The img_copy button copies its text either way.
     */
    @BindView(R.id.edtContent)
    EditText mEdtContent;
    /**
     * Its label picks the action in onClick: "Approve" calls approveWork and "Update" calls
     * updateWorkDescription. Any other label makes a tap do nothing.
     */
    @BindView(R.id.btnSave)
    Button mBtnSave;
    /**
     * Its label picks the action in onClick: "Reject" calls rejectWork and any other label just
     * finishes the activity.
     */
    @BindView(R.id.btnCancel)
    Button mBtnCancel;
    @BindView(R.id.txtType)
    TextView mTxtType;
    /**
     * Due date or notice date. The format depends on the path: onCreate shows the DATE extra as
     * given, loadWork reformats the server value, and loadNotice reformats the notice date.
     */
    @BindView(R.id.txtTime)
    TextView mTxtTime;
    /**
     * Label for mTxtTime. It is hidden together with mTxtTime whenever no date is available, and
     * relabelled "Due Date" for approval status 1.
     */
    @BindView(R.id.txtlblTime)
    TextView mTxtlblTime;
    @BindView(R.id.txtSubject)
    TextView mTxtSubject;
    @BindView(R.id.txtTeacher)
    TextView mTxtTeacher;
    @BindView(R.id.txtClass)
    TextView mTxtClass;
    @BindView(R.id.txtNoticeFor)
    TextView mTxtNoticeFor;
    @BindView(R.id.mtxtDummyNoticeFor)
    TextView mtxtDummyNoticeFor;
    /**
     * Heading such as "Sent to Student" above the recipient rows in mTxtSendLayout. It is hidden
     * when there is no entity-for value or no recipients.
     */
    @BindView(R.id.txtSendTo)
    TextView mTxtSendTo;
    @BindView(R.id.txtFromDate)
    TextView mTxtFromDate;
    /**
     * Wraps mTxtFromDate. onCreate shows it only when the FROM_DATE extra is non-empty, and both
     * server load paths hide it.
     */
    @BindView(R.id.layoutfromdate)
    LinearLayout layoutFromDate;

    /**
     * Read-only description rendered from HTML, with clickable links through LinkMovementMethod.
     * It is shown in the modes that hide mEdtContent.
     */
    @BindView(R.id.txt_content)
    TextView mTxtContent;

    @BindView(R.id.txtDateFrom)
    TextView mTxtDateFrom;
    @BindView(R.id.txt_created_date)
    TextView mTxtCreatedDate;
    /**
     * showImages makes this and txtDetailsPhoto visible only when there is at least one
     * attachment. Nothing in this class hides them again.
     */
    @BindView(R.id.txtNote)
    TextView txtNote;

    /**
     * Container for one tile per attachment. showImages clears it before adding tiles, so calling
     * it twice does not duplicate them.
     */
    @BindView(R.id.linear_image)
    LinearLayout mLinearImage;
    @BindView(R.id.txt_details_photo)
    TextView txtDetailsPhoto;
    /**
     * Shown only when the user type id is 2. The label says view or submit depending on
     * isWorkSubmitted.
     */
    @BindView(R.id.btnSubmitHomework)
    Button btnSubmitHomework;
    /**
     * Bound to R.id.textDownload. The label reads "view" when the solution file already exists in
     * the TaltaLix folder and "download" otherwise, and the download task switches it to "view"
     * after a successful download.
     */
    @BindView(R.id.textDownload)
    TextView mTxtDownloadSolution;
    /**
     * Visible only when the intent carries KEY_VIDEO_ID. A tap opens VideoActivity with videoId.
     */
    @BindView(R.id.imgYouTube)
    ImageView imgYouTube;
    /**
     * Shown by onCreate only for work content when canDelete is true and the user type id is 3.
     */
    @BindView(R.id.txtCopyHomework)
    TextView mTxtCopyHomework;
    @BindView(R.id.txt_title)
    TextView mTxtTitle;
    @BindView(R.id.txt_title_detail)
    TextView mTxtTitleDetail;

    /**
     * Visible only when the intent carries KEY_STUDY_LINK. A tap opens the link only if URLUtil
     * accepts it as a URL.
     */
    @BindView(R.id.imgStudyLink)
    ImageView imgStudyLink;
    /**
     * LinearLayout that holds the inflated recipient rows built by showSendToList.
     */
    @BindView(R.id.llGetSent)
    LinearLayout mTxtSendLayout;
    /**
     * Server id of the current item. Notice calls also send it, as NoticeId, so it holds a notice
     * id on the notice paths.
     */
    private int workId;
    /**
     * Created in onCreate and shared by every network call and both download tasks. Each callback
     * dismisses it. markWorkSeen and markNoticeSeen never show it, and loadWork relies on the
     * caller for that.
     */
    private LoadingDialog progressDialog;
    /**
     * Name of the screen that opened this one. It comes from the CALL_FROM extra, or is set to
     * "work" or "Notice" on the ID path. It is forwarded to CommentActivity and the seen screens
     * and picks the seen screen in onOptionsItemSelected.
     */
    private String callFrom;
    /**
     * One of "work", "notice" or "Notice", always compared case-insensitively. It picks the server
     * image folder in showImages, the delete target, and which menu items show. It stays empty
     * only when the intent has no extras.
     */
    private String contentType = "";
    /**
     * Picks what the comment menu item does: open CommentActivity when true, or offer to enable
     * comments when false. It is set from extras, from the loaded item, or by enableComments.
     */
    private boolean commentsEnabled;
    /**
     * Read as a boolean from the APPROVAL_STATUS extra and forced true for approval status 0. It
     * shows the delete item when canDelete is false, and when it is true the description's touch
     * listener is not installed.
     */
    private boolean isApproved;
    private boolean canDelete;
    private boolean isAdmin;
    private String teacherId;
    private String sendToType;
    /**
     * Empty until a solution is known. The file is looked up by this name in the
     * TaltaLix folder on external storage.
     */
    private String solutionFileName = "";
    private String videoId = "";
    private String studyLink = "";
    /**
     * Each stays -1 when its extra is absent. They are only forwarded to
     * CopySubjectSyllabusActivity.
     */
    private int teacherClassId = -1, subjectId = -1, classId = -1;
    /**
     * Defaults to true. For user type 3 it gates the seen menu item in onPrepareOptionsMenu.
     */
    private boolean enableSeenHide = true;
    /**
     * Taken from the extra or from the loaded work. It chooses the submit button label and is
     * forwarded to SubmitHomeworkActivity.
     */
    private boolean isWorkSubmitted;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_view_details;
    }

    /**
     * Posts DbCon and WorkId. The reply handling is shared by the delete, approve, reject and
     * update calls. A Status of "OK" only closes the dialog and returns with no message. "Success"
     * shows a toast, sets refreshNeeded and finishes. Any other status shows the server's Message.
     * A non-2xx reply or empty body shows the HTTP message, and a transport failure shows
     * not_responding.
     */
    private void deleteWork()
    {

        // The offline check runs before progressDialog.show(), so the dialog is never left open
        // when no request is sent.
        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(this));
        jsonObject.addProperty("WorkId", workId);

        ApiClient.getInstance(this).getApiService().deleteWork(
                AppUtils.getAuthToken(this),
                jsonObject
        ).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                if (response.isSuccessful() && response.body() != null) {
                    // Status must be read before the Success branch. An "OK" reply returns early
                    // here, so the final dismiss below is never reached on this path and the
                    // dialog is closed right here.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (progressDialog != null) {
                            progressDialog.dismiss(ViewDetailsActivity.this);
                        }
                        return;
                    }

                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        Toast.makeText(getApplicationContext(), "Work deleted successfully", Toast.LENGTH_SHORT).show();
                        // refreshNeeded and RESULT_OK are set before finish(), so the caller sees
                        // both once this screen closes.
                        refreshNeeded = true;
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String message = response.body().get("Message").getAsString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                // Reached by every branch except the early "OK" return, so the dialog closes
                // whether the server accepted or rejected the request.
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }
        });

    }

    /**
     * Posts DbCon and Id=workId. Unlike the other actions, any 2xx reply counts as success,
     * whatever the body says. The body's Status is never read.
     */
    private void enableComments()
    {

        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(this));
        jsonObject.addProperty("Id", workId);

        ApiClient.getInstance(this).getApiService().enableComments(
                AppUtils.getAuthToken(this),
                jsonObject
        ).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                if (response.isSuccessful()) {
                    // After this, the next tap on the comment menu item opens CommentActivity
                    // instead of the enable prompt.
                    commentsEnabled = true;
                    Toast.makeText(ViewDetailsActivity.this, "Comment enable for this homework successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
                // Failure shows the throwable's own message rather than the not_responding string
                // used elsewhere.
                Toast.makeText(ViewDetailsActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void playAudio(String fileName)
    {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("FileName", fileName);
        jsonObject.addProperty("SchoolCode", AppPreferences.getSchoolId(this));

        ApiClient.getInstance(this).getFileApi().getAudioUrl(
                jsonObject
        ).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // The URL comes back in the Message field of the reply body.
                    String url = response.body().get("Message").getAsString();
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    // NEW_TASK starts the player as its own task rather than on top of this
                    // activity's stack.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setDataAndType(Uri.parse(url), "audio/*");
                    try {
                        startActivity(i);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(ViewDetailsActivity.this, "There is no application to view this document.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
                Toast.makeText(ViewDetailsActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Takes the text after the last dot as the extension and looks up its MIME type. Example:
     * "files/a.pdf" splits into ["files/a", "pdf"], giving "pdf". A query string stays attached:
     * "a.pdf?x=1" gives "pdf?x=1". An unknown extension makes the result null, which
     * setDataAndType then passes on as no type.
     */
    private String getMimeType(String url) {
        String parts[] = url.split("\\.");
        String extension = parts[parts.length - 1];
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Loads one notice by id for the logged entity and fills the shared views. It uses the same
     * status handling as deleteWork, but on "Success" it renders the notice instead of finishing.
     */
    private void loadNotice(int noticeId)
    {

        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(this));
        jsonObject.addProperty("NoticeId", noticeId);
        jsonObject.addProperty("Entity", AppPreferences.getLoggedEntity(this));
        jsonObject.addProperty("EntityId", AppPreferences.getLoggedEntityId(this));

        ApiClient.getInstance(this).getApiService().getNoticeDetail(
                AppUtils.getAuthToken(this),
                jsonObject
        ).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (progressDialog != null) {
                            progressDialog.dismiss(ViewDetailsActivity.this);
                        }
                        return;
                    }

                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        // Only the "Notice" object is parsed into the model. NoticeCreationDate is
                        // read from the raw JSON below, so both must be present in a Success
                        // reply.
                        JsonObject noticeJsonObject = response.body().get("Notice").getAsJsonObject();
                        mBtnSave.setVisibility(View.GONE);
                        mBtnCancel.setVisibility(View.GONE);
                        getSupportActionBar().setTitle("NOTICE");

                        // Lenient parsing, with BooleanTypeAdapter registered for primitive
                        // boolean fields of Notice such as the comment flag.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setLenient();
                        gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                        Gson gson = gsonBuilder.create();

                        Notice notice = gson.fromJson(noticeJsonObject, Notice.class);

                        layoutFromDate.setVisibility(View.GONE);

                        mTxtType.setText(notice.getType());
                        mEdtContent.setText(notice.getDescription());
                        mtxtDummyNoticeFor.setText(notice.getEntityFor());

                        // Surrounding quotes are stripped, then the value is parsed as MM/dd/yyyy
                        // and shown as "MMM dd, yyyy". With no date, both views become INVISIBLE
                        // rather than GONE, so their space in the layout is kept.
                        if (!TextUtils.isEmpty(notice.getDate())) {
                            String dateFormatted = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MM/dd/yyyy", notice.getDate().replace("\"", "")).getTime());
                            mTxtTime.setText(dateFormatted);
                        } else {
                            mTxtTime.setVisibility(View.INVISIBLE);
                            mTxtlblTime.setVisibility(View.INVISIBLE);
                        }

                        String formattedDate = DateUtils.convert("MM/dd/yyyy", noticeJsonObject.get("NoticeCreationDate").getAsString().replace("\"", ""), "MMM dd, yyyy");
                        mTxtCreatedDate.setText(formattedDate);
                        showImages(notice.getImages());

                        // Only ever switches comments on. A notice without comments leaves any
                        // earlier true value as it was.
                        if (notice.isCommentEnabled()) {
                            commentsEnabled = true;
                        }
                        // Makes onPrepareOptionsMenu run again, so the comment and seen items
                        // reflect the notice just loaded.
                        invalidateOptionsMenu();
                        sendToType = notice.getEntityFor();
                        // Recipients are listed only when the notice names who it is for.
                        // Otherwise the heading is hidden.
                        if (sendToType != null && !TextUtils.isEmpty(sendToType)) {
                            showSendToList(notice.getRecipients());
                        } else {
                            mTxtSendTo.setVisibility(View.GONE);
                        }
                    } else {
                        String message = response.body().get("Message").getAsString();
                        Toast.makeText(ViewDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }
        });

    }

    /**
     * Rebuilds the recipient rows under the "Sent to ..." heading. sendToType must be non-null,
     * because it is compared at once; both callers check this. Example: sendToType "class" with
     * three recipients gives "Sent to classes" and three rows without photos. "Student" with one
     * recipient gives "Sent to Student". "School" gives only the heading and no rows. A null or
     * empty list hides the heading.
     */
    @SuppressLint("SetTextI18n")
    private void showSendToList(ArrayList<RecipientInfo> recipients)
    {

        // Cleared first, so a second call replaces the rows instead of adding to them.
        mTxtSendLayout.removeAllViews();

        if (sendToType.equalsIgnoreCase("School")) {
            mTxtSendTo.setText("Sent to " + sendToType);
            return;
        } else {
            if (recipients != null && recipients.size() > 0) {
                mTxtSendTo.setText("Sent to " + sendToType);
                // Plural form for more than one recipient: "class" takes "es" and any other type
                // takes "s".
                if (recipients.size() > 1) {
                    if (sendToType.equalsIgnoreCase("class")) {
                        mTxtSendTo.setText("Sent to " + sendToType + "es");
                    } else {
                        mTxtSendTo.setText("Sent to " + sendToType + "s");
                    }
                }

                for (int i = 0; i < recipients.size(); i++) {
                    RecipientInfo recipient = recipients.get(i);
                    LayoutInflater layoutInflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    View linksView = layoutInflater.inflate(R.layout.layout_send_to, null);
                    TextView mTxtSendToTitile = (TextView) linksView.findViewById(R.id.txt_titile);
                    View txtMain = linksView.findViewById(R.id.txt_main);
                    txtMain.setVisibility(View.GONE);
                    CircleImageView imgPerson = (CircleImageView) linksView.findViewById(R.id.imgKid);

                    mTxtSendToTitile.setText(recipient.getName());

                    // Photo URL is host + "Pics/" + schoolId + "/" + photo name. Class rows hide
                    // the image whether or not a photo exists, and other rows without a photo get
                    // the placeholder drawable.
                    if (!TextUtils.isEmpty(recipient.getPhoto())) {
                        String imagePath = AppPreferences.getHostUrl(this) + "Pics/" + AppPreferences.getSchoolId(this) + "/" + recipient.getPhoto();
                        if (!sendToType.equalsIgnoreCase("class")) {
                            Glide.with(this).load(imagePath).into(imgPerson);
                        } else {
                            imgPerson.setVisibility(View.GONE);
                        }
                    } else {
                        if (!sendToType.equalsIgnoreCase("class")) {
                            imgPerson.setImageResource(R.drawable.person_image_empty);
                        } else {
                            imgPerson.setVisibility(View.GONE);
                        }
                    }
                    mTxtSendLayout.addView(linksView);
                }
            } else {
                mTxtSendTo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts DbCon and WorkId. It uses the same status handling as deleteWork, but on "Success" it
     * finishes without setting a result code.
     */
    private void approveWork()
    {

        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(this));
        jsonObject.addProperty("WorkId", workId);

        ApiClient.getInstance(this).getApiService().approveWork(
                AppUtils.getAuthToken(this),
                jsonObject
        ).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (progressDialog != null) {
                            progressDialog.dismiss(ViewDetailsActivity.this);
                        }

                        return;
                    }

                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        Toast.makeText(getApplicationContext(), "Work approved successfully", Toast.LENGTH_SHORT).show();
                        refreshNeeded = true;
                        finish();
                    } else {
                        String message = response.body().get("Message").getAsString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }
        });

    }

    /**
     * Fire-and-forget: no dialog, and both callbacks ignore the outcome, so a failed mark is not
     * reported. The Id sent is the student id when the user type id is 2, and the user id
     * otherwise.
     */
    private void markNoticeSeen()
    {

        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(this));
        jsonObject.addProperty("NoticeId", workId);
        jsonObject.addProperty("Entity", AppPreferences.getLoggedEntity(this));
        jsonObject.addProperty("Id", AppPreferences.getUserTypeId(this) == 2 ? AppPreferences.getStudentId(this) : AppPreferences.getId(this));

        ApiClient.getInstance(this).getApiService().markNoticeSeen(
                AppUtils.getAuthToken(this),
                jsonObject
        ).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    /**
     * Posts DbCon and WorkId. It uses the same status handling as approveWork, and on "Success" it
     * finishes without a result code.
     */
    private void rejectWork()
    {

        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(this));
        jsonObject.addProperty("WorkId", workId);

        ApiClient.getInstance(this).getApiService().rejectWork(
                AppUtils.getAuthToken(this),
                jsonObject
        ).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (progressDialog != null) {
                            progressDialog.dismiss(ViewDetailsActivity.this);
                        }
                        return;
                    }

                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        refreshNeeded = true;
                        Toast.makeText(getApplicationContext(), "Work rejected successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        String message = response.body().get("Message").getAsString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }
        });

    }

    /**
     * Fire-and-forget like markNoticeSeen. It sends the work id and the stored student id and
     * ignores both the reply and any failure.
     */
    private void markWorkSeen()
    {

        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(this));
        jsonObject.addProperty("WorkId", workId);
        jsonObject.addProperty("StudentId", AppPreferences.getStudentId(this));

        ApiClient.getInstance(this).getApiService().markWorkSeen(
                AppUtils.getAuthToken(this),
                jsonObject
        ).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    /**
     * Returns the same calendar day at 00:00:00.000 in the default time zone. Example: any time
     * today maps to today's midnight. onCreate uses this so a FROM_DATE of today, which parses to
     * midnight, is not "after" now and comments stay on, while tomorrow is after and turns them
     * off.
     */
    public static Date startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Builds one tile per attachment and wires its tap. A bare file name becomes host +
     * "NoticeImages/" or "WorkImages/" + schoolId + "/" + name, depending on contentType. A full
     * URL is kept as is. jpg, jpeg, png and "image" tiles load the picture, pdf gets a PDF icon
     * and m4a a speaker icon. Other extensions show no icon, but their tile still gets a click
     * handler.
     */
    private void showImages(final ArrayList<ImageAttachment> attachments)
    {

        mLinearImage.removeAllViews();
        // Holds only the image URLs, in attachment order, and the click handlers capture it.
        // Example: for [a.pdf, b.jpg, c.png] it holds [url of b, url of c], so tapping c opens the
        // slide viewer at index 1.
        final ArrayList<String> images = new ArrayList<String>();

        if (attachments != null && attachments.size() > 0) {
            txtDetailsPhoto.setVisibility(View.VISIBLE);
            txtNote.setVisibility(View.VISIBLE);
            for (int i = 0; i < attachments.size(); i++) {
                final ImageAttachment image = attachments.get(i);
                String fileName = image.getFileName();
                // "Notice" and "notice" both match here, so both notice paths resolve to the
                // NoticeImages folder.
                if (contentType.equalsIgnoreCase("Notice")) {
                    if (!URLUtil.isValidUrl(image.getFileName())) {
                        fileName = AppPreferences.getHostUrl(this) + "NoticeImages/" + AppPreferences.getSchoolId(ViewDetailsActivity.this) + "/" + image.getFileName();
                    }
                } else {
                    if (!URLUtil.isValidUrl(image.getFileName())) {
                        fileName = AppPreferences.getHostUrl(this) + "WorkImages/" + AppPreferences.getSchoolId(ViewDetailsActivity.this) + "/" + image.getFileName();
                    }
                }
                String extension = image.getExtension();
                LayoutInflater layoutInflater
                        = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View linksView = layoutInflater.inflate(R.layout.image_view_home_work, null);
                final ImageView imageviewMain = (ImageView) linksView.findViewById(R.id.imageviewMain);
                View imgCross = linksView.findViewById(R.id.btnCross);
                imgCross.setVisibility(View.GONE);
                // The tile's view id is set to the attachment index. The click handler reads it
                // back with v.getId() to find its attachment, so the index must match the
                // attachments list captured by the handler.
                imageviewMain.setId(i);

                // Tiles with an empty extension or file name are still added below, but get no
                // icon and no click handler.
                if (!TextUtils.isEmpty(extension) && !TextUtils.isEmpty(fileName)) {
                    if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("image")) {
                        images.add(fileName);
                        // Only image tiles get a tag. The click handler treats a null tag as "not
                        // an image" and uses the tag's position in images as the slide index.
                        imageviewMain.setTag(fileName);
                        imageviewMain.setImageDrawable(AppUtils.getDrawable(this, R.drawable.gallery_info));
                        Glide
                                .with(this)
                                .load(fileName.replace(" ", "%20"))
                                .into(imageviewMain);

                    } else if (extension.equalsIgnoreCase("pdf")) {
                        imageviewMain.setImageDrawable(AppUtils.getDrawable(this, R.drawable.pdf));
                    } else if (extension.equalsIgnoreCase("m4a")) {
                        imageviewMain.setImageDrawable(AppUtils.getDrawable(this, R.drawable.ic_speaker));
                    }

                    imageviewMain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ImageAttachment selectedImage = attachments.get(v.getId());

                            // Extension tests use contains. Audio is checked first and sends the
                            // bare file name, not the resolved URL, to playAudio.
                            if (selectedImage.getExtension().contains("m4a")) {
                                progressDialog.show();
                                playAudio(selectedImage.getFileName());
                            } else if (selectedImage.getExtension().contains("pdf") || v.getTag() == null) {
                                String selectedImagePath = selectedImage.getFileName();
                                if (contentType.equalsIgnoreCase("Notice")) {
                                    if (!URLUtil.isValidUrl(selectedImage.getFileName())) {
                                        selectedImagePath = AppPreferences.getHostUrl(ViewDetailsActivity.this) + "NoticeImages/" + AppPreferences.getSchoolId(ViewDetailsActivity.this) + "/" + selectedImage.getFileName();
                                    }
                                } else {
                                    if (!URLUtil.isValidUrl(selectedImage.getFileName())) {
                                        selectedImagePath = AppPreferences.getHostUrl(ViewDetailsActivity.this) + "WorkImages/" + AppPreferences.getSchoolId(ViewDetailsActivity.this) + "/" + selectedImage.getFileName();
                                    }
                                }
                                // For a PDF, a local copy is first looked up under TaltaLix/<bare
                                // file name>. If it is there it opens at once; otherwise it is
                                // downloaded when online.
                                if (selectedImagePath.contains(".pdf")) {
                                    try {
                                        File file = new File(Environment.getExternalStorageDirectory() + "/TaltaLix/" + selectedImage.getFileName());
                                        if (file.exists()) {
                                            Intent objIntent = new Intent(Intent.ACTION_VIEW);
                                            Uri uriFile = null;
                                            if (selectedImagePath.contains("pdf")) {
                                                uriFile = FileProvider.getUriForFile(ViewDetailsActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                                                objIntent.setDataAndType(uriFile, "application/pdf");
                                            } else if (selectedImagePath.contains("doc")) {
                                                uriFile = FileProvider.getUriForFile(ViewDetailsActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                                                objIntent.setDataAndType(uriFile, "application/msword");
                                            }

                                            // NO_HISTORY keeps the viewer out of the back stack.
                                            // GRANT_READ_URI_PERMISSION lets the viewer read the
                                            // content URI made by FileProvider.
                                            objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            PackageManager pm = getPackageManager();
                                            // Checks for a handler before starting, instead of
                                            // catching ActivityNotFoundException, so the "no
                                            // application" toast can be shown.
                                            List<ResolveInfo> appList = pm.queryIntentActivities(objIntent, 0);
                                            // Installs a VM policy built with no detections, which
                                            // replaces any VM policy set earlier in the process.
                                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                            StrictMode.setVmPolicy(builder.build());
                                            if (appList.size() > 0) {
                                                startActivity(objIntent);
                                            } else {
                                                Toast.makeText(ViewDetailsActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                                            }

                                        } else {
                                            if (NetworkUtils.isOnline(ViewDetailsActivity.this)) {
                                                if (selectedImagePath.contains(".pdf")) {
                                                    // Passes the resolved URL to download from and the
                                                    // bare name to save under. The task then opens the
                                                    // file itself after a successful download.
                                                    new AttachmentDownloadTask().execute(
                                                            selectedImagePath,
                                                            selectedImage.getFileName()
                                                    );
                                                } else if (selectedImagePath.contains(".doc")) {
                                                    new AttachmentDownloadTask().execute(
                                                            selectedImagePath,
                                                            selectedImage.getFileName()
                                                    );
                                                }
                                            } else {
                                                Toast.makeText(ViewDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Attachments that are neither audio, PDF nor images are
                                    // opened straight from their remote URL, with the MIME type
                                    // guessed from the extension.
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setDataAndType(Uri.parse(selectedImagePath), getMimeType(selectedImagePath));
                                    try {
                                        startActivity(i);
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        Toast.makeText(ViewDetailsActivity.this, "There is no application to view this document.", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } else {//This is for Image file
                                // Opens the slide viewer with every image URL and starts it at the
                                // tapped one, found by its tag.
                                startActivity(
                                        new Intent(ViewDetailsActivity.this, ImageSlideActivtiy.class)
                                                .putStringArrayListExtra("taltalix.intent.extra.IMAGES", images)
                                                .putExtra(AppUtils.KEY_POSITION, images.indexOf(v.getTag()))
                                );
                            }
                        }
                    });
                }

                // Every tile is added, whatever its extension, so the order of tiles matches the
                // attachment indexes used as view ids.
                mLinearImage.addView(linksView);
            }
        }
    }

    /**
     * Sends the current text of mEdtContent as the new description for workId. It uses the same
     * status handling as deleteWork, with RESULT_OK on success.
     */
    private void updateWorkDescription()
    {

        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(this));
        jsonObject.addProperty("Description", mEdtContent.getText().toString());
        jsonObject.addProperty("WorkId", workId);


        ApiClient.getInstance(this).getApiService().updateWorkDescription(
                AppUtils.getAuthToken(this),
                jsonObject
        ).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (progressDialog != null) {
                            progressDialog.dismiss(ViewDetailsActivity.this);
                        }
                        return;
                    }

                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        Toast.makeText(getApplicationContext(), "Work description updated  successfully", Toast.LENGTH_SHORT).show();
                        refreshNeeded = true;
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String message = response.body().get("Message").getAsString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }
        });

    }

    /**
     * Sends workId as NoticeId. It uses the same status handling as deleteWork, with RESULT_OK on
     * success.
     */
    private void deleteNotice()
    {

        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(this));
        jsonObject.addProperty("NoticeId", workId);

        ApiClient.getInstance(this).getApiService().deleteNotice(
                AppUtils.getAuthToken(this),
                jsonObject
        ).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (progressDialog != null) {
                            progressDialog.dismiss(ViewDetailsActivity.this);
                        }

                        return;
                    }

                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        Toast.makeText(getApplicationContext(), "Notice deleted successfully", Toast.LENGTH_SHORT).show();
                        refreshNeeded = true;
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String message = response.body().get("Message").getAsString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }
        });

    }

    /**
     * Fetches one work item for the stored student and logged entity and fills the shared views.
     * There is no online check and the dialog is not shown here, though both callbacks dismiss it.
     * A "Success" reply with a JSON-null Work renders nothing and shows no message. Any status
     * other than "Success", including "OK", shows the Message field.
     */
    public void loadWork(int id)
    {

        JsonObject jsonObject = new JsonObject();
        Calendar.getInstance();
        jsonObject.addProperty("WorkId", id);
        jsonObject.addProperty("StudentId", AppPreferences.getStudentId(this));
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(this));
        jsonObject.addProperty("Entity", AppPreferences.getLoggedEntity(this));
        jsonObject.addProperty("EntityId", AppPreferences.getLoggedEntityId(this));

        ApiClient.getInstance(this).getApiService().getWorkDetail(
                AppUtils.getAuthToken(this),
                jsonObject
        ).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        if (!response.body().get("Work").isJsonNull()) {
                            mBtnSave.setVisibility(View.GONE);
                            mBtnCancel.setVisibility(View.GONE);
                            getSupportActionBar().setTitle("Work detail");

                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setLenient();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            HomeworkItem work = gsonBuilder.create().fromJson(response.body().get("Work").getAsJsonObject(), HomeworkItem.class);

                            mTxtTitleDetail.setText(work.getTitle());
                            mTxtTitle.setVisibility(View.VISIBLE);
                            mTxtTitleDetail.setVisibility(View.VISIBLE);
                            // The submit button is shown only when the user type id is 2, labelled
                            // by whether the work was already submitted.
                            isWorkSubmitted = work.isWorkSubmitted();
                            if (AppPreferences.getUserTypeId(ViewDetailsActivity.this) == 2) {
                                if (isWorkSubmitted) {
                                    btnSubmitHomework.setText("View Submitted Homework ");
                                } else {
                                    btnSubmitHomework.setText("Submit Homework ");
                                }
                                btnSubmitHomework.setVisibility(View.VISIBLE);
                            }
                            // The description is HTML. LinkMovementMethod makes its links
                            // clickable, and the editable copy is hidden in this mode.
                            mTxtContent.setText(Html.fromHtml(work.getDescription()));
                            mTxtContent.setMovementMethod(LinkMovementMethod.getInstance());
                            mTxtContent.setVisibility(View.VISIBLE);
                            mEdtContent.setVisibility(View.GONE);
                            mTxtSubject.setText(work.getSubject());
                            mTxtTeacher.setText(work.getTeacher());
                            mTxtClass.setText(work.getClassName());
                            mTxtSendTo.setVisibility(View.GONE);

                            // Test and Assignment show the due time too. The 24-hour server value
                            // "MM/dd/yyyy HH:mm:ss" becomes "MMM dd yyyy hh:mma", so a due time of
                            // 14:05:00 shows as 02:05PM. Every other type shows only "MMM dd,
                            // yyyy". An empty due date hides the date and its label.
                            if (!work.getType().equalsIgnoreCase("Test") && !work.getType().equalsIgnoreCase("Assignment")) {
                                if (TextUtils.isEmpty(work.getDueDate())) {
                                    mTxtTime.setVisibility(View.GONE);
                                    mTxtlblTime.setVisibility(View.GONE);
                                } else {
                                    mTxtTime.setText(DateUtils.convert("MM/dd/yyyy HH:mm:ss", work.getDueDate(), "MMM dd, yyyy"));
                                }
                            } else if (TextUtils.isEmpty(work.getDueDate())) {
                                mTxtTime.setVisibility(View.GONE);
                                mTxtlblTime.setVisibility(View.GONE);
                            } else {
                                mTxtTime.setText(DateUtils.convert("MM/dd/yyyy HH:mm:ss", work.getDueDate(), "MMM dd yyyy hh:mma"));
                            }
                            layoutFromDate.setVisibility(View.GONE);

                            // The selected date is parsed with a time only for Test and
                            // Assignment. For other types it is parsed as plain MM/dd/yyyy. An
                            // empty value leaves the created-date view unchanged.
                            if (!TextUtils.isEmpty(work.getSelectedDate())) {
                                if (!work.getType().equalsIgnoreCase("Test") && !work.getType().equalsIgnoreCase("Assignment")) {
                                    mTxtCreatedDate.setText(DateUtils.convert("MM/dd/yyyy", work.getSelectedDate(), "MMM dd, yyyy"));
                                } else {
                                    mTxtCreatedDate.setText(DateUtils.convert("MM/dd/yyyy HH:mm:ss", work.getSelectedDate(), "MMM dd yyyy hh:mma"));
                                }
                            }

                            // The label depends on whether the solution already exists in the
                            // TaltaLix folder, the same folder the download task writes to.
                            if (work.isSolution()) {
                                mTxtDownloadSolution.setVisibility(View.VISIBLE);
                                solutionFileName = work.getSolutionFileName();
                                File file = new File(Environment.getExternalStorageDirectory() + "/TaltaLix/" + solutionFileName);
                                if (file.exists()) {
                                    mTxtDownloadSolution.setText("Click here to view solution");
                                } else {
                                    mTxtDownloadSolution.setText("Click here to download solution");
                                }
                            } else {
                                mTxtDownloadSolution.setVisibility(View.GONE);
                            }

                            // contentType is already "work" on this path, so bare names resolve
                            // under WorkImages.
                            showImages(work.getImages());
                            // The work is marked seen only after it rendered, and only when the
                            // user type id is 2.
                            if (AppPreferences.getUserTypeId(ViewDetailsActivity.this) == 2) {
                                markWorkSeen();
                            }
                            if (work.isCommentEnabled()) {
                                commentsEnabled = true;
                            }
                            // Refreshes the menu, because commentsEnabled may have just changed.
                            invalidateOptionsMenu();
                        }
                    } else {
                        String message = response.body().get("Message").getAsString();
                        Toast.makeText(ViewDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(ViewDetailsActivity.this);
            }
        });

    }

    /**
     * One handler for all bound clicks, dispatched on the view id. img_copy has no bound field,
     * but its clicks still arrive here.
     */
    @OnClick({R.id.btnCancel, R.id.btnSave, R.id.textDownload, R.id.imgYouTube, R.id.imgStudyLink, R.id.txtCopyHomework, R.id.img_copy, R.id.btnSubmitHomework})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:

                // Reject mode is only set for callers not matched in onCreate. Every other mode
                // closes the screen.
                if (mBtnCancel.getText().toString().equalsIgnoreCase("Reject")) {
                    rejectWork();
                } else {
                    finish();
                }
                break;

            case R.id.btnSubmitHomework:
                startActivity(new Intent(this, SubmitHomeworkActivity.class)
                        .putExtra("taltalix.intent.extra.WORK_ID", workId)
                        .putExtra("taltalix.intent.extra.is_work_submitted", isWorkSubmitted));
                break;

            case R.id.txtCopyHomework:
                // AppPreferences.getId is parsed as an int, so a stored id that is not a decimal
                // integer throws NumberFormatException here. The ids default to -1 when their
                // extras were absent.
                startActivity(new Intent(this, CopySubjectSyllabusActivity.class)
                        .putExtra("taltalix.intent.extra.TEACHER_ID", Integer.parseInt(AppPreferences.getId(this)))
                        .putExtra("taltalix.intent.extra.TEACHER_CLASS_ID", teacherClassId)
                        .putExtra("taltalix.intent.extra.CLASS_ID", classId)
                        .putExtra("taltalix.intent.extra.SUBID", subjectId)
                        .putExtra("taltalix.intent.extra.CALL_FROM", "Work")
                        .putExtra("taltalix.intent.extra.WORK_ID", workId)
                );
                break;

            case R.id.btnSave:

                if (mBtnSave.getText().toString().equalsIgnoreCase("Approve")) {
                    approveWork();
                } else if (mBtnSave.getText().toString().equalsIgnoreCase("Update")) {
                    updateWorkDescription();

                }

                break;

            case R.id.imgStudyLink:

                // An empty or malformed link fails URLUtil.isValidUrl, so the user gets a toast
                // instead of an intent.
                if (URLUtil.isValidUrl(studyLink)) {
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(studyLink));
                    startActivity(in);
                } else {
                    Toast.makeText(ViewDetailsActivity.this, "URL is not valid.", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.imgYouTube:
                Intent intent = new Intent(this, VideoActivity.class);
                intent.putExtra("con_is_video_id", videoId);
                intent.putExtra("taltalix.intent.extra.IS_SCHOOL_VIDEO", true);
                startActivity(intent);
                break;

            case R.id.img_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is used both as the clip label and as its content.
                ClipData clip = ClipData.newPlainText(mEdtContent.getText().toString(), mEdtContent.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ViewDetailsActivity.this, "Text copied.", Toast.LENGTH_SHORT).show();
                break;

            case R.id.textDownload:
                File file;
                if (solutionFileName.contains(".pdf")) {
                    file = new File(Environment.getExternalStorageDirectory() + "/TaltaLix/" + solutionFileName);
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + "/TaltaLix/" + solutionFileName);

                }
                // An existing local file is always opened as application/pdf, whatever its
                // extension. A missing file is fetched from host + "UploadedPdf/" + name, and only
                // names containing ".pdf" or ".doc" start a download.
                if (file.exists()) {
                    Intent objIntent = new Intent(Intent.ACTION_VIEW);
                    Uri uriFile = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                    objIntent.setDataAndType(uriFile, "application/pdf");
                    objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PackageManager pm = getPackageManager();
                    List<ResolveInfo> appList = pm.queryIntentActivities(objIntent, 0);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    if (appList.size() > 0) {
                        startActivity(objIntent);
                    } else {
                        Toast.makeText(this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (NetworkUtils.isOnline(this)) {
                        if (solutionFileName.contains(".pdf")) {
                            new SolutionDownloadTask().execute(
                                    AppPreferences.getHostUrl(this) + "UploadedPdf/" + solutionFileName,
                                    solutionFileName
                            );
                        } else if (solutionFileName.contains(".doc")) {
                            new SolutionDownloadTask().execute(
                                    AppPreferences.getHostUrl(this) + "UploadedPdf/" + solutionFileName,
                                    solutionFileName
                            );
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Binds the views, reads the intent, and sets up one of the display modes described for
     * callFrom. The order matters: contentType is set before showImages uses it, and
     * progressDialog exists before any call that shows it.
     */
    @SuppressLint({"RestrictedApi", "ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Work Details");
        }
        progressDialog = new LoadingDialog(this, "Please wait...");
        // Cleared on every launch, so only an action done in this instance can set it again.
        refreshNeeded = false;
        mTxtNoticeFor.setVisibility(View.GONE);
        mtxtDummyNoticeFor.setVisibility(View.GONE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (getIntent().getExtras().containsKey("taltalix.intent.extra.TEACHER_CLASS_ID")) {
                teacherClassId = getIntent().getExtras().getInt("taltalix.intent.extra.TEACHER_CLASS_ID");
            }
            if (getIntent().getExtras().containsKey("taltalix.intent.extra.CLASS_ID")) {
                classId = getIntent().getExtras().getInt("taltalix.intent.extra.CLASS_ID");
            }
            if (getIntent().getExtras().containsKey("taltalix.intent.extra.SUBID")) {
                subjectId = getIntent().getExtras().getInt("taltalix.intent.extra.SUBID");
            }
            if (getIntent().getExtras().containsKey("taltalix.intent.extra.enable_is_seen_hide")) {
                enableSeenHide = getIntent().getExtras().getBoolean("taltalix.intent.extra.enable_is_seen_hide");
            }
            if (getIntent().getExtras().containsKey("taltalix.intent.extra.is_work_submitted")) {
                isWorkSubmitted = getIntent().getExtras().getBoolean("taltalix.intent.extra.is_work_submitted");
            }
            // The branch on the ID extra chooses between filling everything from extras and
            // loading the item from the server.
            if (!getIntent().getExtras().containsKey("taltalix.intent.extra.ID")) {
                if (bundle.containsKey("taltalix.intent.extra.is_admin")) {
                    isAdmin = bundle.getBoolean("taltalix.intent.extra.is_admin");
                }

                if (bundle.containsKey("taltalix.intent.extra.is_delete")) {
                    canDelete = bundle.getBoolean("taltalix.intent.extra.is_delete");
                }

                if (bundle.containsKey("taltalix.intent.extra.TEACHER_ID")) {
                    teacherId = bundle.getString("taltalix.intent.extra.TEACHER_ID");
                }

                // User types 2 and 4 never see the recipient list. Other types see it only when an
                // entity-for value was passed.
                if (AppPreferences.getUserTypeId(this) == 2 || AppPreferences.getUserTypeId(this) == 4) {
                    mTxtSendTo.setVisibility(View.GONE);
                } else {
                    sendToType = bundle.getString("extra_entity_for");
                    if (sendToType != null && !TextUtils.isEmpty(sendToType)) {
                        ArrayList<RecipientInfo> dataList = bundle.getParcelableArrayList(AppUtils.KEY_SEND_TO_LIST);
                        showSendToList(dataList);
                    } else {
                        mTxtSendTo.setVisibility(View.GONE);
                    }
                }

                this.workId = bundle.getInt("taltalix.intent.extra.WORK_ID");
                getSupportActionBar().setTitle(bundle.getString("taltalix.intent.extra.TYPE"));
                mTxtType.setText(bundle.getString("taltalix.intent.extra.TYPE"));
                mEdtContent.setText(bundle.getString("taltalix.intent.extra.DESCRIPTION"));
                mTxtContent.setText(Html.fromHtml(bundle.getString("taltalix.intent.extra.DESCRIPTION")));
                mTxtContent.setMovementMethod(LinkMovementMethod.getInstance());
                // Comments stay off when FROM_DATE parses to a day after today; see startOfDay.
                // The menu is refreshed only when FROM_DATE is present, and a date that cannot be
                // parsed leaves the flag as passed in.
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.enable_comment")) {
                    commentsEnabled = bundle.getBoolean("taltalix.intent.extra.enable_comment");
                    final Date dateNow = startOfDay(new Date());
                    if (bundle.containsKey("taltalix.intent.extra.FROM_DATE")) {
                        final Date fromDate = DateUtils.parseDate("MMM dd, yyyy", bundle.getString("taltalix.intent.extra.FROM_DATE"));
                        if (fromDate != null && fromDate.after(dateNow)) {
                            commentsEnabled = false;
                        }
                        invalidateOptionsMenu();
                    }
                }

                if (getIntent().getExtras().containsKey(AppUtils.KEY_VIDEO_ID)) {
                    imgYouTube.setVisibility(View.VISIBLE);
                    videoId = getIntent().getExtras().getString(AppUtils.KEY_VIDEO_ID);
                } else {
                    imgYouTube.setVisibility(View.GONE);
                }

                if (getIntent().getExtras().containsKey(AppUtils.KEY_STUDY_LINK)) {
                    studyLink = getIntent().getExtras().getString(AppUtils.KEY_STUDY_LINK);
                    imgStudyLink.setVisibility(View.VISIBLE);
                } else {
                    imgStudyLink.setVisibility(View.GONE);
                }

                if (getIntent().getExtras().containsKey("taltalix.intent.extra.is_solution")) {
                    if (bundle.getBoolean("taltalix.intent.extra.is_solution")) {
                        mTxtDownloadSolution.setVisibility(View.VISIBLE);
                        // solutionFileName takes the extra's value here. If the solution flag is
                        // false, the field stays empty.
                        solutionFileName = bundle.getString(AppUtils.KEY_SOLUTION_FILE);
                        File file = new File(Environment.getExternalStorageDirectory() + "/TaltaLix/" + solutionFileName);
                        if (file.exists()) {
                            mTxtDownloadSolution.setText("Click here to view solution");
                        } else {
                            mTxtDownloadSolution.setText("Click here to download solution");
                        }
                    } else {
                        mTxtDownloadSolution.setVisibility(View.GONE);
                    }
                } else {
                    mTxtDownloadSolution.setVisibility(View.GONE);

                }
                if (getIntent().getExtras().containsKey(AppUtils.KEY_TITLE)) {
                    if (!TextUtils.isEmpty(bundle.getString(AppUtils.KEY_TITLE))) {
                        mTxtTitleDetail.setText(bundle.getString(AppUtils.KEY_TITLE));
                        mTxtTitle.setVisibility(View.VISIBLE);
                        mTxtTitleDetail.setVisibility(View.VISIBLE);
                    } else {
                        mTxtTitle.setVisibility(View.GONE);
                        mTxtTitleDetail.setVisibility(View.GONE);
                    }
                } else {
                    mTxtTitle.setVisibility(View.GONE);
                    mTxtTitleDetail.setVisibility(View.GONE);
                }

                // The DATE extra is shown as given, without the reformatting loadWork applies.
                if (bundle.containsKey("taltalix.intent.extra.DATE") && !TextUtils.isEmpty(bundle.getString("taltalix.intent.extra.DATE"))) {
                    mTxtTime.setText(bundle.getString("taltalix.intent.extra.DATE"));
                } else {
                    mTxtTime.setVisibility(View.GONE);
                    mTxtlblTime.setVisibility(View.GONE);
                }

                if (bundle.containsKey("taltalix.intent.extra.FROM_DATE") && !TextUtils.isEmpty(bundle.getString("taltalix.intent.extra.FROM_DATE"))) {
                    mTxtFromDate.setText(bundle.getString("taltalix.intent.extra.FROM_DATE"));
                } else {
                    layoutFromDate.setVisibility(View.GONE);
                }

                mTxtCreatedDate.setText(bundle.getString("taltalix.intent.extra.SELECTED_DATE"));
                mTxtSubject.setText(bundle.getString("taltalix.intent.extra.SUBJECT"));
                mTxtTeacher.setText(bundle.getString("taltalix.intent.extra.TEACHER"));
                mTxtClass.setText(bundle.getString("taltalix.intent.extra.CLASS_NAME"));
                this.callFrom = bundle.getString("taltalix.intent.extra.CALL_FROM");
                // getInt returns 0 when the key is absent, so a missing status selects the
                // editable Update mode for the PreviousHomeworkFragment caller. The same key is
                // read as a boolean below. A Bundle returns the default for a value of the wrong
                // type, so at most one of these two reads gets a real value.
                int approvalStatus = bundle.getInt("taltalix.intent.extra.APPROVAL_STATUS");
                mtxtDummyNoticeFor.setText(bundle.getString("extra_entity_for"));
                if (bundle.containsKey("taltalix.intent.extra.APPROVAL_STATUS")) {
                    isApproved = bundle.getBoolean("taltalix.intent.extra.APPROVAL_STATUS");
                }

                // Marks the item seen for the viewer. Homework is marked only when the user type
                // id is 2, and notices when the user type id is 2 or 3. "HomeWork" and "Homework"
                // match alike because the compare ignores case.
                if (!TextUtils.isEmpty(callFrom) && callFrom.equalsIgnoreCase("HomeWork") && AppPreferences.getUserTypeId(this) == 2) {
                    if (isWorkSubmitted) {
                        btnSubmitHomework.setText("View Submitted Homework ");
                    } else {
                        btnSubmitHomework.setText("Submit Homework ");
                    }
                    btnSubmitHomework.setVisibility(View.VISIBLE);
                    markWorkSeen();
                } else if (!TextUtils.isEmpty(callFrom) && (callFrom.equalsIgnoreCase("Notice") || callFrom.equalsIgnoreCase("PreviousNoticeFragment"))
                        && (AppPreferences.getUserTypeId(this) == 2 || AppPreferences.getUserTypeId(this) == 3)) {
                    markNoticeSeen();
                }

                if (callFrom.equalsIgnoreCase(PreviousHomeworkFragment.class.getSimpleName())) {
                    contentType = "work";
                    // Status 0 turns on editing with an Update button and sets isApproved, which
                    // shows the delete item. Statuses 1 and 2 are read-only, and 1 relabels the
                    // date "Due Date". Any other status keeps the layout's default buttons.
                    if (approvalStatus == 0) {
                        mBtnSave.setVisibility(View.VISIBLE);
                        mBtnSave.setText("Update");
                        isApproved = true;
                        mEdtContent.setFocusable(true);
                        mEdtContent.setEnabled(true);
                        invalidateOptionsMenu();
                    } else if (approvalStatus == 1 || approvalStatus == 2) {
                        if (approvalStatus == 1)
                            mTxtlblTime.setText("Due Date");

                        mBtnSave.setVisibility(View.GONE);
                        mBtnCancel.setVisibility(View.GONE);
                        mTxtContent.setVisibility(View.VISIBLE);
                        mEdtContent.setVisibility(View.GONE);
                    }

                } else if (callFrom.equalsIgnoreCase(HomeworkNoticeFragment.class.getSimpleName()) || callFrom.equalsIgnoreCase("Homework") || callFrom.equalsIgnoreCase(ApprovedWorkFragment.class.getSimpleName())) {
                    contentType = "work";
                    mBtnSave.setVisibility(View.GONE);
                    mBtnCancel.setVisibility(View.GONE);
                    mTxtContent.setVisibility(View.VISIBLE);
                    mEdtContent.setVisibility(View.GONE);
                } else if (callFrom.equalsIgnoreCase(PreviousNoticeFragment.class.getSimpleName())) {
                    contentType = "notice";
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Announcements"));
                    invalidateOptionsMenu();
                    mBtnSave.setVisibility(View.GONE);
                    mBtnCancel.setVisibility(View.GONE);
                    findViewById(R.id.llInfo).setVisibility(View.GONE);
                    mTxtContent.setVisibility(View.VISIBLE);
                    mEdtContent.setVisibility(View.GONE);
                } else {
                    contentType = "work";
                    mBtnSave.setVisibility(View.VISIBLE);
                    mBtnSave.setText("Approve");
                    mBtnCancel.setText("Reject");
                }
                // Called last, after contentType is known, so the image URLs resolve to the
                // correct server folder.
                showImages(bundle.getParcelableArrayList("taltalix.intent.extra.IMAGES"));
            } else {

                // Only CALL_FROM "Work" loads a work item. Any other value, or none, loads a
                // notice.
                if (getIntent().getExtras().containsKey("taltalix.intent.extra.CALL_FROM") && getIntent().getExtras().getString("taltalix.intent.extra.CALL_FROM").equalsIgnoreCase("Work")) {
                    this.workId = getIntent().getExtras().getInt("taltalix.intent.extra.ID");

                    callFrom = "work";
                    contentType = "work";
                    loadWork(getIntent().getExtras().getInt("taltalix.intent.extra.ID"));
                } else {
                    this.callFrom = "Notice";
                    contentType = "Notice";
                    this.workId = getIntent().getExtras().getInt("taltalix.intent.extra.ID");

                    mTxtDownloadSolution.setVisibility(View.GONE);
                    getSupportActionBar().setTitle("Notice Details");
                    loadNotice(getIntent().getExtras().getInt("taltalix.intent.extra.ID"));
                }
            }
        }
        // canDelete is only read on the extras path, so on the ID path this view always stays
        // hidden.
        if (contentType.equalsIgnoreCase("work") && canDelete && AppPreferences.getUserTypeId(this) == 3) {
            mTxtCopyHomework.setVisibility(View.VISIBLE);
        } else {
            mTxtCopyHomework.setVisibility(View.GONE);
        }

        // While a finger is down on the description, the parent is asked not to take the touch, so
        // the text can scroll inside a scrolling parent. ACTION_UP hands control back. Returning
        // false lets the EditText still handle the event itself.
        View.OnTouchListener touchListerner = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edtContent) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        };

        // Not installed when isApproved is true, which includes the editable status-0 mode.
        if (!isApproved) {
            mEdtContent.setOnTouchListener(touchListerner);
        }
        // Resize the window for the keyboard and keep the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Adds the three icon-only items once, with ids 1 (delete), 2 (comment) and 3 (seen). Their
     * visibility is set in onPrepareOptionsMenu, which runs again after each invalidateOptionsMenu
     * call.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        {
            menu.add(Menu.NONE, 1, 1, "").setIcon(getResources().getDrawable(R.drawable.ic_delete_button)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(1, 2, 2, "").setIcon(getResources().getDrawable(R.drawable.ic_comment)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(1, 3, 3, "").setIcon(getResources().getDrawable(R.drawable.ic_eye_white)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        }
        return true;
    }

    /**
     * Closes a dialog still open from a pending request, so it is not left attached to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle item selection
        switch (item.getItemId()) {
            case 1:
                // Matches both "notice" and "Notice", so both notice paths delete by NoticeId.
                // Every other content type deletes as work.
                if (contentType.equalsIgnoreCase("notice")) {
                    new AlertDialog.Builder(ViewDetailsActivity.this)
                            .setTitle("Confirm")
                            .setMessage("Do you want to delete notice ?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteNotice();
                                }
                            })

                            .create().show();

                } else {
                    new AlertDialog.Builder(ViewDetailsActivity.this)
                            .setTitle("Confirm")
                            .setMessage("Do you want to delete work ?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteWork();
                                }
                            })

                            .create().show();
                }
                return true;

            case 2:

                // When comments are on, CommentActivity gets the caller, item id, teacher id and
                // admin flag. Otherwise the user is asked to confirm before enableComments runs.
                if (commentsEnabled) {
                    Intent commentIntent = new Intent(this, CommentActivity.class);
                    commentIntent.putExtra("taltalix.intent.extra.CALL_FROM", callFrom);
                    commentIntent.putExtra("taltalix.intent.extra.WORK_ID", workId);
                    commentIntent.putExtra("taltalix.intent.extra.TEACHER_ID", teacherId);
                    commentIntent.putExtra("taltalix.intent.extra.is_admin", isAdmin);
                    startActivity(commentIntent);
                } else {
                    new AlertDialog.Builder(ViewDetailsActivity.this)
                            .setTitle("Confirm")
                            .setMessage("Are you want to enable comments for this homework ?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    enableComments();
                                }
                            })

                            .create().show();

                }
                return true;

            case 3:
                Intent intentSeen;

                // Work items open WorkSeenActivity and everything else opens NoticeSeenActivity.
                // Both get the same id and caller extras.
                if (callFrom.equalsIgnoreCase("Work") || contentType.equalsIgnoreCase("work") || callFrom.equalsIgnoreCase(PreviousHomeworkFragment.class.getSimpleName())) {
                    intentSeen = new Intent(this, WorkSeenActivity.class);
                } else {
                    intentSeen = new Intent(this, NoticeSeenActivity.class);
                }

                intentSeen.putExtra("taltalix.intent.extra.ID", workId);
                intentSeen.putExtra("taltalix.intent.extra.CALL_FROM", callFrom);
                startActivity(intentSeen);
                return true;

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns false when the file resolves outside the folder. Both paths are made canonical
     * first, so "..", "." and symlinks are resolved before the compare. A separator is added to
     * the base so a sibling folder such as "TaltaLixOld/x.pdf" cannot pass just by
     * sharing the prefix. Example: folder "/sdcard/TaltaLix" with name "../x.pdf"
     * becomes "/sdcard/x.pdf". That does not start with "/sdcard/TaltaLix/", so the
     * result is false. Throws IOException when a canonical path cannot be worked out.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String basePath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Downloads a solution file into the TaltaLix folder on external storage and opens
     * it when done. sUrl[0] is the source URL and sUrl[1] is the bare file name. Only a result of
     * "OK" counts as success. A rejected path or any exception yields "".
     */
    @SuppressLint("StaticFieldLeak")
    private class SolutionDownloadTask
            extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... sUrl) {
            // Stays empty when the path check fails or an exception is thrown before the download
            // returns. onPostExecute treats anything other than "OK" as a failure.
            String result = "";
            try {
                String fileName = sUrl[1];
                String extStorageDirectory = Environment.getExternalStorageDirectory()
                        .toString();
                File folder = new File(extStorageDirectory, "TaltaLix");
                // Creates only the last folder level. The result is ignored, so an existing folder
                // is fine.
                folder.mkdir();
                File solutionFile = new File(folder, fileName);
                // Checked before anything is created, so a name that resolves outside TaltaLix
                // never touches the disk.
                if (!isInsideFolder(folder, solutionFile)) {
                    return result;
                }
                try {
                    // A failure to create the empty file is only logged, and the download is still
                    // tried.
                    solutionFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileDownloader fileDownloader = new FileDownloader();
                result = fileDownloader.download(sUrl[0], solutionFile);
                // Any partial file is removed on failure. Otherwise the file-exists checks in
                // onClick and loadWork would later treat it as a finished download.
                if (!result.equals("OK")) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/TaltaLix/" + fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            // Uses the dialog's no-argument dismiss and only when it is showing, unlike the
            // dismiss(activity) used by the network callbacks.
            if (progressDialog != null)
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            if (result.equalsIgnoreCase("OK")) {
                Toast.makeText(ViewDetailsActivity.this, "File Downloaded", Toast.LENGTH_SHORT).show();
                mTxtDownloadSolution.setText("Click here to view solution");
                File file;
                // Rebuilds the path from the solutionFileName field, which holds the same name
                // onClick passed as sUrl[1].
                if (solutionFileName.contains(".pdf")) {
                    file = new File(Environment.getExternalStorageDirectory() + "/TaltaLix/" + solutionFileName);
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + "/TaltaLix/" + solutionFileName);

                }
                if (file.exists()) {
                    Intent objIntent = new Intent(Intent.ACTION_VIEW);
                    Uri uriFile = FileProvider.getUriForFile(ViewDetailsActivity.this,
                            ViewDetailsActivity.this.getApplicationContext().getPackageName() + ".provider", file);
                    objIntent.setDataAndType(uriFile, "application/pdf");
                    objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PackageManager pm = getPackageManager();
                    List<ResolveInfo> appList = pm.queryIntentActivities(objIntent, 0);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    if (appList.size() > 0) {
                        startActivity(objIntent);
                    } else {
                        Toast.makeText(ViewDetailsActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                    }
                }
                super.onPostExecute(result);
            } else {
                Toast.makeText(ViewDetailsActivity.this, "Error in downloading the file, please try again later.", Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up for the whole
            // download.
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Same download-and-open flow as SolutionDownloadTask, for a PDF attachment tapped in
     * showImages. sUrl[0] is the resolved URL and sUrl[1] the bare name to save under. On success
     * it does not relabel any view; it only opens the file.
     */
    @SuppressLint("StaticFieldLeak")
    private class AttachmentDownloadTask
            extends AsyncTask<String, Void, String>
    {

        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes writes from the
         * background step visible to onPostExecute on the UI thread.
         */
        String fileName = "";

        @Override
        protected String doInBackground(String... sUrl) {
            String result = "";
            try {
                fileName = sUrl[1];
                String extStorageDirectory = Environment.getExternalStorageDirectory()
                        .toString();
                File folder = new File(extStorageDirectory, "TaltaLix");
                folder.mkdir();
                File attachmentFile = new File(folder, fileName);
                // Same containment check as the solution task. A name that escapes the folder
                // returns "" with no file created.
                if (!isInsideFolder(folder, attachmentFile)) {
                    return result;
                }
                try {
                    attachmentFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileDownloader fileDownloader = new FileDownloader();
                result = fileDownloader.download(sUrl[0], attachmentFile);
                // Deletes a partial file, so a later tap downloads it again instead of opening a
                // broken copy.
                if (!result.equals("OK")) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/TaltaLix/" + fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null)
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            // Any result other than "OK" gives the retry toast. The local file was already removed
            // in doInBackground.
            if (result.equalsIgnoreCase("OK")) {
                Toast.makeText(ViewDetailsActivity.this, "File Downloaded", Toast.LENGTH_SHORT).show();
                File file;

                if (fileName.contains(".pdf")) {
                    file = new File(Environment.getExternalStorageDirectory() + "/TaltaLix/" + fileName);
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + "/TaltaLix/" + fileName);

                }
                if (file.exists()) {
                    Intent objIntent = new Intent(Intent.ACTION_VIEW);
                    Uri uriFile = FileProvider.getUriForFile(ViewDetailsActivity.this,
                            ViewDetailsActivity.this.getApplicationContext().getPackageName() + ".provider", file);
                    objIntent.setDataAndType(uriFile, "application/pdf");
                    objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PackageManager pm = getPackageManager();
                    List<ResolveInfo> appList = pm.queryIntentActivities(objIntent, 0);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    if (appList.size() > 0) {
                        startActivity(objIntent);
                    } else {
                        Toast.makeText(ViewDetailsActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                    }
                }
                super.onPostExecute(result);
            } else {
                Toast.makeText(ViewDetailsActivity.this, "Error in downloading the file, please try again later.", Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog before the background step starts, and onPostExecute closes it.
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Decides which menu items show, from the shared state. Delete shows for work or notice when
     * canDelete is true, and otherwise follows isApproved. Comment follows commentsEnabled, but is
     * forced on for work when the user type id is 3. Example: user type 3, contentType "work",
     * commentsEnabled false gives a visible comment item whose tap offers to enable comments.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (contentType.equalsIgnoreCase("work") || contentType.equalsIgnoreCase("notice")) {
            if (canDelete) {
                menu.findItem(1).setVisible(true);
            } else {
                menu.findItem(1).setVisible(isApproved);
            }
        } else {
            menu.findItem(1).setVisible(isApproved);
        }
        menu.findItem(2).setVisible(commentsEnabled);
        if (contentType.equalsIgnoreCase("work") && AppPreferences.getUserTypeId(this) == 3) {
            menu.findItem(2).setVisible(true);
        }
        // Seen shows only for work or notice content, and only for user type ids 1, 9 and 10, or 3
        // when enableSeenHide is true.
        if (AppPreferences.getUserTypeId(this) == 1 || (AppPreferences.getUserTypeId(this) == 3 && enableSeenHide)
                || AppPreferences.getUserTypeId(this) == 9 || AppPreferences.getUserTypeId(this) == 10) {
            if (contentType.equalsIgnoreCase("work") || contentType.equalsIgnoreCase("Notice")) {
                menu.findItem(3).setVisible(true);
            } else {
                menu.findItem(3).setVisible(false);
            }
        } else {
            menu.findItem(3).setVisible(false);
        }
        return true;
    }
}
