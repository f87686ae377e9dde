/*
 * Shows the comment thread for one item, which is either a work item or a notice, and lets the
 * user post a comment, delete comments and replies, and open ReplyCommentActivity to reply or
 * edit. onCreate copies the launch extras into fields (workId, dbCon, isAdmin, teacherId, classId,
 * callFrom), derives commentOn from callFrom, sets up the list, checkbox, text watcher and
 * pull-to-refresh, and then loads comments. Each network method builds a JsonObject from those
 * fields plus identity values from AppPreferences and enqueues it through ApiClient with the auth
 * token. Each callback dismisses the shared LoadingDialog and shows a toast when a call fails. A
 * successful post or delete calls loadComments, which rebuilds the adapter's list from the
 * response, and onResume also calls loadComments, so the list is fetched again whenever the
 * activity returns to the foreground.
 */
package com.taltalix.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltalix.Fragment.ApprovedWorkFragment;
import com.taltalix.Fragment.PreviousHomeworkFragment;
import com.taltalix.R;
import com.taltalix.adapter.BooleanTypeAdapter;
import com.taltalix.adapter.CommentAdapter;
import com.taltalix.api.ApiClient;
import com.taltalix.model.CommentModel;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.DateUtils;
import com.taltalix.utils.LoadingDialog;

import core.base.ui.BaseActivity;
import core.network.NetworkUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in the fields below and is filled once in onCreate. The request methods read
 * it, and the adapter callbacks pass it on to ReplyCommentActivity.
 */
public class CommentActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mActionBarToolbar;
    @BindView(R.id.imgAddComment)
    ImageView mImgAddComment;
    @BindView(R.id.edtAddComment)
    EditText mEdtAddComment;
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    @BindView(R.id.empty_text)
    TextView mTxtEmpty;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.image_no_record)
    ImageView mImgHW;

    /**
     * A single dialog is shared by all requests. It is shown before sending or deleting, and
     * dismissed in every callback branch and again in onDestroy.
     */
    private LoadingDialog progressDialog;
    private CommentAdapter commentAdapter;
    /**
     * commentOn ends up either "work" or "notice" and is sent as CommentOn in every request.
     * callFrom starts as "" so the comparisons in onCreate never see null.
     */
    private String callFrom = "", commentOn = "";
    /**
     * Holds the last parsed result. loadComments replaces it with a new list on each non-empty
     * response instead of adding to it.
     */
    private ArrayList<CommentModel> comments;
    /**
     * isPublic follows the checkbox and is reset to true after each successful load. It is only
     * sent as entered for user type 2, while isAdmin is taken from the launch extras.
     */
    private boolean isPublic = true, isAdmin;
    /**
     * workId is the Id of the commented item. It is 0 when the extra is missing, because
     * Bundle.getInt defaults to 0.
     */
    private int workId;
    private String teacherId;
    private String classId;
    /**
     * Set only by the presence of the comment_from extra, whatever its value. When set,
     * onCreateOptionsMenu adds the info icon.
     */
    private boolean commentFrom = false;
    /**
     * Holds the launch extras after onCreate. onOptionsItemSelected later reuses the field for the
     * outgoing intent's extras.
     */
    private Bundle extras = new Bundle();
    /**
     * Sent as DbCon with every request and forwarded to ReplyCommentActivity. It comes from the
     * dbcon extra when present, otherwise from AppPreferences.
     */
    private String dbCon;
    private CheckBox isPublicCheckBox;

    /**
     * Bound by ButterKnife to the send icon only, so the switch has a single case.
     */
    @OnClick(R.id.imgAddComment)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgAddComment:
                // Trimming means a comment of only spaces is refused with a toast and never
                // reaches sendComment.
                if (!TextUtils.isEmpty(mEdtAddComment.getText().toString().trim())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the request so the loading dialog and the
                    // refreshed list are not covered.
                    imm.hideSoftInputFromWindow(mEdtAddComment.getWindowToken(), 0);
                    sendComment();
                } else {
                    Toast.makeText(this, "Please enter the comment.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Four color resource ids for the pull-to-refresh spinner, which cycles through them in order.
     */
    protected int[] getThemeColors() {
        return new int[]{R.color.theme_primary, R.color.theme_primary, R.color.theme_primary_dark,
                R.color.theme_primary};
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_comment;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before any @BindView field is used, including mActionBarToolbar just
        // below.
        ButterKnife.bind(this);

        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActionBarToolbar.setNavigationIcon(AppUtils.getDrawable(this, R.drawable.ic_up));
            mActionBarToolbar.setTitle("Comments");
        }

        // newDrawable().mutate() gives this view its own drawable, so the color filter does not
        // tint other places that load the same comments resource.
        Drawable wrappedDrawable = ContextCompat.getDrawable(this, R.drawable.comments).getConstantState().newDrawable().mutate();
        // The MULTIPLY filter tints the empty-state icon by multiplying its pixels with the parsed
        // color.
        wrappedDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#aa6eab"), PorterDuff.Mode.MULTIPLY));
        // View.setBackground exists only from API 16, so older devices get the tinted drawable as
        // the image instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mImgHW.setBackground(wrappedDrawable);
        } else {
            mImgHW.setImageDrawable(wrappedDrawable);
        }
        mTxtEmpty.setText("Comments not found.");
        extras = new Bundle();
        // This replaces the empty Bundle from the line above. getExtras returns null when the
        // intent has no extras, and in that case every field keeps its default.
        extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("taltalix.intent.extra.is_admin")) {
                isAdmin = extras.getBoolean("taltalix.intent.extra.is_admin");
            }

            if (extras.containsKey("taltalix.intent.extra.TEACHER_ID")) {
                teacherId = extras.getString("taltalix.intent.extra.TEACHER_ID");
            }

            // An explicit dbcon extra wins over the stored connection. For example, a launch from
            // ReplyCommentActivity-style callers that pass dbcon keeps that value, and otherwise
            // AppPreferences.getDbConnection is used.
            dbCon = extras.containsKey("taltalix.intent.extra.dbcon") ? extras.getString("taltalix.intent.extra.dbcon") : AppPreferences.getDbConnection(this);

            if (extras.containsKey("taltalix.intent.extra.comment_from")) {
                commentFrom = true;
            }

            if (extras.containsKey("taltalix.intent.extra.CLASS_ID")) {
                classId = extras.getString("taltalix.intent.extra.CLASS_ID");
            }
            // The two-argument getString returns "" when the key is missing, which keeps callFrom
            // non-null for the checks below.
            callFrom = extras.getString("taltalix.intent.extra.CALL_FROM", "");
            workId = extras.getInt("taltalix.intent.extra.WORK_ID");
        }
        // Because && binds tighter than ||, this is true when callFrom equals either fragment's
        // simple name, "work", or "Homework", ignoring case. For example, "homework" gives
        // commentOn "work", while "" or any other value gives "notice".
        if (!TextUtils.isEmpty(callFrom) && callFrom.equalsIgnoreCase(PreviousHomeworkFragment.class.getSimpleName())
                || !TextUtils.isEmpty(callFrom) && callFrom.equalsIgnoreCase(ApprovedWorkFragment.class.getSimpleName())
                || callFrom.equalsIgnoreCase("work") || callFrom.equalsIgnoreCase("Homework")) {
            commentOn = "work";
        } else {
            commentOn = "notice";
        }
        progressDialog = new LoadingDialog(this, "Please wait...");
        comments = new ArrayList<>();

        // Must run before loadComments so that commentAdapter exists when the response arrives.
        setupRecyclerView();

        isPublicCheckBox = findViewById(R.id.chkIsPublic);
        // The listener only mirrors the checked state into isPublic. sendComment reads that value
        // only when the user type id is 2.
        isPublicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPublic = isChecked;
            }
        });
        // The public/private choice is offered only to user type id 2. Every other type always
        // posts with IsPublic true.
        if (AppPreferences.getUserTypeId(this) == 2) {
            isPublicCheckBox.setVisibility(View.VISIBLE);
        } else {
            isPublicCheckBox.setVisibility(View.GONE);
        }


        // ADJUST_RESIZE shrinks the layout when the keyboard opens, so the input row stays
        // visible. STATE_ALWAYS_HIDDEN keeps the keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mEdtAddComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This check is on the untrimmed text, so typing only spaces shows the active icon
                // even though onClick will refuse that input.
                if (s.toString().isEmpty()) {
                    mImgAddComment.setImageResource(R.drawable.ic_approved_grey);
                } else {
                    mImgAddComment.setImageResource(R.drawable.ic_approved);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // This is the first fetch. The comments list is empty until the response arrives.
        loadComments();

        if (mSwipeLayout != null) {
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // refreshComments runs the onRefreshStarted hook and then reloads. Every
                    // loadComments branch calls setRefreshing(false), so the spinner stops on
                    // success, error or offline.
                    refreshComments();

                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The spinner is drawn from 0 to 200 pixels from the top. Here the call is limited
                // to API 19 and above.
                mSwipeLayout.setProgressViewOffset(false, 0, 200);
            }
            mSwipeLayout.setColorSchemeResources(getThemeColors());
            // getSwipeTriggerDistance returns 0 in this class, and a subclass can override it to
            // change the pull distance.
            mSwipeLayout.setDistanceToTriggerSync(getSwipeTriggerDistance());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (commentFrom) {
            // Item id 1 must match case 1 in onOptionsItemSelected, which opens
            // NotificationViewActivity.
            menu.add(Menu.NONE, 1, 1, "").setIcon(getResources().getDrawable(R.drawable.info))
                    .setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Returning true makes the menu display even when no item was added.
        return true;
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            // The dialog is dismissed before super.onDestroy so it is not left attached to a
            // finishing activity window.
            progressDialog.dismiss(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                Intent intent = new Intent(this, NotificationViewActivity.class);
                // This overwrites the field that held the launch extras. That is harmless, because
                // every value needed later was already copied into fields in onCreate.
                extras = new Bundle();
                // The notice id is sent as the fixed string "1", and the student and school ids
                // come from AppPreferences rather than from this screen's extras.
                extras.putString("taltalix.intent.extra.ID", String.valueOf(1));
                extras.putString("taltalix.intent.extra.NOTICE_TYPE", "Notice");
                extras.putString("taltalix.intent.extra.comment_from", "message");
                extras.putString("taltalix.intent.extra.CLASS_ID", classId);

                extras.putString("taltalix.intent.extra.SUBID", AppPreferences.getSchoolId(this));
                extras.putString("taltalix.intent.extra.STUDENT_ID", AppPreferences.getStudentId(this));

                startActivity(intent.putExtras(extras));
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // The superclass is still called after handling. For the home item, finish has already
        // been requested.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadComments();
    }

    public void sendComment() {

        // The network check comes before progressDialog.show, so going offline gives only a toast
        // and never leaves a dialog open.
        final boolean connected = NetworkUtils.isOnline(this);
        if (!connected) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        } else {
            progressDialog.show();
        }

        JsonObject obj = new JsonObject();
        obj.addProperty("Comment", mEdtAddComment.getText().toString());
        obj.addProperty("CommentOn", commentOn);
        obj.addProperty("DbCon", dbCon);
        obj.addProperty("Id", workId);
        // The checkbox value is honoured only for user type 2, matching the checkbox being visible
        // only for that type. Any other type posts IsPublic true.
        obj.addProperty("IsPublic", AppPreferences.getUserTypeId(this) == 2 ? isPublic : true);
        // When opened with is_admin, the comment is posted under teacherId with a fixed UserTypeId
        // of 3 instead of the stored identity.
        if (isAdmin) {
            obj.addProperty("LoggedInId", teacherId);
            obj.addProperty("UserTypeId", 3);
        } else {
            // Type 2 users are identified by getUserId and everyone else by getId. For example,
            // type 2 sends getUserId and type 3 sends getId.
            obj.addProperty("LoggedInId", AppPreferences.getUserTypeId(this) == 2 ? AppPreferences.getUserId(this) : AppPreferences.getId(this));
            obj.addProperty("UserTypeId", AppPreferences.getUserTypeId(this));
        }
        // The same stored school id is sent under both SchoolCode and SchoolId.
        obj.addProperty("SchoolCode", AppPreferences.getSchoolId(this));
        obj.addProperty("SchoolId", AppPreferences.getSchoolId(this));
        obj.addProperty("StudentId", AppPreferences.getStudentId(this));

        // The call is asynchronous. Retrofit on Android delivers these callbacks on the main
        // thread, which allows the direct view and toast calls inside them.
        ApiClient.getInstance(this).getApiService().addComment(AppUtils.getAuthToken(this), obj)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss(CommentActivity.this);
                                }
                                // Both Status and Message must equal the expected words, ignoring
                                // case. A Success status with any other message falls into the
                                // toast branch.
                                if (response.body().get("Status").getAsString().equalsIgnoreCase("Success") &&
                                        response.body().get("Message").getAsString().equalsIgnoreCase("SUCCESS")) {
                                    // The input is cleared only on success, so a rejected or
                                    // failed comment stays in the box for another try. The reload
                                    // then shows the new comment.
                                    mEdtAddComment.setText("");
                                    loadComments();
                                } else {
                                    Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss(CommentActivity.this);
                                }
                                // This branch covers a successful HTTP status with an empty body,
                                // and shows the HTTP reason phrase.
                                Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss(CommentActivity.this);
                            }
                            Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (progressDialog != null) {
                            progressDialog.dismiss(CommentActivity.this);
                        }
                        Toast.makeText(CommentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * No network check happens here. Both callers in setupRecyclerView check NetworkUtils.isOnline
     * before calling.
     */
    public void deleteComment(final String commId) {
        progressDialog.show();
        JsonObject obj = new JsonObject();
        obj.addProperty("CommentId", commId);
        obj.addProperty("CommentOn", commentOn);
        obj.addProperty("DbCon", dbCon);
        // Identity follows the same type-2 rule as sendComment, but there is no isAdmin branch, so
        // the stored identity is always used.
        obj.addProperty("LoggedInId", AppPreferences.getUserTypeId(this) == 2 ? AppPreferences.getUserId(this) : AppPreferences.getId(this));
        obj.addProperty("UserTypeId", AppPreferences.getUserTypeId(this));

        ApiClient.getInstance(this).getApiService().deleteComment(AppUtils.getAuthToken(this), obj)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss(CommentActivity.this);
                                }

                                // Only Status decides success here, unlike sendComment, which also
                                // checks Message.
                                if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                    Toast.makeText(getApplicationContext(), "Comment deleted successfully.",
                                            Toast.LENGTH_SHORT).show();
                                    // The whole list is reloaded rather than removing the item
                                    // locally, so the adapter always mirrors the server.
                                    loadComments();
                                } else {
                                    Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss(CommentActivity.this);
                                }
                                Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss(CommentActivity.this);
                            }
                            Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (progressDialog != null) {
                            progressDialog.dismiss(CommentActivity.this);
                        }
                        Toast.makeText(CommentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * subId is the reply's SubId taken from the sub-comment JSON in onReplyClick. The request
     * otherwise matches deleteComment.
     */
    public void deleteSubComment(final String subId) {
        progressDialog.show();
        JsonObject obj = new JsonObject();
        obj.addProperty("SubCommentId", subId);
        obj.addProperty("CommentOn", commentOn);
        obj.addProperty("DbCon", dbCon);
        // Type 2 users are identified by getUserId and all others by getId, the same rule as in
        // deleteComment.
        obj.addProperty("LoggedInId", AppPreferences.getUserTypeId(this) == 2 ?
                AppPreferences.getUserId(this) :
                AppPreferences.getId(this));
        obj.addProperty("UserTypeId", AppPreferences.getUserTypeId(this));

        ApiClient.getInstance(this).getApiService().deleteSubComment(AppUtils.getAuthToken(this), obj)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss(CommentActivity.this);
                                }

                                if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                    Toast.makeText(getApplicationContext(), "Comment deleted successfully.",
                                            Toast.LENGTH_SHORT).show();
                                    // After a reply is deleted, the list is reloaded so the parent
                                    // comment's Reply array is rebuilt from the server.
                                    loadComments();
                                } else {
                                    Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss(CommentActivity.this);
                                }
                                Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss(CommentActivity.this);
                            }
                            Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (progressDialog != null) {
                            progressDialog.dismiss(CommentActivity.this);
                        }
                        Toast.makeText(CommentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void loadComments() {
        boolean connected = NetworkUtils.isOnline(this);
        // The swipe spinner is stopped here because this method can be reached from a pull gesture
        // that is still showing it.
        if (!connected) {
            mSwipeLayout.setRefreshing(false);
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject obj = new JsonObject();
        obj.addProperty("CommentOn", commentOn);
        obj.addProperty("DbCon", dbCon);
        obj.addProperty("Id", workId);
        // The rule here is keyed on type 3, not type 2. Type 3 sends getId, while every other
        // type, including 2, sends getUserId. For example, a type 1 user sends getUserId here but
        // getId when posting.
        obj.addProperty("LoggedInId", AppPreferences.getUserTypeId(this) == 3 ?
                AppPreferences.getId(this) :
                AppPreferences.getUserId(this)
        );
        obj.addProperty("UserTypeId", AppPreferences.getUserTypeId(this));

        ApiClient.getInstance(this).getApiService().getComments(AppUtils.getAuthToken(this), obj)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                    // A successful load resets the checkbox to checked, and its
                                    // listener sets isPublic back to true, so each new comment
                                    // starts as public.
                                    isPublicCheckBox.setChecked(true);
                                    JsonArray array = new JsonArray();
                                    // A JSON null Comments value leaves the empty array, which
                                    // shows the no-record layout below.
                                    if (!response.body().get("Comments").isJsonNull()) {
                                        array = response.body().getAsJsonArray("Comments");
                                    }

                                    if (array.size() > 0) {
                                        // A fresh list is used for each load, so items from
                                        // earlier loads do not accumulate.
                                        comments = new ArrayList<>();
                                        GsonBuilder gsonBuilder = new GsonBuilder();
                                        // The lenient parser plus BooleanTypeAdapter is used for
                                        // boolean fields when mapping each comment into
                                        // CommentModel.
                                        gsonBuilder.setLenient();
                                        gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                        Gson gson = gsonBuilder.create();
                                        for (int i = 0; i < array.size(); i++) {
                                            JsonObject obj = array.get(i).getAsJsonObject();
                                            CommentModel post = gson.fromJson(obj, CommentModel.class);
                                            // Whitespace runs in the raw date are collapsed to
                                            // single spaces first. For example, "Jan 05 2020
                                            // 10:30AM" becomes "Jan 05 2020 10:30AM", which
                                            // matches the spacing of the "MMM dd yyyy hh:mma"
                                            // pattern.
                                            post.setDate(DateUtils.convert("MMM dd yyyy hh:mma",
                                                    post.getDate().replaceAll("\\s+", " "), "MMM dd, yyyy  hh:mmaa"));

                                            // The comment's Reply array is kept on the model as
                                            // its JSON text. The adapter later hands reply objects
                                            // back through onReplyClick as subComment.
                                            post.setReply(obj.get("Reply").getAsJsonArray().toString());
                                            comments.add(post);
                                        }
                                        // The adapter's items are cleared and replaced only when
                                        // the response has comments. With an empty response the
                                        // old items remain but the RecyclerView is hidden.
                                        commentAdapter.clearItems();
                                        commentAdapter.addItems(comments);
                                        commentAdapter.notifyDataSetChanged();
                                        mLayoutNoRecord.setVisibility(View.GONE);
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                    } else {
                                        mLayoutNoRecord.setVisibility(View.VISIBLE);
                                        mRecyclerView.setVisibility(View.GONE);
                                    }

                                    // Both the dialog and the swipe spinner are stopped in every
                                    // outcome, since the load may follow a send or delete or a
                                    // pull gesture.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss(CommentActivity.this);
                                    }
                                    mSwipeLayout.setRefreshing(false);
                                } else {
                                    // This branch checks isShowing and uses the no-argument
                                    // dismiss, unlike the other branches, which call dismiss with
                                    // the activity.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    mSwipeLayout.setRefreshing(false);
                                    Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss(CommentActivity.this);
                                }
                                mSwipeLayout.setRefreshing(false);
                                // This is reached for a successful HTTP status with no body. The
                                // HTTP reason phrase is shown.
                                Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss(CommentActivity.this);
                            }
                            mSwipeLayout.setRefreshing(false);
                            Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (progressDialog != null) {
                            progressDialog.dismiss(CommentActivity.this);
                        }
                        mSwipeLayout.setRefreshing(false);
                        // onFailure covers transport errors such as timeouts or no route, as
                        // opposed to HTTP error codes.
                        Toast.makeText(CommentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * This is an empty hook called by refreshComments just before reloading, so a subclass can
     * react to the start of a pull.
     */
    protected void onRefreshStarted(SwipeRefreshLayout swipeRefreshLayout) {
    }

    protected int getSwipeTriggerDistance() {
        // Passed to setDistanceToTriggerSync in onCreate, and a subclass can override it.
        return 0;
    }

    protected void refreshComments() {
        // The hook runs before the request so any work it does happens before the spinner is
        // stopped by loadComments.
        onRefreshStarted(mSwipeLayout);
        loadComments();
    }


    /**
     * Create RecyclerView
     */
    public void setupRecyclerView() {
        // Fixed size means content changes do not trigger a re-measure of the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        // The listener handles two kinds of taps. Top-level comment taps can only delete, while
        // reply-area taps can delete a reply, edit, or open a reply screen.
        commentAdapter = new CommentAdapter(this, new CommentAdapter.CommentActionListener() {


            @Override
            public void onCommentClick(final View view, final CommentModel comment, final int position) {
                // Only the delete view is handled. Any other view id passed to onCommentClick is
                // ignored.
                if (view.getId() == R.id.textDeleteComment) {
                    new AlertDialog.Builder(CommentActivity.this)
                            .setTitle("Confirm")
                            .setMessage("Do you want to delete comment ?")
                            .setNegativeButton("No", null)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Connectivity is checked when Yes is tapped, not when the
                                    // dialog opens, because it may change while the dialog is
                                    // open.
                                    if (NetworkUtils.isOnline(CommentActivity.this)) {
                                        deleteComment(comment.getId());
                                    } else {
                                        Toast.makeText(CommentActivity.this, "No network connection.Please try again.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).create().show();
                }
            }

            @Override
            public void onReplyClick(final View view, final CommentModel comment, final int position,
                          View viewHw, String image, String title, final JsonObject subComment) {
                // intent stays null for the delete case and the default case, so the check at the
                // end starts an activity only for the three edit and reply cases.
                Intent intent = null;
                switch (view.getId()) {
                    case R.id.textDeleteCommentRep:
                        new AlertDialog.Builder(CommentActivity.this)
                                .setTitle("Confirm")
                                .setMessage("Do you want to delete comment ?")
                                .setNegativeButton("No", null)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (NetworkUtils.isOnline(CommentActivity.this)) {
                                            // The reply is identified by its SubId field in the
                                            // sub-comment JSON passed from the adapter.
                                            deleteSubComment(subComment.get("SubId").getAsString());
                                        } else {
                                            Toast.makeText(CommentActivity.this, getString(R.string.no_network),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).create().show();
                        break;

                    // This opens ReplyCommentActivity for the top-level comment with comment_from
                    // false. Unlike textReplyComment, it passes no is_admin or TEACHER_ID extras.
                    case R.id.textUpdateComment:
                        intent = new Intent(CommentActivity.this, ReplyCommentActivity.class);
                        intent.putExtra("taltalix.intent.extra.comment_from", false);
                        intent.putExtra("taltalix.intent.extra.name", comment.getUser().getName());
                        intent.putExtra("taltalix.intent.extra.comment_name", comment.getComment());
                        intent.putExtra(AppUtils.EXTRA_PHOTO, comment.getUser().getPhotoUrl(CommentActivity.this));
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", commentOn);
                        intent.putExtra("taltalix.intent.extra.dbcon", dbCon);
                        intent.putExtra("taltalix.intent.extra.ID", comment.getId());
                        break;
                    case R.id.textEditCommentRep:
                        // Each value defaults to "" so a JSON null in the reply data still
                        // produces a usable intent.
                        String photoPath = "", name = "", subId = "";

                        // subId is read only inside this block, so a reply whose SubUserDetails is
                        // null is passed with an empty ID extra.
                        if (!subComment.get("SubUserDetails").isJsonNull()) {
                            JsonObject subUserDetails = subComment.get("SubUserDetails").getAsJsonObject();

                            if (!subUserDetails.get("PhotoPath").isJsonNull()) {
                                photoPath = subUserDetails.get("PhotoPath").getAsString();
                            }
                            if (!subUserDetails.get("Name").isJsonNull()) {
                                name = subUserDetails.get("Name").getAsString();
                            }

                            if (!subComment.get("SubId").isJsonNull()) {
                                subId = subComment.get("SubId").getAsString();
                            }
                        }

                        intent = new Intent(CommentActivity.this, ReplyCommentActivity.class);
                        intent.putExtra("taltalix.intent.extra.name", name);
                        // SubCommentText is read without a null check, unlike the fields above.
                        intent.putExtra("taltalix.intent.extra.comment_name",
                                subComment.get("SubCommentText").getAsString());
                        intent.putExtra(AppUtils.EXTRA_PHOTO, photoPath);
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", commentOn);
                        intent.putExtra("taltalix.intent.extra.ID", subId);
                        // is_subcomment true, together with the SubId in ID, identifies the target
                        // as a reply rather than a top-level comment.
                        intent.putExtra("taltalix.intent.extra.is_subcomment", true);
                        intent.putExtra("taltalix.intent.extra.is_admin", isAdmin);
                        intent.putExtra("taltalix.intent.extra.TEACHER_ID", teacherId);
                        break;

                    // This opens ReplyCommentActivity with comment_from true. The admin flag and
                    // teacherId are passed so a reply can be posted under the same identity rules
                    // as sendComment.
                    case R.id.textReplyComment:
                        intent = new Intent(CommentActivity.this, ReplyCommentActivity.class);
                        intent.putExtra("taltalix.intent.extra.comment_from", true);
                        intent.putExtra("taltalix.intent.extra.name", comment.getUser().getName());
                        intent.putExtra("taltalix.intent.extra.comment_name", comment.getComment());
                        intent.putExtra(AppUtils.EXTRA_PHOTO, comment.getUser().getPhotoUrl(CommentActivity.this));
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", commentOn);
                        intent.putExtra("taltalix.intent.extra.dbcon", dbCon);
                        intent.putExtra("taltalix.intent.extra.ID", comment.getId());
                        intent.putExtra("taltalix.intent.extra.is_admin", isAdmin);
                        intent.putExtra("taltalix.intent.extra.TEACHER_ID", teacherId);
                        break;
                    default:
                        intent = null;
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        // stackFromEnd lays out items from the bottom of the view, so a short list sits at the
        // bottom and the last item is visible first.
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // This adds the still-empty comments list. Real data arrives through clearItems and
        // addItems in loadComments.
        commentAdapter.addItems(comments);
        mRecyclerView.setAdapter(commentAdapter);
        // The scroll listener has an empty body and does nothing on scroll.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }
}
