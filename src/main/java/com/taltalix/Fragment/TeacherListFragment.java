/*
 * Shows a searchable list of teachers or staff fetched from the server, and sends taps on a row to
 * report, timetable, email or profile screens. onCreateView binds the views, builds the adapter
 * and its click handler, then calls loadTeachers, whose callback fills the shared teachers list
 * sorted by name and hands it to the adapter. Both search listeners filter that same list into the
 * adapter, so they only act once a load has filled it. Returning from the profile screen with
 * RESULT_OK reloads the list. An email tap without permission goes through a request whose answer
 * is handled in onRequestPermissionsResult.
 */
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

import core.network.NetworkUtils;
import core.base.fragment.BaseFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Response;

public class TeacherListFragment extends BaseFragment {


  private LoadingDialog progressDialog;
  private AllTeacherAdapter adapter;
  /**
   * Stays empty until onCreateView reads the TYPE argument; loadTeachers compares it with
   * "Teachers" to choose which endpoint to call.
   */
  private String userType = "";
  /**
   * Set on every row tap, so the email can still go to this teacher after the permission request
   * returns.
   */
  private Teacher selectedTeacher;
  /**
   * Full, name-sorted result of the last successful load, and null before one; the search code
   * filters copies out of it and never modifies it.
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
    // Request code 4 is the one onRequestPermissionsResult checks before sending the pending
    // email.
    requestPermissions(PermissionUtils.EMAIL_PERMISSION, 4);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_list, container, false);
    ButterKnife.bind(this, view);
    // Without arguments, userType keeps its empty default, which selects the staff call in
    // loadTeachers.
    if (getArguments() != null) {
      userType = getArguments().getString("taltalix.intent.extra.TYPE");
    }

    edtSearch.setVisibility(View.VISIBLE);
    layoutHeader.setVisibility(View.GONE);
    AppUtils.setSearchIcon(edtSearch, R.drawable.ic_search_black_24dp, getActivity());

    mRecyclerView.setHasFixedSize(true);
    // The handler switches on the id of the view tapped inside the row; any id not listed below
    // opens the profile screen.
    adapter = new AllTeacherAdapter(new AllTeacherAdapter.OnItemClickListener() {


      @Override
      public void onItemClick(View view, Teacher item, int position) {
        selectedTeacher = item;
        switch (view.getId()) {
          case R.id.imgReport:
            Intent i = new Intent(getActivity(), TeacherAcademicReportActivity.class);
            // The id is held as a string on Teacher and parsed to int for the report and timetable
            // screens; the profile branch passes the string as it is.
            i.putExtra("taltalix.intent.extra.TEACHER_ID", Integer.parseInt(item.getId()));
            i.putExtra("taltalix.intent.extra.name", item.getName());
            startActivity(i);

            break;

          case R.id.txt_phone_number:
            // Sends at once if permission is held; otherwise it shows the rationale Snackbar first
            // when the platform asks for one, and requests directly when it does not.
            if (PermissionUtils.hasPermissions(getActivity(), PermissionUtils.EMAIL_PERMISSION)) {
              AppUtils.sendEmail(getActivity(), selectedTeacher.getEmail());
            } else if (PermissionUtils.shouldShowRationale(getActivity(), PermissionUtils.EMAIL_PERMISSION)) {
              Snackbar snackbar = Snackbar.make(mRecyclerView, R.string.permission_email_rationale, Snackbar.LENGTH_INDEFINITE);
              snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  requestEmailPermission();
                }
              });
              snackbar.show();
            } else {
              requestEmailPermission();
            }
            break;

          case R.id.imgTimetable:
            Intent intent = new Intent(getActivity(), TimeTableActivity.class);
            intent.putExtra("taltalix.intent.extra.TEACHER_ID", Integer.parseInt(item.getId()));
            intent.putExtra("taltalix.intent.extra.name", item.getName());
            startActivity(intent);
            break;

          default:
            // Request code 200 lets onActivityResult reload the list when the profile screen
            // returns RESULT_OK.
            startActivityForResult(new Intent(getActivity(), TeacherProfileActivity.class).putExtra("taltalix.intent.extra.TEACHER_ID", item.getId()), 200);
            break;
        }
      }

    });
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.setAdapter(adapter);
    // Created before loadTeachers, because that method shows this dialog straight away when
    // online.
    progressDialog = new LoadingDialog(getActivity(), "Please wait...");
    loadTeachers();

    edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the search action is consumed; other editor actions return false, so their default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          ArrayList<Teacher> filteredChild = new ArrayList<>();
          // With no loaded list nothing is filtered, and the adapter keeps whatever it already
          // shows.
          if (teachers != null && teachers.size() > 0) {

            for (int i = 0; i < teachers.size(); i++) {
              // Case-insensitive substring match on the name: the text "an" keeps both "Anna" and
              // "Brian".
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

        // Filters on every keystroke by the same rule as the search action; clearing the text
        // restores the full list, or shows the empty label if nothing was loaded.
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
  public void onDestroyView() {
    if (progressDialog != null)
      progressDialog.dismiss(getActivity());
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  protected void loadTeachers() {
    // Assigned exactly once on each branch below, so the callback can capture it; every parsed
    // entry is tagged with this value.
    boolean isTeacher;
    // When offline, the method stops after a Toast, leaving the current rows and teachers
    // untouched and no dialog shown.
    if (!NetworkUtils.isOnline(getActivity())) {
      Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
      return;
    } else {
      // Cleared before the request, so the old rows do not stay on screen while the dialog is up.
      adapter.clear();
      progressDialog.show();
    }
    try {
      JsonObject requestBody = new JsonObject();
      // The only body field is the stored database connection value.
      requestBody.addProperty("DbCon", AppPreferences.getDbConnection(getActivity()));
      Call<JsonObject> call;
      // Any userType other than "Teachers", compared without case, fetches the staff list instead.
      if (userType.equalsIgnoreCase("Teachers")) {
        isTeacher = true;
        call = ApiClient.getInstance(getActivity()).getApiService().getTeachers(AppUtils.getAuthToken(getActivity()), requestBody);
      } else {
        isTeacher = false;
        call = ApiClient.getInstance(getActivity()).getApiService().getStaff(AppUtils.getAuthToken(getActivity()), requestBody);
      }


      call.enqueue(new retrofit2.Callback<JsonObject>() {
        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
          // The screen may be gone by the time the answer comes.
          if (!isAdded()) return;

          if (response.isSuccessful() && response.body() != null) {
            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
              // A JSON null for Teachers leaves the adapter cleared and teachers unchanged, with
              // no empty label shown.
              if (!response.body().get("Teachers").isJsonNull()) {
                JsonArray teacherArray = response.body().getAsJsonArray("Teachers");

                // Parsing is lenient, and boolean fields of each Teacher are read through
                // BooleanTypeAdapter.
                GsonBuilder builder = new GsonBuilder();
                builder.setLenient();
                builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                Gson gson = builder.create();

                // The list is replaced rather than appended to, so searches always filter the
                // latest load; an empty array leaves it empty and shows the empty label.
                teachers = new ArrayList<>();

                if (teacherArray.size() > 0) {
                  for (int i = 0; i < teacherArray.size(); i++) {
                    final Teacher teacher = gson.fromJson(teacherArray.get(i).getAsJsonObject(), Teacher.class);
                    // records which of the two lists the entry was loaded from
                    teacher.setTeacher(isTeacher);
                    teachers.add(teacher);
                  }

                  // Sorted on lower-cased names so that case does not split the order: "bob" and
                  // "Alice" compare as "bob" and "alice", which puts Alice first.
                  Collections.sort(teachers, new Comparator<Teacher>() {
                    @Override
                    public int compare(Teacher o1, Teacher o2) {
                      return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                    }
                  });
                  adapter.addItems(teachers);
                  adapter.notifyDataSetChanged();
                  mTxtEmpty.setVisibility(View.GONE);

                } else {
                  mTxtEmpty.setVisibility(View.VISIBLE);
                }

              }
            } else {
              // On a failure reported by the server, its Message text is shown and the adapter
              // stays cleared.
              Toast.makeText(getActivity(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
            }
          } else {
            // On an HTTP error or an empty body, the HTTP status message is shown instead.
            Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
          }
          // The dialog is dismissed on every response path, including a failed status and an HTTP
          // error. A screen already gone had it dismissed in onDestroyView.
          if (progressDialog != null)
            progressDialog.dismiss(getActivity());

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
          // Network or parse failure; the same guard skips all work once the fragment is no longer
          // added.
          if (!isAdded()) return;
          Toast.makeText(getActivity(), getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
          if (progressDialog != null)
            progressDialog.dismiss(getActivity());
        }
      });

    } catch (Exception e) {

      // Errors while the request is being built are only printed.
      e.printStackTrace();

    }

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Code 4 matches requestEmailPermission; any other code goes to the base class.
    if (requestCode == 4) {
      Snackbar snackbar;
      if (PermissionUtils.verifyPermissions(grantResults)) {
        snackbar = Snackbar.make(mRecyclerView, "Permission granted.", Snackbar.LENGTH_SHORT);
        snackbar.addCallback(new Snackbar.Callback() {
          @Override
          public void onShown(Snackbar transientBottomBar) {
            super.onShown(transientBottomBar);
            // The email is sent only once the grant confirmation appears, using the teacher from
            // the last tap.
            AppUtils.sendEmail(getActivity(), selectedTeacher.getEmail());

          }
        });
      } else {
        snackbar = Snackbar.make(mRecyclerView, "Permissions not granted. ", Snackbar.LENGTH_LONG);
        snackbar.addCallback(new Snackbar.Callback() {
          @Override
          public void onDismissed(Snackbar transientBottomBar, int event) {
            super.onDismissed(transientBottomBar, event);

          }
        });


      }
      snackbar.show();
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a RESULT_OK return from the profile screen, started with code 200, triggers a fresh
    // load.
    if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
      loadTeachers();
    }
  }
}
