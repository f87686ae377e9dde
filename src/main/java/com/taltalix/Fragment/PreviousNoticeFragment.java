package com.taltalix.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.taltalix.R;
import com.taltalix.adapter.BooleanTypeAdapter;
import com.taltalix.adapter.PreviousNoticeAdapter;
import com.taltalix.api.ApiClient;
import com.taltalix.model.ListItem;
import com.taltalix.model.Notice;
import com.taltalix.ui.FragmentHolderActivity;
import com.taltalix.ui.ViewDetailsActivity;
import com.taltalix.ui.widget.AddOptionsDialog;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.DateUtils;
import com.taltalix.utils.EndlessScrollListener;
import com.taltalix.utils.LoadingDialog;

import e.f.c.g_2;
import e.f.c.i_2;
import e.f.c.o;

import java.util.ArrayList;

import m.b_2;
import m.r;

public class PreviousNoticeFragment extends d.b.a.d_2 {

    @BindView
    TextView mTxtEmpty;
    @BindView
    RecyclerView mRecyclerView;
    @BindView
    ImageView mImgHW;
    @BindView
    RelativeLayout mLayoutNoRecord;

    private int classId, teacherClassId;
    private PreviousNoticeAdapter adapter;
    private String date, selectedDate;
    private Context context;
    private String parentId, teacherId;
    private boolean isLoadAllowed = true, isAdmin, isFromActivity = false;
    private int chunkStart = -1;
    private boolean canLoadMore = true;
    private LoadingDialog progressDialog;
    private String userTeacherId, className;

    private boolean isShortText(String text) {
        return text.length() <= 18;
    }

    /**
     * Fetches one page of all notices; used when user type 1 has no selected teacher. ChunkStart
     * -1 asks for the first page, and later values are the id of the last notice already shown, so
     * the server continues after it.
     */
    private void loadNotices() {
        o model = new o();
        model.x("DbCon", AppPreferences.getDbCon(context));
        model.x("UserId", AppPreferences.getUserId(context));
        // Pages are requested 20 at a time, but the stop-paging check below uses 10, so a first
        // page of 10 to 19 items still allows one more request.
        model.w("ChunkSize", 20);
        model.w("ChunkStart", chunkStart);
        ApiClient.getInstance(context).getApiService().getNotices(AppUtils.getAuthToken(w()), model).K0(new m.d_2<o>() {
            @Override
            public void a(b_2<o> call, r<o> response) {
                String status;
                if (response.d() && response.a() != null) {
                    status = response.a().D("Status").m();
                    if (status.equalsIgnoreCase("Success")) {
                        // When this check fails nothing is added and canLoadMore keeps the value
                        // set before the request, so paging stays as it was.
                        if (!response.a().D("ShowNotices").o()) {
                            try {
                                i_2 jsonArray = response.a().E("ShowNotices");
                                g_2 gsonBuilder = new g_2();
                                gsonBuilder.c();
                                // Registers BooleanTypeAdapter for primitive boolean fields of
                                // Notice, such as the enable-comment flag.
                                gsonBuilder.d(boolean.class, new BooleanTypeAdapter());
                                e.f.c.f_2 gson = gsonBuilder.b();
                                ArrayList<Notice> noticesList = new ArrayList<>();

                                if (jsonArray.size() > 0) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        Notice noticeModel = gson.f(jsonArray.v(i).k(), Notice.class);
                                        noticesList.add(noticeModel);
                                        // Only the first page can stop paging by being short, for
                                        // example 7 items when chunkStart is -1. Any later
                                        // non-empty page turns paging back on, and an empty page
                                        // turns it off below.
                                        if (chunkStart == -1 && jsonArray.size() < 10)
                                            canLoadMore = false;
                                        else
                                            canLoadMore = true;

                                        // The last item's id becomes the cursor for the next page.
                                        // If the page lists ids 57 down to 38, the next request
                                        // sends ChunkStart 38.
                                        if (i == jsonArray.size() - 1) {
                                            chunkStart = noticeModel.getId();
                                        }
                                    }
                                    // New items are appended, so a caller that wants a fresh list
                                    // must reset chunkStart to -1 and clear the adapter first, as
                                    // the result handler does.
                                    adapter.addItems(noticesList);
                                    adapter.i();
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    mLayoutNoRecord.setVisibility(View.GONE);
                                } else {
                                    canLoadMore = false;
                                    if (chunkStart == -1) {
                                        mLayoutNoRecord.setVisibility(View.VISIBLE);
                                        mRecyclerView.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        String message = response.a().D("Message").m();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.e(), Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed on every response path, including error statuses and
                // parse failures.
                if (progressDialog != null)
                    progressDialog.dismissDialog(context);
            }

            @Override
            public void b(b_2<o> call, Throwable t) {
                Toast.makeText(PreviousNoticeFragment.this.context, a0(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismissDialog(context);
            }
        });
    }

    /**
     * Same paging rules as loadNotices, filtered to one user id and the current TeacherClassId.
     */
    private void loadNoticesByUser(int Id) {
        o object = new o();
        object.x("DbCon", AppPreferences.getDbCon(context));
        object.w("TeacherClassId", teacherClassId);
        object.w("UserId", Id);
        object.w("ChunkSize", 20);
        object.w("ChunkStart", chunkStart);
        ApiClient.getInstance(context).getApiService().getNoticesByUser(AppUtils.getAuthToken(w()), object).K0(new m.d_2<o>() {
            @Override
            public void a(b_2<o> call, r<o> response) {
                String status;
                if (response.d() && response.a() != null) {
                    status = response.a().D("Status").m();
                    if (status.equalsIgnoreCase("Success")) {
                        if (!response.a().D("ShowNotices").o()) {
                            i_2 jsonArray = response.a().E("ShowNotices");
                            g_2 gsonBuilder = new g_2();
                            gsonBuilder.c();
                            gsonBuilder.d(boolean.class, new BooleanTypeAdapter());
                            e.f.c.f_2 gson = gsonBuilder.b();
                            ArrayList<Notice> noticesList = new ArrayList<>();

                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    Notice noticeModel = gson.f(jsonArray.v(i).k(), Notice.class);
                                    noticesList.add(noticeModel);
                                    if (chunkStart == -1 && jsonArray.size() < 10)
                                        canLoadMore = false;
                                    else
                                        canLoadMore = true;

                                    if (i == jsonArray.size() - 1) {
                                        chunkStart = noticeModel.getId();
                                    }
                                }
                                if (chunkStart == -1)
                                    adapter.clearItems();
                                adapter.addItems(noticesList);
                                adapter.i();
                                mLayoutNoRecord.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                canLoadMore = false;
                                if (chunkStart == -1) {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, response.a().D("Message").m(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.e(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismissDialog(context);
            }

            @Override
            public void b(b_2<o> call, Throwable t) {
                Toast.makeText(PreviousNoticeFragment.this.context, a0(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismissDialog(context);
            }
        });
    }

    /**
     * Loads notices for a parent id, sent with user type 2 and the stored entity values. Unlike
     * the other loaders it checks the network and shows the dialog itself, so callers only pass
     * the id.
     */
    private void loadNoticesById(final String parentId) {
        if (d.c.a.a(context)) {
            progressDialog.show();
            o model = new o();
            model.x("DbCon", AppPreferences.getDbCon(context));
            model.x("Id", parentId);
            model.w("UserTypeId", 2);
            model.w("ChunkSize", 20);
            model.w("ChunkStart", chunkStart);
            model.x("Entity", AppPreferences.getEntity(context));
            model.x("EntityId", AppPreferences.getEntityId(context));

            ApiClient.getInstance(context).getApiService().getNoticesById(AppUtils.getAuthToken(w()), model).K0(new m.d_2<o>() {
                @Override
                public void a(b_2<o> call, r<o> response) {
                    String status;
                    if (response.d() && response.a() != null) {
                        status = response.a().D("Status").m();
                        if (status.equalsIgnoreCase("Success")) {
                            if (!response.a().D("ShowNotices").o()) {
                                i_2 jsonArray = response.a().E("ShowNotices");
                                g_2 gsonBuilder = new g_2();
                                gsonBuilder.c();
                                gsonBuilder.d(boolean.class, new BooleanTypeAdapter());
                                e.f.c.f_2 gson = gsonBuilder.b();
                                ArrayList<Notice> noticesList = new ArrayList<>();

                                if (jsonArray.size() > 0) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        Notice noticeModel = gson.f(jsonArray.v(i).k(), Notice.class);
                                        noticesList.add(noticeModel);
                                        if (chunkStart == -1 && jsonArray.size() < 10)
                                            canLoadMore = false;
                                        else
                                            canLoadMore = true;

                                        if (i == jsonArray.size() - 1) {
                                            chunkStart = noticeModel.getId();
                                        }
                                    }
                                    adapter.addItems(noticesList);
                                    adapter.i();
                                    mLayoutNoRecord.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    canLoadMore = false;
                                    if (chunkStart == -1) {
                                        mLayoutNoRecord.setVisibility(View.VISIBLE);
                                        mRecyclerView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else {
                            String message = response.a().D("Message").m();
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, response.e(), Toast.LENGTH_SHORT).show();
                    }
                    if (progressDialog != null)
                        progressDialog.dismissDialog(context);
                }

                @Override
                public void b(b_2<o> call, Throwable t) {
                    Toast.makeText(PreviousNoticeFragment.this.context, a0(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null)
                        progressDialog.dismissDialog(context);
                }
            });

        } else {
            Toast.makeText(context, a0(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        adapter = new PreviousNoticeAdapter(context, new PreviousNoticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Notice item, int position) {
                final Bundle bundle = new Bundle();
                bundle.putString("taltalix.intent.extra.TYPE", "NOTICE");
                bundle.putString(AppUtils.TITLE, item.getTitle());

                // Quotes are stripped and runs of spaces collapsed before parsing. Only values up
                // to 18 characters are parsed as MM/dd/yyyy, for example "03/15/2024" becomes "Mar
                // 15, 2024". Longer values leave the DATE extra out.
                if (isShortText(item.getDate().replaceAll(" +", " ")) && !TextUtils.isEmpty(item.getDate())) {
                    date = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MM/dd/yyyy", item.getDate().replace("\"", "")).n());
                    bundle.putString("taltalix.intent.extra.DATE", date);
                }

                // Same rule as the date above. A value that is too long is not parsed, and the
                // field keeps whatever it held before.
                if (isShortText(item.getSelectedDate().replaceAll(" +", " "))) {
                    selectedDate = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MM/dd/yyyy", item.getSelectedDate().replace("\"", "")).n());
                }
                bundle.putString("taltalix.intent.extra.SELECTED_DATE", selectedDate);
                bundle.putString("taltalix.intent.extra.DESCRIPTION", item.getDescription());
                bundle.putString("taltalix.intent.extra.CALL_FROM", PreviousNoticeFragment.class.getSimpleName());
                bundle.putParcelableArrayList("taltalix.intent.extra.IMAGES", item.getImages());
                bundle.putString("extra_entity_for", item.getEntityFor());
                bundle.putBoolean("taltalix.intent.extra.enable_comment", item.isEnableComment());
                bundle.putBoolean("taltalix.intent.extra.is_solution", false);
                bundle.putBoolean("taltalix.intent.extra.is_admin", isAdmin);
                bundle.putParcelableArrayList(AppUtils.SUBJECT_FILE, item.getSubjectFiles());
                bundle.putString("extra_entity_for", item.getEntityFor());
                bundle.putString("taltalix.intent.extra.TEACHER_ID", teacherId);
                bundle.putBoolean("taltalix.intent.extra.is_delete", true);
                bundle.putInt("taltalix.intent.extra.WORK_ID", item.getId());
                // The details screen receives approval status true only for user type 1.
                if(AppPreferences.getUserType(context) == 1)
                    bundle.putBoolean("taltalix.intent.extra.APPROVAL_STATUS", true);
                else
                    bundle.putBoolean("taltalix.intent.extra.APPROVAL_STATUS", false);

                final Intent intent = new Intent(context, ViewDetailsActivity.class).putExtras(bundle);
                // Request code 102 makes onActivityResult reload the list from the first page when
                // the details screen returns RESULT_OK.
                PreviousNoticeFragment.this.P1(intent, 102);
            }
        });

        final LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);
        // The drawable is mutated before tinting so the colour filter does not change other users
        // of the same notice resource.
        final Drawable drawable = c.g.e.a.f(context, R.drawable.notice).getConstantState().newDrawable().mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#97afc3"), PorterDuff.Mode.MULTIPLY));
        mImgHW.setBackground(drawable);
        mTxtEmpty.setText("Notice not found.");
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(final int page, final int totalItemsCount) {
                // canLoadMore is cleared before any request so repeated scroll events cannot start
                // the same page twice. The response sets it again from the page size.
                if (canLoadMore) {
                    canLoadMore = false;
                    if (!TextUtils.isEmpty(parentId))
                        loadNoticesById(parentId);
                    else if (isLoadAllowed) {
                        if (d.c.a.a(context)) {
                            progressDialog.show();
                            // User type 1 loads by the selected teacher, falling back to all notices
                            final String id;
                            if (AppPreferences.getUserType(context) == 1) {
                                if (userTeacherId == null) {
                                    loadNotices();
                                    return;
                                }
                                id = userTeacherId;
                            } else
                                id = AppPreferences.getUserId(context);
                            // The id must be a numeric string, or parseInt throws.
                            loadNoticesByUser(Integer.parseInt(id));
                        } else {
                            // Paging is turned back on when the network is down, so a later scroll
                            // can retry.
                            canLoadMore = true;
                            Toast.makeText(context, a0(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public View A0(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_list, container, false);
        // The view is bound before setupRecyclerView, which uses the bound views. The loading
        // dialog is created before any load calls show() on it.
        S1(view);
        setupRecyclerView();
        progressDialog = new LoadingDialog(context, "Please wait...");
        if (D() != null) {
            classId = D().getInt("taltalix.intent.extra.CLASS_ID");
            className = D().getString("taltalix.intent.extra.CLASS_NAME");
            // Optional extras are read only when present, so earlier values survive when a key is
            // missing.
            if (D().containsKey("taltalix.intent.extra.PARENT_ID")) {
                parentId = D().getString("taltalix.intent.extra.PARENT_ID");
            }
            if (D().containsKey("taltalix.intent.extra.TEACHER_ID")) {
                teacherId = D().getString("taltalix.intent.extra.TEACHER_ID");
            }
            if (D().containsKey("taltalix.intent.extra.USer_TEACHER_ID")) {
                userTeacherId = D().getString("taltalix.intent.extra.USer_TEACHER_ID");
            }
            if (D().containsKey("taltalix.intent.extra.is_admin")) {
                isAdmin = D().getBoolean("taltalix.intent.extra.is_admin");
            }
            if (D().containsKey("extra_activity_from"))
                isFromActivity = D().getBoolean("extra_activity_from");

            teacherClassId = D().getInt("taltalix.intent.extra.TEACHER_CLASS_ID");
        }

        // A parent id takes priority over the teacher and user paths. The initial load uses
        // chunkStart -1, so it requests the first page.
        if (!TextUtils.isEmpty(parentId))
            loadNoticesById(parentId);
        else if (isLoadAllowed) {
            if (d.c.a.a(context)) {
                progressDialog.show();
                final String id;
                if (AppPreferences.getUserType(context) == 1) {
                    if (userTeacherId == null) {
                        loadNotices();
                        // loadNotices handles the whole load, so the view is returned here without
                        // the user-id path.
                        return view;
                    }
                    id = userTeacherId;
                } else
                    id = AppPreferences.getUserId(context);
                loadNoticesByUser(Integer.parseInt(id));
            } else {
                Toast.makeText(context, a0(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    @Override
    public void D0() {
        super.D0();
        // Dismisses the loading dialog if it is still showing when this is called.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void E0() {
        super.E0();
        // context is cleared here and set again in t0.
        context = null;
    }

    @Override
    public boolean K0(MenuItem item) {
        switch (item.getItemId()) {
            // Item 1 is the info icon added in z0. It opens an options dialog with a single "Save
            // to Calender" entry.
            case 1:
                final androidx.fragment.app.i_2 manager = ((androidx.appcompat.app.c_2) context).I();
                final ArrayList<ListItem> listItems = new ArrayList<>();
                listItems.add(new ListItem(R.drawable.add_event, "Save to Calender",""));
                new AddOptionsDialog(context, listItems).c2(manager, "");
                break;

            //Add Notice
            case 2:
                final Bundle bundle = new Bundle();
                bundle.putInt("taltalix.intent.extra.CLASS_ID", classId);
                bundle.putBoolean("taltalix.intent.extra.DATE", true);
                // The new notice screen receives isFromActivity under the is_admin key, not
                // isAdmin.
                bundle.putBoolean("taltalix.intent.extra.is_admin", isFromActivity);
                bundle.putString("taltalix.intent.extra.frag_tag", NewNoticeFragment.TAG);
                bundle.putString("taltalix.intent.extra.CLASS_NAME", className);
                bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", teacherClassId);
                bundle.putString("taltalix.intent.extra.TEACHER_ID", teacherId);
                final Intent intent = new Intent(context, FragmentHolderActivity.class).putExtras(bundle);
                P1(intent, 101);
                return true;
        }

        return super.K0(item);
    }

    @Override
    public void r0(int requestCode, int resultCode, Intent data) {
        try {
            super.r0(requestCode, resultCode, data);
            if (requestCode == 101) {
                // A result from the new notice screen causes a reload only when its extras contain
                // AppUtils.MESSAGE.
                if (!(data.getExtras()).containsKey(AppUtils.MESSAGE))
                    return;
                if (!TextUtils.isEmpty(parentId)) {
                    // Resetting the cursor and clearing the adapter before reloading makes the
                    // list restart from the first page rather than append after the old last id.
                    chunkStart = -1;
                    adapter.clearItems();
                    loadNoticesById(parentId);
                } else if (isLoadAllowed) {
                    if (d.c.a.a(context)) {
                        progressDialog.show();
                        String parentId;
                        if (AppPreferences.getUserType(context) == 1) {
                            if (userTeacherId == null) {
                                chunkStart = -1;
                                adapter.clearItems();
                                loadNotices();
                                return;
                            } else {
                                parentId = userTeacherId;
                                chunkStart = -1;
                                adapter.clearItems();
                            }
                        } else {
                            parentId = AppPreferences.getUserId(context);
                            chunkStart = -1;
                            adapter.clearItems();
                        }

                        // parentId here is a local that shadows the field and holds the numeric
                        // user id to load by.
                        loadNoticesByUser(Integer.parseInt(parentId));
                    } else {
                        Toast.makeText(context, a0(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 102) {
                if (resultCode == Activity.RESULT_OK) {
                    // The list is reset before the network check, so with no network it stays
                    // empty until the next load.
                    chunkStart = -1;
                    adapter.clearItems();
                    if (d.c.a.a(context)) {
                        progressDialog.show();
                        String parentId;
                        if (AppPreferences.getUserType(context) == 1) {
                            if (userTeacherId == null) {
                                loadNotices();
                                return;
                            } else {
                                parentId = userTeacherId;
                            }
                        } else {
                            parentId = AppPreferences.getUserId(context);
                        }
                        loadNoticesByUser(Integer.parseInt(parentId));
                    } else {
                        Toast.makeText(context, a0(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void t0(Context context) {
        super.t0(context);
        this.context = context;
    }

    @Override
    public void w0(Bundle savedInstanceState) {
        super.w0(savedInstanceState);
        // Enables this fragment's own options menu items built in z0.
        D1(true);
    }

    @Override
    public void z0(Menu menu, MenuInflater inflater) {
        // The add item is shown only for admins who came from the activity. It uses id 2, matching
        // the handler in K0.
        if (isAdmin && isFromActivity) {
            final MenuItem addItem = menu.add(0, 2, 2, "").setIcon(U().getDrawable(R.drawable.plus));
            // 2 is the platform's show-as-action "always" flag.
            addItem.setShowAsAction(2);
        }
        final MenuItem infoItem = menu.add(1, 1, 1, "").setIcon(R.drawable.info);
        // 6 combines the "always" flag (2) with "with text" (4).
        infoItem.setShowAsActionFlags(6);
    }
}
