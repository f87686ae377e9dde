package com.taltalix.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.taltalix.R;
import com.taltalix.adapter.AllTeacherAdapter;
import com.taltalix.adapter.BooleanTypeAdapter;
import com.taltalix.api.ApiClient;
import com.taltalix.model.Teacher;
import com.taltalix.ui.TeacherAcademicReportActivity;
import com.taltalix.ui.TeacherProfileActivity;
import com.taltalix.ui.TimeTableActivity;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.LoadingDialog;
import com.taltalix.utils.PermissionUtils;

import common.network.NetworkUtils;
import common.ui.fragment.BaseFragment;

import e.f.c.f_2;
import e.f.c.g_2;
import e.f.c.i_2;
import e.f.c.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import m.b_2;
import m.r;

/**
 * Lists either teachers or staff, chosen by the TYPE argument, and filters the loaded list in
 * memory as the search text changes.
 */
public class TeacherListFragment extends BaseFragment {


  private LoadingDialog progressDialog;
  private AllTeacherAdapter adapter;
  /**
   * Starts as "" so the equalsIgnoreCase check in loadTeachers works when no arguments are set;
   * any value other than "Teachers" loads staff.
   */
  private String userType = "";
  /**
   * Kept from the last click so the permission result can still email the same teacher after the
   * request round trip.
   */
  private Teacher selectedTeacher;
  /**
   * The full sorted list from the last successful load; searches read from it while the adapter
   * shows only the matching subset. It stays null until the first successful response.
   */
  private ArrayList<Teacher> teachers;

  @BindView(android.R.id.empty)
  TextView mTxtEmpty;
  @BindView(R.id.recyclerPreviousWork)
  RecyclerView mRecyclerView;

  @BindView(R.id.headerbar)
  LinearLayout layoutHeader;

  @BindView(R.id.edtSearch)
  EditText edtSearch;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }


  @SuppressLint("NewApi")
  private void requestEmailPermission() {
    // Request code 4 must match the check in onRequestPermissionsResult, or the email is never
    // sent after the permission is granted.
    requestPermissions(PermissionUtils.EMAIL_PERMISSION, 4);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_list, container, false);
    ButterKnife.bind(this, view);
    if (D() != null) {
      userType = D().getString("taltalix.intent.extra.TYPE");
    }

    edtSearch.setVisibility(View.VISIBLE);
    layoutHeader.setVisibility(View.GONE);
    AppUtils.setSearchIcon(edtSearch, R.drawable.ic_search_black_24dp, w());

    mRecyclerView.setHasFixedSize(true);
    adapter = new AllTeacherAdapter(new AllTeacherAdapter.OnItemClickListener() {


      @Override
      public void onItemClick(View view, Teacher item, int position) {
        selectedTeacher = item;
        switch (view.getId()) {
          case R.id.imgReport:
            Intent i = new Intent(w(), TeacherAcademicReportActivity.class);
            // Report and timetable pass the id as an int, so a non-numeric id throws here. The
            // profile screen gets it as a String instead.
            i.putExtra("taltalix.intent.extra.TEACHER_ID", Integer.parseInt(item.getId()));
            i.putExtra("taltalix.intent.extra.name", item.getName());
            startActivity(i);

            break;

          // A tap on this view starts an email to the teacher, and asks for the permission first
          // if it is missing.
          case R.id.txt_phone_number:
            if (PermissionUtils.hasPermissions(w(), PermissionUtils.EMAIL_PERMISSION)) {
              AppUtils.sendEmail(w(), selectedTeacher.getEmail());
            } else if (PermissionUtils.shouldShowRationale(w(), PermissionUtils.EMAIL_PERMISSION)) {
              Snackbar snackbar = Snackbar.make(mRecyclerView, R.string.permission_email_rationale, Snackbar.LENGTH_INDEFINITE);
              snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  requestEmailPermission();
                }
              });
              snackbar.Q();
            } else {
              requestEmailPermission();
            }
            break;

          case R.id.imgTimetable:
            Intent intent = new Intent(w(), TimeTableActivity.class);
            intent.putExtra("taltalix.intent.extra.TEACHER_ID", Integer.parseInt(item.getId()));
            intent.putExtra("taltalix.intent.extra.name", item.getName());
            startActivity(intent);
            break;

          default:
            // Code 200 is matched in onActivityResult, which reloads the list when the profile
            // returns RESULT_OK.
            startActivityForResult(new Intent(w(), TeacherProfileActivity.class).putExtra("taltalix.intent.extra.TEACHER_ID", item.getId()), 200);
            break;
        }
      }

    });
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(w(), RecyclerView.VERTICAL, false);
    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.setAdapter(adapter);
    progressDialog = new LoadingDialog(w(), "Please wait...");
    loadTeachers();

    edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          ArrayList<Teacher> filteredChild = new ArrayList<>();
          // If nothing has loaded yet, the search action leaves the adapter and the empty text
          // unchanged, but still reports the action as handled.
          if (teachers != null && teachers.size() > 0) {

            for (int i = 0; i < teachers.size(); i++) {
              // This is a case-insensitive substring match, so "an" matches both "Anita" and
              // "Susan".
              if (teachers.get(i).getName().toLowerCase().contains(edtSearch.getText().toString().toLowerCase())) {
                filteredChild.add(teachers.get(i));
              }
            }
            adapter.clear();
            if (filteredChild.size() > 0) {
              adapter.addItems(filteredChild);
              mTxtEmpty.setVisibility(View.GONE);
            } else {
              mTxtEmpty.setVisibility(View.VISIBLE);
            }
          }
          handled = true;
        }
        return handled;
      }
    });

    edtSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Any non-empty text refilters from the full list. Clearing the field restores every
        // teacher, in the sorted order from loading.
        if (s.length() > 0) {
          ArrayList<Teacher> filteredChild = new ArrayList<>();
          if (teachers != null && teachers.size() > 0) {

            for (int i = 0; i < teachers.size(); i++) {
              if (teachers.get(i).getName().toLowerCase().contains(s.toString().toLowerCase())) {
                filteredChild.add(teachers.get(i));
              }
            }
            adapter.clear();
            if (filteredChild.size() > 0) {
              adapter.addItems(filteredChild);
              mTxtEmpty.setVisibility(View.GONE);
            } else {
              mTxtEmpty.setVisibility(View.VISIBLE);
            }
          }
        } else {
          adapter.clear();
          if (teachers != null && teachers.size() > 0) {
            adapter.addItems(teachers);
            mTxtEmpty.setVisibility(View.GONE);
          } else {
            mTxtEmpty.setVisibility(View.VISIBLE);
          }
        }


      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    return view;
  }


  @Override
  public void D0() {
    if (progressDialog != null)
      progressDialog.dismissDialog(w());
    super.D0();
  }

  @Override
  public void E0() {
    super.E0();
  }

  protected void loadTeachers() {
    boolean isTeacher;
    // With no network the method returns before clearing, so the list already shown stays on
    // screen.
    if (!NetworkUtils.isNetworkAvailable(w())) {
      Toast.makeText(w(), a0(R.string.no_network), Toast.LENGTH_SHORT).show();
      return;
    } else {
      // The adapter is cleared before the request, so a failed reload leaves the list empty. The
      // teachers field is still kept for searching.
      adapter.clear();
      progressDialog.show();
    }
    try {
      o requestBody = new o();
      requestBody.x("DbCon", AppPreferences.getDbConnection(w()));
      b_2<o> call;
      // The match ignores case, so "teachers" also loads teachers. An empty or missing type loads
      // staff.
      if (userType.equalsIgnoreCase("Teachers")) {
        isTeacher = true;
        call = ApiClient.getInstance(w()).getApiService().getTeachers(AppUtils.getSchoolIdentifier(w()), requestBody);
      } else {
        isTeacher = false;
        call = ApiClient.getInstance(w()).getApiService().getStaff(AppUtils.getSchoolIdentifier(w()), requestBody);
      }


      call.K0(new m.d_2<o>() {
        @Override
        public void a(b_2<o> call, r<o> response) {

          if (response.d() && response.a() != null) {
            if (response.a().D("Status").m().equalsIgnoreCase("Success")) {
              if (!response.a().D("Teachers").o()) {
                i_2 teacherArray = response.a().E("Teachers");

                g_2 builder = new g_2();
                builder.c();
                builder.d(boolean.class, new BooleanTypeAdapter());
                f_2 gson = builder.b();

                // The list is replaced only on a successful response, so earlier data survives an
                // error or a failure.
                teachers = new ArrayList<>();

                if (teacherArray.size() > 0) {
                  for (int i = 0; i < teacherArray.size(); i++) {
                    final Teacher teacher = gson.f(teacherArray.v(i).k(), Teacher.class);
                    // records which of the two lists the entry was loaded from
                    teacher.setTeacher(isTeacher);
                    teachers.add(teacher);
                  }

                  // The sort ignores case, so "adam", "Bob" and "carl" keep that order instead of
                  // "Bob" coming first.
                  Collections.sort(teachers, new Comparator<Teacher>() {
                    @Override
                    public int compare(Teacher o1, Teacher o2) {
                      return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                    }
                  });
                  adapter.addItems(teachers);
                  adapter.i();

                } else {
                  // An empty array shows the empty text, and teachers becomes an empty list rather
                  // than null.
                  mTxtEmpty.setVisibility(View.VISIBLE);
                }

              }
            } else {
              Toast.makeText(w(), response.a().D("Message").m(), Toast.LENGTH_SHORT).show();
            }
          } else {
            Toast.makeText(w(), response.e(), Toast.LENGTH_SHORT).show();
          }
          // The dialog is dismissed on every response path, including a failed status and an HTTP
          // error.
          if (progressDialog != null)
            progressDialog.dismissDialog(w());

        }

        @Override
        public void b(b_2<o> call, Throwable t) {
          // A transport failure leaves the adapter cleared and teachers as it was before.
          Toast.makeText(w(), a0(R.string.not_responding), Toast.LENGTH_SHORT).show();
          if (progressDialog != null)
            progressDialog.dismissDialog(w());
        }
      });

    } catch (Exception e) {

      e.printStackTrace();

    }

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only code 4 is handled here. Other codes are passed to the superclass.
    if (requestCode == 4) {
      Snackbar snackbar;
      if (PermissionUtils.verifyPermissions(grantResults)) {
        snackbar = Snackbar.make(mRecyclerView, "Permission granted.", Snackbar.LENGTH_SHORT);
        snackbar.e0(new Snackbar.Callback() {
          @Override
          public void onShown(Snackbar transientBottomBar) {
            super.onShown(transientBottomBar);
            // The email opens once the confirmation appears, using the teacher chosen before the
            // permission prompt.
            AppUtils.sendEmail(w(), selectedTeacher.getEmail());

          }
        });
      } else {
        snackbar = Snackbar.make(mRecyclerView, "Permissions not granted. ", Snackbar.LENGTH_LONG);
        snackbar.e0(new Snackbar.Callback() {
          @Override
          public void onDismissed(Snackbar transientBottomBar, int event) {
            super.onDismissed(transientBottomBar, event);

          }
        });


      }
      snackbar.Q();
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled or unchanged profile result skips the reload, so the current filter and list are
    // kept.
    if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
      loadTeachers();
    }
  }
}
