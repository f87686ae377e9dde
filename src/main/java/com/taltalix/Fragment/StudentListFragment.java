/*
 * Shows the students of one class as a list and sends taps on each row to other screens. The list
 * either comes ready-made in the fragment arguments or is fetched from the server by loadStudents
 * for the class id. The students field keeps the full list: the search box filters copies of it
 * into the adapter without changing it, and the sort dialog either sorts it by name on the device
 * or reloads it from the server by roll number. Calling a student goes through a runtime phone
 * permission request, and selectedStudent carries the tapped student over to
 * onRequestPermissionsResult, which places the call.
 */
package com.taltalix.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.taltalix.R;
import com.taltalix.adapter.AllStudentAdapterNew;
import com.taltalix.api.ApiClient;
import com.taltalix.dialog.SortStudentDialog;
import com.taltalix.model.ListItem;
import com.taltalix.model.Student;
import com.taltalix.ui.AdminEasyFeeDetailsActivity;
import com.taltalix.ui.FeeDetailsActivity;
import com.taltalix.ui.FragmentHolderActivity;
import com.taltalix.ui.GalleryActivity;
import com.taltalix.ui.LeaveApplicationsActivity;
import com.taltalix.ui.OutpassActivity;
import com.taltalix.ui.PerformanceTabActivity;
import com.taltalix.ui.ProfileActivityNew;
import com.taltalix.ui.StudentAcademicReportActivity;
import com.taltalix.utils.PermissionUtils;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.LoadingDialog;
import com.taltalix.adapter.BooleanTypeAdapter;
import com.taltalix.db.DbSettings;
import com.taltalix.ui.widget.AddOptionsDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Response;

public class StudentListFragment extends core.base.fragment.BaseFragment {

@BindView(R.id.mRecyclerView)
			RecyclerView mRecyclerView;
			@BindView(R.id.mRecyclerTime)
			RecyclerView mRecyclerTime;
			@BindView(R.id.mTxtEmpty)
			TextView mTxtEmpty;
			@BindView(R.id.mTxtDate)
			TextView mTxtDate;
			@Nullable
			@BindView(R.id.fab)
			FloatingActionButton fab;

			@Nullable
			@BindView(R.id.edt_search)
			EditText edtSearch;

			/**
			 * Full, unfiltered list. It is null until the first load, is replaced by each
			 * successful server load or taken from the arguments, and is the source that search
			 * filters copy from.
			 */
			private ArrayList<Student> students;
 /**
  * Set on every row action and read later by the permission result handler, so the call goes to
  * the student tapped before the permission prompt.
  */
 private Student selectedStudent;

 /**
  * Set in onAttach and cleared in onDetach. The network callbacks check isAdded() before using it.
  */
 private Context context;

  private AllStudentAdapterNew adapter;
  private LoadingDialog loadingDialog;

 /**
  * Read from the CLASS_ID argument, so it is 0 when that key is absent. It is sent to the server
  * and passed on to the profile, performance and report screens.
  */
 private int classId;
 /**
  * Only forwarded to the report screen; the list request always sends SubjectId -1.
  */
 private int subjectId;
  public static String TAG="StudentLisFragment";
 private String subject = "";
 /**
  * Turned off when the list comes from the arguments, which removes menu item 1.
  */
 private boolean infoMenuEnabled = true;
			/**
			 * Sent to the server as SortBy. The sort dialog sets it to "RollNo" or "Name", so once
			 * "Name" is chosen, later reloads also ask for that order.
			 */
			private String sortBy = "RollNo";
			/**
			 * 1 for roll number and 2 for name. Handed to SortStudentDialog when it is opened.
			 */
			private int sortMode = 1;
			/**
			 * When it equals "Report" (ignoring case), row taps open the academic report instead
			 * of the profile, and menu item 2 is added.
			 */
			private String callFrom="";

			/**
			 * Mandatory constructor for instantiating the fragment.
			 */
			public StudentListFragment() {
			}

			@Override
			public void onAttach(Context context) {
							super.onAttach(context);
							// Kept for toasts, dialogs and intents built in callbacks after
							// attachment.
							this.context = context;
			}

			@Override
			public void onActivityCreated(@Nullable Bundle savedInstanceState) {
							super.onActivityCreated(savedInstanceState);
							super.onCreate(savedInstanceState);
							// Without this call onCreateOptionsMenu is never called, so neither
							// menu item would appear.
							setHasOptionsMenu(true);
			}

			@Override
			@SuppressLint("AlwaysShowAction")
			public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
							// Menu item ids 1 and 2 must match the cases in onOptionsItemSelected. The info item is
							// left out when the list came from the arguments, because
							// infoMenuEnabled is then false.
							if (AppPreferences.getTeacherTimeTable(context) == 1 && infoMenuEnabled)
											menu.add(Menu.NONE, 1, 1, "").setIcon(R.drawable.info).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

							// Item 2 opens the report for the whole class, with student id -1.
							if (callFrom.equalsIgnoreCase("Report"))
											menu.add(Menu.NONE, 2, 2, "").setIcon(R.drawable.ic_test_color).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}

			/**
			 * Checks connectivity, shows the loading dialog, posts a JSON body with the connection
			 * string, ClassId, SortBy and SubjectId, and enqueues the request so the result
			 * arrives later in the callback. It is called from onCreateView, after the profile
			 * screen returns RESULT_OK, and when the roll-number sort is picked.
			 */
			private void loadStudents() {
							if (core.network.NetworkUtils.isOnline(context)) {
											// Every path through the callback below dismisses this
											// dialog, on success, server error and failure alike, unless
											// the screen is gone and onDestroyView has dismissed it.
											loadingDialog.show();
											try {
															JsonObject jsonObject = new JsonObject();
															jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(context));
															jsonObject.addProperty("ClassId", classId);
															jsonObject.addProperty("SortBy", sortBy);
															// SubjectId is sent as -1 here whatever the
															// subjectId field holds.
															jsonObject.addProperty("SubjectId", -1);
											Call<JsonObject> call;
															// Retrofit's enqueue runs the request in the
															// background and delivers onResponse and onFailure
															// on the main thread on Android, so the callbacks
															// can touch views directly.
															call = ApiClient.getInstance(context).getApiService().getStudentList(AppUtils.getAuthToken(getActivity()), jsonObject);
															call.enqueue(new retrofit2.Callback<JsonObject>() {
																			@Override
																			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
																							// The screen may be gone by the time the answer comes.
																							if (!isAdded()) return;
																							// A non-2xx reply or an empty body skips to the
																							// toast with the HTTP message.
																							if (response.isSuccessful() && response.body() != null) {
																											// Status is compared ignoring case. Any value other
																											// than "Success" shows the server's Message text
																											// instead.
																											if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
																															// A JSON null for Students leaves both students and
																															// the adapter as they were, so the old rows stay on
																															// screen.
																															if (!response.body().get("Students").isJsonNull()) {
																																			JsonArray jsonArray = response.body().getAsJsonArray("Students");
																																			// The Gson instance is built anew for each response.
																																			// It is lenient and uses BooleanTypeAdapter for
																																			// every boolean field of Student.
																																			GsonBuilder gsonBuilder = new GsonBuilder();
																																			gsonBuilder.setLenient();
																																			gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
																																			Gson gson = gsonBuilder.create();
																																			// The list is replaced, not merged. Any earlier name
																																			// sort or search filter is dropped, and text still
																																			// in the search box is not applied again.
																																			students = new ArrayList<>();
																																			if (jsonArray.size() > 0) {
																																							for (int j = 0; j < jsonArray.size(); j++) {
																																											Student student = gson.fromJson(jsonArray.get(j).getAsJsonObject(), Student.class);
																																											// Each loaded student is flagged selected before it
																																											// reaches the adapter.
																																											student.setSelected(true);
																																											students.add(student);
																																							}

																																							// Clear, then add, then notify, so the adapter shows
																																							// exactly the new list with no rows left over.
																																							adapter.clearItems();
																																							adapter.addItems(students);
																																							adapter.notifyDataSetChanged();
																																							mTxtEmpty.setVisibility(View.GONE);
																																			} else {
																																							// With an empty array the old rows are cleared and
																																							// the empty label is shown.
																																							adapter.clearItems();
																																							mTxtEmpty.setVisibility(View.VISIBLE);
																																			}

																															}
																											} else {
																															Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
																											}
																							} else {
																											Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
																							}

																							// Reached after all three branches above, so the
																							// dialog is dismissed on success, on server error
																							// and on HTTP error alike.
																							if (loadingDialog != null)
																											loadingDialog.dismiss(context);

																			}

																			@Override
																			public void onFailure(Call<JsonObject> call, Throwable throwable) {
																							// Returning here also avoids getString, which throws
																							// IllegalStateException when the fragment is not
																							// attached.
																							if (!isAdded()) return;
																							Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
																							if (loadingDialog != null)
																											loadingDialog.dismiss(context);
																			}
															});


											} catch (Exception e) {
															// Exceptions raised while the request is being built
															// or enqueued are only printed.
															e.printStackTrace();
											}

							} else {
											// Offline: a toast only. No dialog is shown and the
											// list is left unchanged.
											Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
							}
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
							super.onActivityResult(requestCode, resultCode, data);

							// 200 is the request code used when the profile screen is started from
							// a row tap; an OK result reloads the list from the server.
							if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
											loadStudents();
							}
			}


			@Nullable
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
							// Reuses the timetable layout, hiding its time list and date label and
							// showing the search box and sort button instead.
							View rootView = inflater.inflate(R.layout.activity_all_teacher_timetable, container, false);
							bindViews(rootView);
							mRecyclerView.setHasFixedSize(true);
							mRecyclerTime.setVisibility(View.GONE);
							mTxtDate.setVisibility(View.GONE);
							edtSearch.setVisibility(View.VISIBLE);
							fab.setVisibility(View.VISIBLE);

							AppUtils.setSearchIcon(edtSearch, R.drawable.ic_search_black_24dp, getActivity());

							// Missing keys keep their defaults: classId stays 0 from getInt, and
							// subject and callFrom stay empty strings.
							if (getArguments() != null) {
											classId = getArguments().getInt("taltalix.intent.extra.CLASS_ID");
											if (getArguments().containsKey("taltalix.intent.extra.SUBID")) {
															subjectId = getArguments().getInt("taltalix.intent.extra.SUBID");
											}
											if (getArguments().containsKey("taltalix.intent.extra.SUBJECT")) {
															subject = getArguments().getString("taltalix.intent.extra.SUBJECT");
											}
											if (getArguments().containsKey("taltalix.intent.extra.CALL_FROM")) {
															callFrom = getArguments().getString("taltalix.intent.extra.CALL_FROM");
											}
							}
							mRecyclerView.setHasFixedSize(true);


							// The listener tells actions apart by the id of the clicked view. For
							// btn_dot, the pos argument is switched on as an option number from 1
							// to 7 rather than used as a row index. Most branches fill intent and
							// bundle, which are started at the end, while the phone, outpass and
							// disabled-leave paths handle themselves.
							adapter = new AllStudentAdapterNew(new AllStudentAdapterNew.OnStudentActionListener() {
											@Override
											public void onStudentAction(View view, Student student, int pos) {
															// Stored before the switch so the permission flow
															// can reach this student after the system dialog
															// returns.
															selectedStudent = student;
															Intent intent = null;
															Bundle bundle = null;
															switch (view.getId()) {
																			case R.id.btn_notice:
																			intent = new Intent(context, FragmentHolderActivity.class);
																			bundle = new Bundle();
																			// The notice screen is keyed by the parent id
																			// string, not the student id.
																			bundle.putString("taltalix.intent.extra.frag_tag", "PreviousNoticeFragment");
																			bundle.putString("taltalix.intent.extra.PARENT_ID", student.getParentId());

																			bundle.putString("taltalix.intent.extra.name", student.getName());


																			break;
																			case R.id.btn_homework:
																			intent = new Intent(context, FragmentHolderActivity.class);
																			bundle = new Bundle();
																			bundle.putString("taltalix.intent.extra.frag_tag", PreviousHomeworkFragment.TAG);
																			bundle.putInt("taltalix.intent.extra.STUDENT_ID", student.getStudentId());
																			bundle.putString("taltalix.intent.extra.name", student.getName());
																			bundle.putString("extra_activity_from", "Admin Student List");


																			break;
																			case R.id.btn_attandance:
																			intent = new Intent(context, FragmentHolderActivity.class);
																			bundle = new Bundle();
																			bundle.putString("taltalix.intent.extra.frag_tag", "AttendanceReport");
																			bundle.putInt("taltalix.intent.extra.STUDENT_ID", student.getStudentId());
																			bundle.putString("taltalix.intent.extra.name", student.getName());
																			bundle.putString("extra_activity_from", "Admin Student List");


																			break;
																			case R.id.btn_dot:

																							// Options 1 to 7 are performance, gallery, warning
																							// cards, leaves, fees, call and outpass, in that
																							// order.
																							switch (pos) {

																											case 1:
																											bundle = new Bundle();
																											intent = new Intent(context, PerformanceTabActivity.class);
																											bundle.putInt("taltalix.intent.extra.STUDENT_ID", student.getStudentId());
																											bundle.putInt("taltalix.intent.extra.CLASS_ID", classId);
																											bundle.putString("extra_activity_from", "ParentPerformance");
																											bundle.putString("taltalix.intent.extra.CLASS_NAME", student.getName());


																											break;
																											case 2:
																											bundle = new Bundle();
																											intent = new Intent(context, GalleryActivity.class);
																											bundle.putString("extra_activity_from", "GalleryAdmin");
																											bundle.putInt("taltalix.intent.extra.ID", student.getStudentId());
																											bundle.putString("extra_entity_for", "Student");
																											bundle.putString("taltalix.intent.extra.name", student.getName());


																											break;
																											case 3:
																											bundle = new Bundle();
																											intent = new Intent(context, FragmentHolderActivity.class);
																											bundle.putString("taltalix.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
																											// Here the student id is put as a String, while the
																											// other screens get an int, so the receiving screen
																											// must read it as a string.
																											bundle.putString("taltalix.intent.extra.STUDENT_ID", String.valueOf(student.getStudentId()));
																											bundle.putString("taltalix.intent.extra.CALL_FROM", "Dashboard");

																											break;
																											case 4:


																															// Leaves are gated by a preference. When it is off,
																															// the toast is shown and the method returns before
																															// anything is started.
																															if (AppPreferences.isLeave(getContext())) {
																																			bundle = new Bundle();
																																			intent = new Intent(context, LeaveApplicationsActivity.class);

																																			bundle.putInt("taltalix.intent.extra.STUDENT_ID", student.getStudentId());
																																			bundle.putString("taltalix.intent.extra.CALL_FROM", "StudentLeaves");
																															} else {
																																			Toast.makeText(getActivity(), getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
																																			return;
																															}

																											break;


																											case 5:
																											bundle = new Bundle();

																											// The IsEasyFee flag picks between the two fee
																											// screens. Both receive only the admission code.
																											intent = new DbSettings().isFlagEnabled(context, "IsEasyFee") ? new Intent(context, AdminEasyFeeDetailsActivity.class) : new Intent(context, FeeDetailsActivity.class);
																											bundle.putString("taltalix.intent.extra.Student Admission Code", student.getAdmissionCode());


																											break;
																											case 6:
																															// Same flow as imgPhone. Without the permission, the
																															// rationale snackbar or the system request is shown
																															// and the call happens later in
																															// onRequestPermissionsResult. With the permission,
																															// the number is dialled at once through
																															// AppUtils.callNumber.
																															if (!PermissionUtils.hasPermissions(getActivity(), PermissionUtils.PERMISSIONS_PHONE)) {
																											if (PermissionUtils.shouldShowRationale(getActivity(), PermissionUtils.PERMISSIONS_PHONE)) {
																															Snackbar.make(mTxtEmpty, R.string.permission_email_rationale, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
																																			@Override
																																			public void onClick(View viewq) {
																																									requestCallPermission();
																																							}
																																			}).show();
																											} else {
																															requestCallPermission();
																											}
																			} else {
																											AppUtils.callNumber(getActivity(), selectedStudent.getPhone());
																							}
																											break;
																											case 7:

																													// Started here directly, so intent stays null and
																													// the launch block at the end does nothing for this
																													// option.
																													Intent out = new Intent(getActivity(), OutpassActivity.class);
																													out.putExtra("taltalix.intent.extra.STUDENT_ID",String.valueOf(student.getStudentId()));
																													out.putExtra("taltalix.intent.extra.CALL_FROM","Student");
																													startActivity(out);



													break;
																							}
																			break;
																			case R.id.imgPhone:
																							if (!PermissionUtils.hasPermissions(getActivity(), PermissionUtils.PERMISSIONS_PHONE)) {
																											if (PermissionUtils.shouldShowRationale(getActivity(), PermissionUtils.PERMISSIONS_PHONE)) {
																															Snackbar.make(mTxtEmpty, R.string.permission_email_rationale, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
																																			@Override
																																			public void onClick(View viewq) {
																																							requestCallPermission();
																																			}
																															}).show();
																											} else {
																															requestCallPermission();
																											}
																							} else {
																											AppUtils.callNumber(getActivity(), selectedStudent.getPhone());
																							}
																			break;
																			default:
																								// A tap elsewhere on the row lands here. The report
																								// flow opens the student's academic report;
																								// otherwise the profile opens with request code 200,
																								// so that an OK result reloads the list in
																								// onActivityResult.
																								if (callFrom.equalsIgnoreCase("Report")) {
																												Intent reportIntent = new Intent(getActivity(), StudentAcademicReportActivity.class)
																																.putExtra("taltalix.intent.extra.CLASS_ID", classId)
																																.putExtra("taltalix.intent.extra.SUBID", subjectId)
																																.putExtra("taltalix.intent.extra.SUBJECT", subject)
																																.putExtra("taltalix.intent.extra.name", student.getName())
																																.putExtra("taltalix.intent.extra.STUDENT_ID", student.getStudentId());
																												startActivity(reportIntent);
																								} else {
																												Intent profileIntent = new Intent(getActivity(), ProfileActivityNew.class)
																																.putExtra("taltalix.intent.extra.STUDENT_ID", student.getStudentId())
																																.putExtra("taltalix.intent.extra.CLASS_ID", classId)
																																.putExtra("taltalix.intent.extra.diary_item", student);
																												startActivityForResult(profileIntent, 200);
																								}

																								break;

															}


															// The launch block is skipped when intent is still
															// null, which is the case for the phone, outpass and
															// disabled-leave paths.
															if (intent != null)
																			if (bundle != null)
																							startActivity(intent.putExtras(bundle));
																			else
																							startActivity(intent);
											}
							});
							LinearLayoutManager layoutManager = new LinearLayoutManager(context,
											RecyclerView.VERTICAL, false);
							mRecyclerView.setLayoutManager(layoutManager);
							mRecyclerView.setAdapter(adapter);


							// Created before loadStudents below, which shows it straight away.
							loadingDialog = new LoadingDialog(context, "Please wait...");

							// A list passed in the arguments is shown as is, without loading from the server
							if (getArguments() != null && getArguments().containsKey("taltalix.intent.extra.diary_item")) {
											// The menu may already have been built with the info
											// item, so invalidateOptionsMenu below rebuilds it
											// without that item.
											infoMenuEnabled = false;
											// The passed list becomes the full list, so search
											// filters over it exactly as over a server load.
											students = getArguments().getParcelableArrayList("taltalix.intent.extra.diary_item");

											if (students.size() > 0) {
															adapter.addItems(students);
															adapter.notifyDataSetChanged();
											} else {
															mTxtEmpty.setVisibility(View.VISIBLE);
											}


											getActivity().invalidateOptionsMenu();
							} else {
											loadStudents();
							}
							// On the keyboard's search action the full list is filtered by a
							// case-insensitive substring match on the name. For example, "an"
							// keeps "Anita" and "Rohan". The action counts as handled even when
							// there is nothing to filter.
							edtSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
											@Override
											public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
															boolean handled = false;
															if (actionId == EditorInfo.IME_ACTION_SEARCH) {
																			ArrayList<Student> temp = new ArrayList<>();
																			// With no students loaded, the adapter and the empty
																			// label are left as they are.
																			if (students != null && students.size() > 0) {
																							for (int i = 0; i < students.size(); i++) {
																											if (students.get(i).getName().toLowerCase().contains(edtSearch.getText().toString().toLowerCase())) {
																															temp.add(students.get(i));
																											}
																							}
																							adapter.clearItems();
																							if (temp.size() > 0) {
																											adapter.addItems(temp);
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
							// Filters again on every change of the text with the same match as the
							// search action, so results update while the user types.
							edtSearch.addTextChangedListener(new TextWatcher() {
											@Override
											public void beforeTextChanged(CharSequence s, int start, int count, int after) {

											}

											@Override
											public void onTextChanged(CharSequence s, int start, int before, int count) {
															if (s.length() > 0) {

																			ArrayList<Student> temp = new ArrayList<>();
																			if (students != null && students.size() > 0) {
																							for (int i = 0; i < students.size(); i++) {
																											if (students.get(i).getName().toLowerCase().contains(s.toString().toLowerCase())) {
																															temp.add(students.get(i));
																											}
																							}
																							adapter.clearItems();
																							if (temp.size() > 0) {
																											adapter.addItems(temp);
																											mTxtEmpty.setVisibility(View.GONE);
																							} else {

																											mTxtEmpty.setVisibility(View.VISIBLE);
																							}
																			}
															} else {
																			// Clearing the box puts the full list back into the
																			// adapter.
																			adapter.clearItems();
																			// The full list is back: the empty label shows only for an empty class.
																			mTxtEmpty.setVisibility(students != null && students.size() > 0 ? View.GONE : View.VISIBLE);
																			adapter.addItems(students);
															}
											}

											@Override
											public void afterTextChanged(Editable s) {

											}
							});

							return rootView;
			}

			/**
			 * Opens the sort dialog. Its choice either sorts the current list on the device or
			 * reloads it from the server.
			 */
			private void showSortDialog() {
							FragmentManager fm = getActivity().getSupportFragmentManager();
							SortStudentDialog dialogFragment = new SortStudentDialog(sortMode, new SortStudentDialog.OnSortSelectedListener() {
											@Override
											public void onSortSelected(String sortby) {
															// "Name" sorts in place here, while "RollNo" asks
															// the server for a fresh list in that order. An
															// empty choice changes nothing.
															switch (sortby) {
																			case "Name":
																			sortBy = sortby;
																			sortMode = 2;
																			if (students != null) {
																							// Compares lower-cased names, so case does not
																							// affect order. For example, "bina" comes before
																							// "Charu".
																							Collections.sort(students, new Comparator<Student>() {
																											@Override
																											public int compare(Student s1, Student s2) {
																															return s1.getName().toLowerCase().compareTo(s2.getName().toLowerCase());
																											}
																							});
																							// The sorted full list replaces the adapter rows,
																							// even if a search filter was showing.
																							adapter.clearItems();
																							adapter.addItems(students);
																			}

																			break;
																			case "RollNo":
																			sortMode = 1;
																			sortBy = sortby;
																			loadStudents();

																			break;
																			case "":
																			break;
															}
											}
							});
							dialogFragment.show(fm, "");
			}

			/**
			 * ButterKnife wires this to the floating button, which opens the sort dialog.
			 */
			@OnClick({R.id.fab})
			public void OnClick(View v) {
							switch (v.getId()) {
											case R.id.fab:
											showSortDialog();
											break;

							}
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
							// The ids match those added in onCreateOptionsMenu. Item 1 opens an
							// options dialog with Attendance and Notice entries. Item 2 opens the
							// report for the whole class with student id -1.
							switch (item.getItemId()) {
											case 1:
											FragmentManager fm = getActivity().getSupportFragmentManager();
											ArrayList<ListItem> listItems = new ArrayList<>();
											listItems.add(new ListItem(R.drawable.attendance, "Attendance", "#FA8072"));
											listItems.add(new ListItem(R.drawable.notice, "Notice", "#97afc3"));

											AddOptionsDialog dialogFragment = new AddOptionsDialog(context, listItems);
											dialogFragment.show(fm, "");
											break;

											case 2:
											Intent intent = new Intent(getActivity(), StudentAcademicReportActivity.class)
															.putExtra("taltalix.intent.extra.CLASS_ID", classId)
															.putExtra("taltalix.intent.extra.SUBID", subjectId)
															.putExtra("taltalix.intent.extra.SUBJECT", subject)
															.putExtra("taltalix.intent.extra.STUDENT_ID", -1);


											startActivity(intent);
											break;

							}

							// The superclass is called for every item, including the two handled
							// above, and its result is returned.
							return super.onOptionsItemSelected(item);
			}

			@Override
			public void onDestroyView() {
							super.onDestroyView();

							// Dismissed here so the dialog does not stay up after the view is
							// gone, for example if a load is still pending.
							if (loadingDialog != null)
											loadingDialog.dismiss(context);
			}

			@Override
			public void onDetach() {
							super.onDetach();
							// Any callback that arrives after this returns early through its
							// isAdded() check, before it uses context.
							context = null;
			}


			/**
			 * Uses ACTION_CALL, which needs the phone permission. It is only reached from the
			 * snackbar callback after that permission is granted. For example, ": 555 0101,555
			 * 0202" loses its colon, is trimmed, is cut at the comma and becomes "tel:555 0101".
			 */
			public void callStudent(Student student) {

							String phone;
							Intent intent = new Intent(Intent.ACTION_CALL);
							phone = student.getPhone().replace(":","").trim();
							// Only the first of several comma-separated numbers is dialled
							if (phone.contains(",")) {
											String[] numbers = phone.split("\\,");
											phone = numbers[0];

							}
							String uri = "tel:" + phone;
							intent.setData(Uri.parse(uri));

							startActivity(intent);
			}

			private void requestCallPermission() {
							// Request code 4 must match the check in onRequestPermissionsResult,
							// or the grant would go to the superclass and no call would follow.
							requestPermissions(PermissionUtils.PERMISSIONS_PHONE, 4);
			}

			@Override
			public void onRequestPermissionsResult(int requestCode,
			                                       String[] permissions, int[] grantResults) {

							if (requestCode == 4) {
											Snackbar s;
											// On a grant the call is placed as soon as the
											// snackbar appears, to the student saved in
											// selectedStudent. On a refusal only a longer snackbar
											// is shown.
											if (PermissionUtils.verifyPermissions(grantResults)) {
															s = Snackbar.make(mTxtEmpty, "Permission granted.", Snackbar.LENGTH_SHORT);
															s.addCallback(new Snackbar.Callback() {
																			@Override
																			public void onShown(Snackbar transientBottomBar) {
																							super.onShown(transientBottomBar);
																							callStudent(selectedStudent);
																			}
															});

											} else {
															s = Snackbar.make(mTxtEmpty, "Permissions not granted. ", Snackbar.LENGTH_LONG);
															s.addCallback(new Snackbar.Callback() {
																			@Override
																			public void onDismissed(Snackbar transientBottomBar, int event) {
																							super.onDismissed(transientBottomBar, event);
																			}
															});
											}
											s.show();

							} else {
											// Any other request code is passed to the superclass
											// unchanged.
											super.onRequestPermissionsResult(requestCode, permissions, grantResults);
							}
			}
}
