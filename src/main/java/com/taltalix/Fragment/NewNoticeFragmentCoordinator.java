/*
 * Builds and sends a school notice: a title, a description, optional SMS text, a target group, a
 * from/due date pair and image or audio attachments. The target boxes in onClick set forEntity and
 * store the chosen ids in the selected-student preference. Save runs validateInput and a confirm
 * dialog, then submitNotice uploads the images, then the recorded audio through requestAudioUpload
 * and uploadAudio, and finally createNotice posts buildNoticeRequest and closes the activity with
 * RESULT_OK. Tapping a date label runs the date picker, then onDateSet and showTimePicker, which
 * write into the shared calendar field. Every network callback returns early once the fragment is
 * no longer added.
 */
package com.taltalix.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import core.network.NetworkUtils;
import core.base.fragment.BaseFragment;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.taltalix.R;
import com.taltalix.api.ApiClient;
import com.taltalix.model.AudioRecorder;
import com.taltalix.model.Attachment;
import com.taltalix.ui.AudioRecorderActivity;
import com.taltalix.ui.PreviewActivity;
import com.taltalix.ui.StudentListActivity;
import com.taltalix.ui.widget.GoEditText;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.DateUtils;
import com.taltalix.utils.FilePathResolver;
import com.taltalix.utils.LoadingDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements the date picker's listener so both date labels, wired in onActivityCreated, report
 * back through onDateSet.
 */
public class NewNoticeFragmentCoordinator extends BaseFragment implements DatePickerDialog.OnDateSetListener {
    public static final String TAG = "newNoticeCoordinate";
    @BindView(R.id.chkDate)
    CheckBox mChkDate;
    /**
     * mChkStudent, mChkClass and mCheckAdminClass behave as one choice: onClick checks the tapped
     * box, unchecks the others and copies the tapped box's label text into forEntity.
     */
    @BindView(R.id.chkStudent)
    CheckBox mChkStudent;
    @BindView(R.id.chkClass)
    CheckBox mChkClass;
    @BindView(R.id.edtTitle)
    EditText mEdtTitle;
    /**
     * GoEditText is used instead of a plain EditText because it offers the paste listener set in
     * setupTextWatchers.
     */
    @BindView(R.id.edtContent)
    GoEditText mEdtContent;
    @BindView(R.id.chkenableComment)
    CheckBox mChkEnableComment;
    @BindView(R.id.chkNotifyMe)
    CheckBox mChkNotify;
    @BindView(R.id.chkAdminClass)
    CheckBox mCheckAdminClass;
    /**
     * Shows how many of the 500 description characters are left, updated by the watcher in
     * setupTextWatchers.
     */
    @BindView(R.id.txtChanger)
    TextView mTxtChanger;
    @BindView(R.id.imageScroll)
    HorizontalScrollView mImageScroll;
    /**
     * Holds one child view per attachment thumbnail, in the order they were added; children are
     * hidden on delete, never removed.
     */
    @BindView(R.id.linearImage)
    LinearLayout mLinearImage;
    @BindView(R.id.btnCancel)
    Button mBtnCancel;
    @BindView(R.id.btnSave)
    Button mBtnSave;
    /**
     * The due-date label, shown only while mChkDate is checked. Its text is the same string stored
     * in dueDate.
     */
    @BindView(R.id.txtAssignmentDummyDate)
    TextView mTxtAssignmentDummyDate;
    @BindView(R.id.txtAssignmentFromDate)
    TextView txtAssignmentFromDate;
    @BindView(R.id.chkFromDate)
    CheckBox chkFromDate;
    @BindView(R.id.layoutFromDate)
    RelativeLayout layoutFromDate;
    @BindView(R.id.edtSms)
    GoEditText edtSms;
    @BindView(R.id.txtSmsLength)
    TextView txtSmsLength;
    @BindView(R.id.chkSms)
    CheckBox checkBoxSms;
    /**
     * Shared by the two pickers: onDateSet writes the year, month and day into it, and
     * showTimePicker then adds the time and formats it. onCreateView moves it one day ahead, so a
     * label that is tapped before any pick opens on tomorrow.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Label text of the checked target box, such as "Class", "Teacher" or "school". It is sent as
     * ForEntity and compared by text in buildNoticeRequest and validateInput, so changing a box
     * label changes the request.
     */
    private String forEntity;
    /**
     * Mirrors the notify box and the comment box through onCheckedChanged and is sent as NotifyNow
     * and IsComment.
     */
    private boolean notifyNow;
    private Context context;
    /**
     * Passed unchanged to StudentListActivity, never sent in the notice itself.
     */
    private int teacherClassId;
    /**
     * Local files picked by the user, each with the id that matches its thumbnail's tag. These are
     * what submitNotice uploads.
     */
    private final ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Server paths returned by the upload calls. They are filled only during submitNotice and read
     * by buildNoticeRequest.
     */
    private final ArrayList<Attachment> imageFiles = new ArrayList<>();
    private final ArrayList<Attachment> audioFiles = new ArrayList<>();
    /**
     * The class given in the arguments. It seeds the selected-student preference and becomes
     * ForEntityIds when the class box is the target.
     */
    private int classId;
    private String createdById;
    /**
     * Set by the label that was tapped (true for from, false for due) and read in onTimeSet to
     * decide which string gets the picked time.
     */
    private boolean dateEnabled, commentEnabled, pickingFromDate;
    /**
     * Next id for an attachment and its thumbnail's delete tag. It grows by one per image or audio
     * added and is kept across recreation through onSaveInstanceState.
     */
    private int imageCounter = 0;
    private LoadingDialog progressDialog;
    private boolean isAdmin = false;
    /**
     * Both dates use the pattern "MMM dd yyyy hh:mma", the same pattern validateInput parses them
     * with. dueDate stays empty while the date box is unchecked.
     */
    private String dueDate = "";
    private String fromDate = "";
    private boolean isOptional = false;
    /**
     * Starts as "-1", but onCreateView replaces it with bundle.getString, which gives null when
     * the key is absent. buildNoticeRequest therefore sends "-1" for null.
     */
    private String subjectId = "-1";
    /**
     * Rebuilt from the comma-separated selected-student preference each time it is needed; the
     * preference, not this list, is the shared source.
     */
    private ArrayList<String> selectedEntityIds;
    /**
     * Scratch builder, recreated before each use in buildNoticeRequest and onClick.
     */
    private StringBuilder idsBuilder;
    /**
     * At most one audio message is kept. This flag makes the attachment button ask before
     * replacing it and is cleared when the audio is deleted.
     */
    private boolean hasAudio = false;

    private ArrayList<String> selectedStudents = new ArrayList<>();
    /**
     * File Uris of the picked images, handed to PreviewActivity. Deleting an image thumbnail
     * removes its Uri here too.
     */
    private ArrayList<Uri> selectedImageUris = new ArrayList<>();

    /**
     * Posts the request built by buildNoticeRequest with the auth token. This is the last step of
     * every submit path: directly when there are no attachments, or after the uploads have filled
     * imageFiles and audioFiles.
     */
    private void createNotice() {
        Call<JsonObject> noticeCall = ApiClient.getInstance(context).getApiService().createNotice(AppUtils.getAuthToken(getActivity()), buildNoticeRequest());
        noticeCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply can arrive after the fragment has detached and onDetach has cleared
                // context, so nothing is shown or finished then.
                if (!isAdded()) return;
                if (response.isSuccessful()) {

                    if (progressDialog != null) {
                        progressDialog.dismiss(context);
                    }
                    if (response.body() != null) {
                        // An HTTP success alone is not enough; the notice counts as created only
                        // when the body's Status field equals "Success", ignoring case. Otherwise
                        // the body's Message is shown and the screen stays open.
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            Toast.makeText(context, "Notice created successfully.", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra(AppUtils.EXTRA_RESULT, true);
                            // The caller gets RESULT_OK with EXTRA_RESULT set to true, then the
                            // activity closes.
                            Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else {
                            Toast.makeText(context,
                                    response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();

                } else {
                    // The loading dialog is dismissed on every outcome, so the user can try again
                    // after a refusal.
                    if (progressDialog != null) {
                        progressDialog.dismiss(context);
                    }
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

                if (progressDialog != null) {
                    progressDialog.dismiss(context);
                }
            }
        });

    }

    /**
     * Asks for an upload address for the recorded file, then sends the file there. Only a
     * successful response leads on to uploadAudio; otherwise the loading dialog is dismissed.
     */
    private void requestAudioUpload(final String fileName, final File file) {
        // The request names the file and the school. The reply's Message field carries the address
        // the raw file is then sent to.
        JsonObject request = new JsonObject();
        request.addProperty("FileName", fileName);
        request.addProperty("SchoolCode", AppPreferences.getSchoolId(getActivity()));
        ApiClient.getInstance(getActivity()).getFileApi().getAudioUploadUrl(request).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // The upload address comes back as the Message string and goes to uploadAudio
                    // together with the file and its name.
                    String fileUploadUrl = response.body().get("Message").getAsString();
                    uploadAudio(fileUploadUrl, file, fileName);
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss(context);
                    }
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss(context);
                }
            }
        });
    }

    /**
     * Assembles the notice JSON from the form fields, the selected-student preference and the
     * server paths that submitNotice collected. NoticeImages holds image and audio entries alike,
     * told apart by TypeOfFile.
     */
    private JsonObject buildNoticeRequest() {

        JsonObject request = new JsonObject();

        JsonArray jsonArrayImages = new JsonArray();
        idsBuilder = new StringBuilder();
        // Each entry's type comes from its own audio flag, not from the list it sits in: "m4a" for
        // audio and "jpg" for anything else. For example, one image path and one audio path give
        // two entries, jpg first, then m4a.
        if (imageFiles.size() > 0) {
            for (int i = 0; i < imageFiles.size(); i++) {
                JsonObject json = new JsonObject();
                json.addProperty("FilePath", imageFiles.get(i).getFilePath());
                if (imageFiles.get(i).isAudio())
                    json.addProperty("TypeOfFile", "m4a");

                else
                    json.addProperty("TypeOfFile", "jpg");

                jsonArrayImages.add(json);
            }
        }
        if (audioFiles.size() > 0) {
            for (int i = 0; i < audioFiles.size(); i++) {
                JsonObject json = new JsonObject();
                json.addProperty("FilePath", audioFiles.get(i).getFilePath());
                if (audioFiles.get(i).isAudio())
                    json.addProperty("TypeOfFile", "m4a");

                else
                    json.addProperty("TypeOfFile", "jpg");

                jsonArrayImages.add(json);
            }
        }

        // The target ids come from the preference set by onClick, onCreateView or the list screen,
        // split on commas.
        selectedEntityIds = new ArrayList<>(Arrays.asList(AppPreferences.getSelectedStudent(context).split(",")));
        String entityIds;
        // When the "all classes" box is the target, only classId is sent and the stored selection
        // is ignored.
        if (forEntity.equalsIgnoreCase(mChkClass.getText().toString())) {
            idsBuilder.append(classId);
            entityIds = idsBuilder.toString();
            request.addProperty("ForEntityIds", entityIds);
        } else {
            // With several ids, every "-1" entry is skipped and the rest are joined with commas.
            if (selectedEntityIds.size() > 1) {
                for (String s : selectedEntityIds) {
                    if (!s.equalsIgnoreCase("-1")) {
                        idsBuilder.append(s);
                        idsBuilder.append(",");
                    }
                }
                // The trailing comma is cut off. For example "-1,12,15" builds "12,15," and is
                // sent as "12,15". If every entry was "-1", the builder is empty and ForEntityIds
                // is sent as null.
                entityIds = !TextUtils.isEmpty(idsBuilder.toString()) ? idsBuilder.toString().substring(0, idsBuilder.toString().length() - 1) : null;
                request.addProperty("ForEntityIds", entityIds);

            } else {
                // A single stored id is sent as it is, even "-1", since the "-1" filter applies
                // only to the multi-id branch.
                for (String s : selectedEntityIds) {
                    idsBuilder.append(s);
                    request.addProperty("ForEntityIds", idsBuilder.toString());
                }
            }
        }
        request.addProperty("DbCon", AppPreferences.getDbConnection(context));
        request.addProperty("CreatedById", createdById);
        request.addProperty("ForEntity", forEntity);
        // The due date is sent only while the date box is checked; FromDate is always sent.
        request.addProperty("NoticeDateTime", mChkDate.isChecked() ? dueDate :"");
        request.addProperty("FromDate", fromDate);
        // With no uploaded files, NoticeImages is added as null instead of an empty array.
        request.add("NoticeImages", jsonArrayImages.size() > 0 ? jsonArrayImages : null);
        request.addProperty("NotifyNow", notifyNow);
        request.addProperty("SchoolCode", AppPreferences.getSchoolId(context));
        request.addProperty("Title", mEdtTitle.getText().toString());
        // Admins always send the fixed user type 3. Everyone else sends the type stored in
        // preferences.
        if (!isAdmin)
            request.addProperty("UserTypeId", AppPreferences.getUserTypeId(context));
        else
            request.addProperty("UserTypeId", 3);
        request.addProperty("SchoolId", AppPreferences.getSchoolId(context));
        request.addProperty("IsComment", commentEnabled);

        request.addProperty("SubjectId", subjectId != null ? subjectId : "-1");
        request.addProperty("IsOptional", isOptional);
        request.addProperty("IsSmS", checkBoxSms.isChecked());
        request.addProperty("SMSText", edtSms.getText().toString());
        // With SMS on, the description falls back to the SMS text when the description field is
        // empty. With SMS off, it is the description field as typed.
        request.addProperty("Description", checkBoxSms.isChecked() ? !TextUtils.isEmpty(mEdtContent.getText().toString()) ? mEdtContent.getText().toString() : edtSms.getText().toString() : mEdtContent.getText().toString());


        return request;

    }

    /**
     * Decides whether going back asks for confirmation: text in the description or title, or any
     * attachment. SMS text and picked targets are not counted.
     */
    private boolean hasUnsavedContent() {
        return (!TextUtils.isEmpty(mEdtContent.getText().toString()) || !TextUtils.isEmpty(mEdtTitle.getText().toString()) || attachments.size() > 0);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a toast and returns
     * false: target selection, then the date order, then the title, then either the SMS text or
     * the description.
     */
    private boolean validateInput() {
        // A school-wide notice needs no selection. For any other target the stored selection must
        // not be empty; a target text not matched below fails without a toast.
        if ((!forEntity.equalsIgnoreCase("school") && TextUtils.isEmpty(AppPreferences.getSelectedStudent(context)))) {
            if (forEntity.equalsIgnoreCase("class"))
                Toast.makeText(context, "Please select class(s) to create notice.", Toast.LENGTH_SHORT).show();
            else if (forEntity.equalsIgnoreCase("teacher"))
                Toast.makeText(context, "Please select teacher(s) to create notice.", Toast.LENGTH_SHORT).show();
            else if (forEntity.equalsIgnoreCase("student"))
                Toast.makeText(context, "Please select student(s) to create notice.", Toast.LENGTH_SHORT).show();
            else if (forEntity.equalsIgnoreCase("driver"))
                Toast.makeText(context, "Please select driver(s) to create notice.", Toast.LENGTH_SHORT).show();
            else if (forEntity.equalsIgnoreCase("boarder"))
                Toast.makeText(context, "Please select boarder(s) to create notice.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only a checked date box makes the range matter. For example, from 10:00AM and due
        // 09:00AM on the same day fails. Because ticking the box sets the due date to the current
        // time, the user must pick a later due time.
        if (mChkDate.isChecked()) {
            Date dateFrom = DateUtils.parseDate("MMM dd yyyy hh:mma", fromDate);
            Date dateTo = DateUtils.parseDate("MMM dd yyyy hh:mma", dueDate);
            if (!(dateTo.after(dateFrom))) {
                Toast.makeText(context, "Due date should be after from date", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // The title is trimmed before the check, so a title of spaces fails. The description check
        // below trims too, but the SMS check does not.
        if (!TextUtils.isEmpty(mEdtTitle.getText().toString().trim())) {
            if (checkBoxSms.isChecked()) {
                if (!TextUtils.isEmpty(edtSms.getText().toString())) {
                    // 300 matches the length filter set on edtSms, so typed text cannot pass it;
                    // this check guards the limit for text that arrives some other way.
                    if (edtSms.getText().toString().length() <= 300) {
                        return true;
                    } else
                        Toast.makeText(context, "Kindly adhere to the character limit of 300 for SMS message.", Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(context, "Please enter the SMS text.", Toast.LENGTH_SHORT).show();

            } else {
                if (!TextUtils.isEmpty(mEdtContent.getText().toString().trim()))
                    return true;
                else
                    Toast.makeText(context, "Please enter the description.", Toast.LENGTH_SHORT).show();

            }

        } else
            Toast.makeText(context, "Please enter the title.", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Wires live countdowns and paste warnings for the description (500 characters) and the SMS
     * field (300 characters).
     */
    private void setupTextWatchers() {
        mEdtContent.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {

                // Shows the characters left, e.g. 120 typed characters display "380/500". It is
                // only a display and does not block longer text.
                mTxtChanger.setText((500 - s.toString().length()) + "/" + 500);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // On paste, the first clipboard item is measured and a message is shown when it is longer
        // than 500 characters. The field itself is not changed here.
        mEdtContent.setOnPasteListener(() -> {

            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            String pasteData = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
            if (pasteData != null) {
                if (pasteData.length() > 500)
                    AppUtils.showMessage(context, "The notice text cannot exceed 500 characters in length.");
            }

        });

        edtSms.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {

                // The same countdown for the SMS field against 300, which matches the length
                // filter set in onCreateView.
                txtSmsLength.setText((300 - s.toString().length()) + "/" + 300);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // Same paste check for the SMS field, with the 300 limit.
        edtSms.setOnPasteListener(() -> {

            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            String pasteData = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
            if (pasteData != null) {
                if (pasteData.length() > 300)
                    AppUtils.showMessage(context, "The message text cannot exceed 300 characters in length.");
            }

        });


    }

    /**
     * Adds one thumbnail to mLinearImage and wires its delete button and, for audio, a tap to play
     * it. For images the caller has already added the Attachment; for audio this method adds it.
     * Either way the view's tag and the record's id are the current imageCounter.
     */
    private void addAttachmentView(Bitmap bitmap, boolean isAudio) {
        LayoutInflater vi;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.image_view_home_work, null);
        final ImageView imageview = v.findViewById(R.id.imageviewMain);

        // The audio branch records the attachment itself, taking the path from the AudioRecorder
        // singleton, and sets hasAudio so the next recording asks to replace this one.
        if (isAudio) {
            hasAudio = true;
            imageview.setImageResource(R.drawable.ic_speaker);
            String audioString = AudioRecorder.getInstance().getFilePath();
            v.findViewById(R.id.btnCross).setTag(audioString);
            attachments.add(new Attachment(imageCounter, audioString, true));
            mLinearImage.addView(v);
            // This overwrites the path tag set just above, so the delete button's tag ends as the
            // counter, which the delete handler parses as an int.
            v.findViewById(R.id.btnCross).setTag(imageCounter);
            imageCounter++;
            v.findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v2) {
                    AlertDialog.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setTitle("")
                            .setMessage("Are you sure you want to delete this audio message?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The tag is matched against the child's position in
                                    // mLinearImage. Deleted thumbnails are hidden, not removed, so
                                    // the remaining children keep the positions their tags refer
                                    // to.
                                    int tag = Integer.parseInt(v2.getTag().toString());
                                    for (int i = 0; i < mLinearImage.getChildCount(); i++) {

                                        if (i == tag) {
                                            mLinearImage.getChildAt(i).setVisibility(View.GONE);

                                            // Every audio record is dropped and hasAudio is
                                            // cleared, so the attachment button opens the recorder
                                            // without the replace prompt.
                                            for (int j = 0; j < attachments.size(); j++) {
                                                if (attachments.get(j).isAudio()) {
                                                    attachments.remove(j);
                                                    hasAudio = false;
                                                }
                                            }

                                        }

                                    }

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();


                }
            });
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plays the recording in any app that handles audio, given as a file Uri.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(AudioRecorder.getInstance().getFile()), "audio/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    final PackageManager packageManager = context.getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The intent is started only when some installed app can handle it; otherwise
                    // a toast says so.
                    if (list.size() > 0) {

                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "There is no application to view this file.", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } else {
            // The picked bitmap is shown as a 90 by 90 pixel thumbnail without filtering.
            imageview.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 90, 90, false));
            mLinearImage.addView(v);
            v.findViewById(R.id.btnCross).setTag(imageCounter);
            imageCounter++;
            v.findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v2) {
                    AlertDialog.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setTitle("")
                            .setMessage("Are you sure to delete this image ?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Same tag-to-position match as for audio, but here the record
                                    // is found by its id, and its file Uri is also dropped from
                                    // selectedImageUris so the preview no longer shows it.
                                    int tag = Integer.parseInt(v2.getTag().toString());
                                    for (int i = 0; i < mLinearImage.getChildCount(); i++) {

                                        if (i == tag) {
                                            mLinearImage.getChildAt(i).setVisibility(View.GONE);

                                            for (int j = 0; j < attachments.size(); j++) {
                                                if (tag == attachments.get(j).getId()) {
                                                    selectedImageUris.remove(Uri.fromFile(new File(attachments.get(j).getFilePath())));
                                                    attachments.remove(j);
                                                }
                                            }

                                        }

                                    }

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();


                }
            });
        }

    }


    /**
     * Opens PreviewActivity with the typed title, the description and the picked image Uris. Audio
     * and SMS text are not passed. It is reached only after validateInput passes.
     */
    private void openPreview() {
        Bundle bundle = new Bundle();
        bundle.putString("taltalix.intent.extra.TYPE", "NOTICE");
        bundle.putString(AppUtils.EXTRA_TITLE, mEdtTitle.getText().toString());
        bundle.putString("taltalix.intent.extra.DESCRIPTION", mEdtContent.getText().toString());
        bundle.putString("taltalix.intent.extra.CALL_FROM", "Notice");
        bundle.putParcelableArrayList("taltalix.intent.extra.IMAGES", selectedImageUris);
        startActivity(new Intent(context, PreviewActivity.class).putExtras(bundle));
    }

    /**
     * Second half of a date pick: onDateSet has already put the date in the shared calendar, and
     * this adds the time and writes the formatted result to the field and label chosen by
     * pickingFromDate.
     */
    private void showTimePicker() {
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, second);

                // The time goes into the shared calendar, which already holds the date picked in
                // onDateSet. The flag set by whichever label was tapped decides whether the from or the
                // due string is filled.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, second);
                if (pickingFromDate) {
                    // The stored string and the label text are formatted the same way, so
                    // validateInput and the label click handlers can parse either one with the
                    // same pattern.
                    fromDate = DateUtils.formatDate("MMM dd yyyy hh:mma", calendar.getTimeInMillis());
                    txtAssignmentFromDate.setText(DateUtils.formatDate("MMM dd yyyy hh:mma", calendar.getTimeInMillis()));
                } else {
                    dueDate = DateUtils.formatDate("MMM dd yyyy hh:mma", calendar.getTimeInMillis());
                    mTxtAssignmentDummyDate.setText(DateUtils.formatDate("MMM dd yyyy hh:mma", calendar.getTimeInMillis()));
                }

            }
        };

        // The dialog opens on the calendar's current hour and minute in 12-hour mode, matching the
        // hh:mma pattern used for display.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(listener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timePickerDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Entry point after the save confirmation. With attachments it uploads the images first, then
     * the audio, and only then calls createNotice, so buildNoticeRequest sees every server path.
     * Without attachments it calls createNotice straight away.
     */
    private void submitNotice() {

        // When offline, nothing is sent and the loading dialog is not shown.
        if (!NetworkUtils.isOnline(context)) {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        if (attachments.size() > 0) {
            progressDialog.show();
            // The server's paths of an earlier try that did not create the notice are dropped.
            imageFiles.clear();
            audioFiles.clear();
            boolean isAudio = false;
            // Both form parts are plain text: the first carries the value from getToken, the
            // second the school id.
            RequestBody schoolid = RequestBody.create(MultipartBody.FORM, AppPreferences.getToken(context));
            RequestBody schoolcode = RequestBody.create(MultipartBody.FORM, AppPreferences.getSchoolId(context));
            ArrayList<MultipartBody.Part> list = new ArrayList<>();
            // Audio attachments are skipped here, so every image, also one added after the audio, is
            // part of this multipart upload.
            for (int i = 0; i < attachments.size(); i++) {
                File file = new File(attachments.get(i).getFilePath());
                // an audio attachment is uploaded separately once the images are sent
                if (attachments.get(i).isAudio()) {
                    isAudio = true;
                    continue;
                } else {
                    // Each image becomes one "files[]" part named after its file.
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    MultipartBody.Part body = MultipartBody.Part.createFormData("files[]", file.getName(), requestFile);
                    list.add(body);
                }


            }
            // The image upload runs only when at least one image exists. The audio upload, if any,
            // starts from its reply so the two requests never overlap.
            if (list.size() > 0) {
                boolean finalIsAudio = isAudio;
                ApiClient.getInstance(context).getFileApi().uploadFiles(schoolid, schoolcode, list).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (!isAdded()) return;

                        if (response != null && response.isSuccessful()) {

                            String strResponse = response.body();

                            // The reply is a comma-separated list of server paths sorted by
                            // extension. For example "a.jpg,b.m4a" puts a.jpg into imageFiles and
                            // b.m4a into audioFiles.
                            List<String> responseList = Arrays.asList(strResponse.split(","));
                            if (responseList.size() > 0) {
                                for (int i = 0; i < responseList.size(); i++) {
                                    if (responseList.get(i).contains(".m4a")) {
                                        audioFiles.add(new Attachment(0, responseList.get(i), true));
                                    } else {
                                        imageFiles.add(new Attachment(0, responseList.get(i), false));
                                    }

                                }
                                // finalIsAudio is a final copy of isAudio so the callback can read
                                // it.
                                if (finalIsAudio)
                                    requestAudioUpload(AudioRecorder.getInstance().getFile().getName(), AudioRecorder.getInstance().getFile());
                                else
                                    createNotice();
                            }
                        } else {

                            Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                            if (progressDialog != null) {
                                progressDialog.dismiss(context);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (!isAdded()) return;
                        Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss(context);
                        }

                    }
                });
            } else {
                // With only audio attached, the image upload is skipped and the audio request
                // starts directly.
                if (isAudio)
                    requestAudioUpload(AudioRecorder.getInstance().getFile().getName(), AudioRecorder.getInstance().getFile());
            }

        } else {
            // No upload is needed, so the notice is created at once without showing the loading
            // dialog.
            createNotice();
        }


    }

    /**
     * On success the file name passed in, not the upload address, is recorded as the audio path,
     * and the notice is then created. On a refusal or failure the loading dialog is dismissed.
     */
    private void uploadAudio(String url, File audioFile, String filePath) {
        // The recording is sent as the raw request body with media type audio/mp3 to the address
        // requestAudioUpload received.
        RequestBody requestFile = RequestBody.create(MediaType.parse("audio/mp3"), audioFile);
        ApiClient.getInstance(getActivity()).getFileApi().uploadAudio(url, requestFile).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    audioFiles.add(new Attachment(0, filePath, true));
                    createNotice();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss(context);
                    }
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss(context);
                }
            }
        });

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before the arguments are read, because several argument-driven steps
        // below change their visibility.
        View view = inflater.inflate(R.layout.fragment_new_notice_coordinator, container, false);
        bindViews(view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            teacherClassId = bundle.getInt("taltalix.intent.extra.TEACHER_CLASS_ID");
            classId = bundle.getInt("taltalix.intent.extra.CLASS_ID");
            dateEnabled = bundle.getBoolean("taltalix.intent.extra.DATE");
            subjectId = bundle.getString("taltalix.intent.extra.SUBID");
            isOptional = bundle.getBoolean(AppUtils.EXTRA_IS_OPTIONAL);

            // The shared selection is reset on every start: to the given class, or to empty when
            // no class came in, so the target checks never see an earlier screen's picks.
            if (classId != 0) {
                AppPreferences.setSelectedStudent(context, String.valueOf(classId));
            } else {
                AppPreferences.setSelectedStudent(context, "");
            }

            if (bundle.containsKey("taltalix.intent.extra.is_admin")) {
                isAdmin = bundle.getBoolean("taltalix.intent.extra.is_admin");
            }
            // The notice is created on behalf of the passed teacher id when there is one,
            // otherwise on behalf of the signed-in user.
            createdById = bundle.containsKey("taltalix.intent.extra.TEACHER_ID") ? bundle.getString("taltalix.intent.extra.TEACHER_ID") : AppPreferences.getUserId(context);
        }
        mChkClass.setChecked(false);

        // The comment box is shown to admins, and to users whose type is not 1 when notice
        // comments are enabled for the school.
        if ((AppPreferences.isNoticeComment(context) && AppPreferences.getUserTypeId(context) != 1) || isAdmin)
            mChkEnableComment.setVisibility(View.VISIBLE);
        else
            mChkEnableComment.setVisibility(View.GONE);

        // When isCoordinator is true the boxes are relabelled and only the admin class box stays visible;
        // otherwise that box is hidden.
        if (AppPreferences.isCoordinator(getActivity())) {
            mChkClass.setText("All Classes");
            mChkStudent.setText("Teacher");
            mCheckAdminClass.setText("Class");
            mChkStudent.setVisibility(View.GONE);
        }

        // The class box and the admin class box are never both visible: coordinators see only the
        // admin class box among the two, other users only the class box.
        if (AppPreferences.isCoordinator(getActivity())) {
            this.mChkClass.setVisibility(View.GONE);
        } else {
            mCheckAdminClass.setVisibility(View.GONE);
        }

        // Until the SMS box is ticked and text is typed, the counter shows the plain limit instead
        // of the countdown.
        txtSmsLength.setText("Character Limit : 300");
        // Both labels start at the current time and fromDate gets the same value. dueDate stays
        // empty until the date box is ticked.
        txtAssignmentFromDate.setText(DateUtils.formatDate("MMM dd yyyy hh:mma", calendar.getTimeInMillis()));
        fromDate = DateUtils.formatDate("MMM dd yyyy hh:mma", calendar.getTimeInMillis());
        mTxtAssignmentDummyDate.setText(DateUtils.formatDate("MMM dd yyyy hh:mma", calendar.getTimeInMillis()));
        // While the description has focus, the parent is asked not to take its touch events, so
        // the text scrolls instead of the page.
        mEdtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // let the content field scroll inside the parent while focused
                if (mEdtContent.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // A scroll event from a mouse or wheel hands control back to the parent.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });
        // The watchers are added here, after the views are bound and before the user can type.
        setupTextWatchers();
        txtAssignmentFromDate.setVisibility(View.VISIBLE);
        mTxtAssignmentDummyDate.setVisibility(View.GONE);
        // The default target is the admin class box's label, so a coordinator starts with "Class"
        // as forEntity even though no box is checked yet.
        forEntity = mCheckAdminClass.getText().toString();
        // Done after the labels were written, so they show the current time while the shared
        // calendar used by the pickers starts one day later with seconds and milliseconds zeroed.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Users of type 1 who are not admins always get Save and Cancel. Everyone else gets them
        // only when the arguments enabled the date; otherwise the form is read-only.
        if (AppPreferences.getUserTypeId(context) == 1 && !isAdmin) {
            mBtnCancel.setVisibility(View.VISIBLE);
            mBtnSave.setVisibility(View.VISIBLE);
        } else {
            if (!dateEnabled) {
                mBtnCancel.setVisibility(View.GONE);
                mBtnSave.setVisibility(View.GONE);
                mChkEnableComment.setClickable(false);
                mChkNotify.setClickable(false);
                mChkClass.setClickable(false);
                mChkStudent.setClickable(false);
                mChkDate.setClickable(false);
                mEdtContent.setEnabled(false);
                mEdtTitle.setEnabled(false);
            }
        }
        // Only the counter is restored, so new attachments keep getting ids beyond those already
        // handed out.
        if (savedInstanceState != null) {
            imageCounter = savedInstanceState.getInt("imageId", imageCounter);
        }
        // Created here because submitNotice calls show on it without a null check, which needs
        // onCreateView to have run first.
        progressDialog = new LoadingDialog(context, "Please wait...");
        ((AppCompatActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The length filter enforces the 300 characters that the counter and validateInput also
        // use.
        edtSms.setFilters(new InputFilter[]{
                AppUtils.TEXT_INPUT_FILTER, new InputFilter.LengthFilter(300)
        });
        // The SMS option is offered only when SMS is enabled and the user type is 1. The text
        // field and counter stay hidden until the box is ticked.
        if (AppPreferences.isSms(context) && AppPreferences.getUserTypeId(context) == 1) {
            checkBoxSms.setVisibility(View.VISIBLE);
            edtSms.setVisibility(View.GONE);
            txtSmsLength.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Stores the picked date in the shared calendar and goes straight on to the time picker, whose
     * callback finishes the value, so a date is never saved without a time.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        showTimePicker();
    }

    /**
     * Dismisses the loading dialog with the view, so it does not stay on screen after the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null)
            progressDialog.dismiss(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The context is cleared on detach and set again in onAttach.
        context = null;
    }

    /**
     * Saves the attachment counter; the attachment lists themselves are not saved here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("imageId", imageCounter);
    }

    /**
     * With unsaved content a Yes/No dialog is shown and true is returned; Yes closes the activity.
     * With nothing to lose, false is returned.
     */
    @Override
    public boolean onBackPressed() {
        if (hasUnsavedContent()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Confirm")
                    .setMessage("Your changes will be discarded, are you sure you want to go back ?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Objects.requireNonNull(getActivity()).finish();
                        }
                    }).create().show();
            return true;
        } else
            return false;

    }

    /**
     * Keeps notifyNow and commentEnabled in step with their boxes and shows or hides the SMS text
     * and counter with the SMS box.
     */
    @OnCheckedChanged({R.id.chkNotifyMe, R.id.chkenableComment, R.id.chkSms})
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.chkNotifyMe:
                notifyNow = isChecked;
                break;
            case R.id.chkenableComment:
                commentEnabled = isChecked;
                break;
            case R.id.chkSms:
                if (isChecked) {
                    edtSms.setVisibility(View.VISIBLE);
                    txtSmsLength.setVisibility(View.VISIBLE);
                } else {
                    txtSmsLength.setVisibility(View.GONE);
                    edtSms.setVisibility(View.GONE);
                }
                break;
        }

    }

    @OnClick({R.id.chkDate, R.id.chkStudent, R.id.chkClass, R.id.chkAdminClass, R.id.btnPreview, R.id.btnSave, R.id.btnCancel, R.id.imgCamera, R.id.imgVideo, R.id.imgAttachment})
    public void onClick(View v) {
        switch (v.getId()) {
            // Ticking the date box shows the due label and sets dueDate to the current time.
            // Unticking clears both, so no due date is sent.
            case R.id.chkDate:
                if (mChkDate.isChecked()) {
                    mTxtAssignmentDummyDate.setVisibility(View.VISIBLE);
                    mTxtAssignmentDummyDate.setClickable(true);
                    mTxtAssignmentDummyDate.setText(DateUtils.formatDate("MMM dd yyyy hh:mma", Calendar.getInstance().getTimeInMillis()));
                    dueDate = DateUtils.formatDate("MMM dd yyyy hh:mma", Calendar.getInstance().getTimeInMillis());
                } else {
                    mTxtAssignmentDummyDate.setClickable(false);
                    mTxtAssignmentDummyDate.setVisibility(View.GONE);
                    mTxtAssignmentDummyDate.setText("");
                    dueDate = "";
                }
                break;
            case R.id.chkStudent:
                // Coming from a class target, the old class selection is cleared so class ids are
                // not sent as people ids.
                if (mCheckAdminClass.isChecked() || mChkClass.isChecked()) {
                    selectedEntityIds = new ArrayList<>();
                    AppPreferences.setSelectedStudent(context, "");
                }

                // For users of type 1 who are not admins, with notice comments on, the comment box
                // is only ever shown here, for a checked teacher target, and never hidden. Other
                // users see it for a checked student target and lose it otherwise.
                if ((AppPreferences.isNoticeComment(context) && AppPreferences.getUserTypeId(context) == 1)
                        && !isAdmin) {
                    if (mChkStudent.getText().toString().equalsIgnoreCase("teacher") && mChkStudent.isChecked())
                        mChkEnableComment.setVisibility(View.VISIBLE);

                } else if (mChkStudent.getText().toString().equalsIgnoreCase("Student") && mChkStudent.isChecked())
                    mChkEnableComment.setVisibility(View.VISIBLE);
                else
                    mChkEnableComment.setVisibility(View.GONE);

                // The box is forced checked even when the tap unchecked it, because the list
                // screen is opened in either case.
                mChkStudent.setChecked(true);
                mChkClass.setChecked(false);
                mCheckAdminClass.setChecked(false);
                forEntity = mChkStudent.getText().toString();
                Intent intent = new Intent(context, StudentListActivity.class);
                Bundle b = new Bundle();
                b.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", teacherClassId);
                b.putInt("taltalix.intent.extra.CLASS_ID", classId);
                // The list screen is told which kind of entity to list through the lower-cased
                // label, e.g. "teacher".
                b.putString("extra_activity_from", forEntity.toLowerCase());
                // The current selection is passed with a trailing comma, e.g. ids 12 and 15 become
                // "12,15,".
                selectedEntityIds = new ArrayList<>(Arrays.asList(AppPreferences.getSelectedStudent(context).split(",")));
                if (selectedEntityIds != null && selectedEntityIds.size() > 0) {
                    idsBuilder = new StringBuilder();
                    for (String s : selectedEntityIds) {
                        idsBuilder.append(s);
                        idsBuilder.append(",");
                    }
                    b.putString("taltalix.intent.extra.STUDENT_LIST", idsBuilder.toString());
                }
                b.putString("taltalix.intent.extra.SUBID", subjectId);
                b.putString("taltalix.intent.extra.SELECTED_DATE", mTxtAssignmentDummyDate.getText().toString());
                intent.putExtras(b);
                // Request code 3 is handled in onActivityResult, which reads the list screen's
                // result.
                startActivityForResult(intent, 3);
                break;
            case R.id.chkClass:
                // Tapping the class box always checks it, so the branch below always runs: the
                // target becomes the whole class, stored as classId, with the other boxes cleared.
                mChkClass.setChecked(true);
                if ((AppPreferences.isNoticeComment(context) && AppPreferences.getUserTypeId(context) != 1)
                        || isAdmin)
                    mChkEnableComment.setVisibility(View.VISIBLE);
                else
                    mChkEnableComment.setVisibility(View.GONE);
                if (mChkClass.isChecked()) {
                    mChkStudent.setChecked(false);
                    mCheckAdminClass.setChecked(false);
                    AppPreferences.setSelectedStudent(context, String.valueOf(classId));
                    forEntity = mChkClass.getText().toString();
                }
                break;


            case R.id.chkAdminClass:
                // Mirrors the student branch: a previous student or class selection is cleared
                // before choosing classes to coordinate.
                if (mChkStudent.isChecked() || mChkClass.isChecked()) {
                    selectedEntityIds = new ArrayList<>();
                    AppPreferences.setSelectedStudent(context, "");
                }

                if ((AppPreferences.isNoticeComment(context) && AppPreferences.getUserTypeId(context) != 1)
                        || isAdmin)
                    mChkEnableComment.setVisibility(View.VISIBLE);
                else
                    mChkEnableComment.setVisibility(View.GONE);
                mChkStudent.setChecked(false);
                mCheckAdminClass.setChecked(true);
                // adminClassBox is the clicked view itself.
                CheckBox adminClassBox = v.findViewById(R.id.chkAdminClass);
                mChkClass.setChecked(false);
                forEntity = adminClassBox.getText().toString();
                Intent adminClassIntent = new Intent(context, StudentListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", teacherClassId);
                // This screen is told to list classes for a coordinator through a fixed label
                // instead of the box text.
                bundle.putString("extra_activity_from", "Class Coordinator");
                selectedEntityIds = new ArrayList<>(Arrays.asList(AppPreferences.getSelectedStudent(context).split(",")));
                if (selectedEntityIds != null && selectedEntityIds.size() > 0) {
                    idsBuilder = new StringBuilder();
                    for (String s : selectedEntityIds) {
                        idsBuilder.append(s);
                        idsBuilder.append(",");
                    }
                    bundle.putString("taltalix.intent.extra.STUDENT_LIST", idsBuilder.toString());
                }
                bundle.putString("taltalix.intent.extra.SELECTED_DATE", mTxtAssignmentDummyDate.getText().toString());
                adminClassIntent.putExtras(bundle);
                // Shares request code 3 with the student list, so both results are handled by the
                // same branch in onActivityResult.
                startActivityForResult(adminClassIntent, 3);

                break;
            case R.id.btnPreview:
                // Preview and Save both require validateInput to pass first.
                if (validateInput())
                    openPreview();
                break;
            case R.id.btnSave:
                if (validateInput()){
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setTitle("Confirm");
                    builder.setCancelable(false);
                    // The message names the school for a school target, otherwise "selected" and
                    // the lower-cased target, e.g. "selected teacher".
                    builder.setMessage(
                            "Are you sure you want to send this notice to " + (forEntity.equalsIgnoreCase("school") ? forEntity.toLowerCase() : " selected " + forEntity.toLowerCase()) + " ?");
                    // No only closes the dialog and dismisses the loading dialog in case it is
                    // showing; nothing is sent.
                    builder.setNegativeButton("No",
                            (dialog, which) -> {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();

                                }
                                dialog.dismiss();

                            });
                    // Yes starts submitNotice, which checks the network before anything else.
                    builder.setPositiveButton("Yes",
                            (dialog, which) -> submitNotice());


                    androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                break;

            case R.id.btnCancel:
                ((AppCompatActivity) this.context).finish();
                break;

            case R.id.imgCamera:
                // Picked images come back under request code 234 with the "images" extra.
                Intent albumIntent = new Intent(getActivity(), AlbumSelectActivity.class);
                // limit on number of images that can be selected
                albumIntent.putExtra("limit", 5);
                startActivityForResult(albumIntent, 234);
                break;
            case R.id.imgVideo:
                // The video button only shows a toast.
                Toast.makeText(context, "Coming soon..", Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgAttachment:
                // Without audio the recorder opens directly. With audio the user must first
                // confirm replacing it.
                if (!hasAudio) {
                    Intent recorderIntent = new Intent(context, AudioRecorderActivity.class);
                    startActivityForResult(recorderIntent, 103);
                } else {
                    AlertDialog.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setTitle("")
                            .setMessage("You have already created an audio message. Are you sure to replace that message with new message?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The old audio record is removed when its id equals a child
                                    // position, and that child is hidden before the recorder opens
                                    // again under request code 103.
                                    for (int i = 0; i < mLinearImage.getChildCount(); i++) {

                                        for (int j = 0; j < attachments.size(); j++) {
                                            if (attachments.get(j).isAudio() && attachments.get(j).getId() == i) {
                                                attachments.remove(j);
                                                hasAudio = false;
                                                mLinearImage.getChildAt(i).setVisibility(View.GONE);
                                            }
                                        }


                                    }
                                    dialog.dismiss();
                                    Intent recorderIntent = new Intent(context, AudioRecorderActivity.class);
                                    startActivityForResult(recorderIntent, 103);

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();


                }
                break;
        }
    }

    /**
     * The date labels get their click listeners here. Each sets pickingFromDate and opens the date
     * picker on the date its label shows, or on today when the label is empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTxtAssignmentDummyDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickingFromDate = false;
                // This local calendar shadows the shared field and only seeds the picker. The
                // picked value reaches the field through onDateSet.
                final Calendar calendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(mTxtAssignmentDummyDate.getText().toString())) {
                    // This label is parsed with the full date-time pattern it is written with, as
                    // the from label is.
                    calendar.setTimeInMillis(DateUtils.parseMillis("MMM dd yyyy hh:mma", mTxtAssignmentDummyDate.getText().toString()));
                }
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(NewNoticeFragmentCoordinator.this, year, month, day);
                datePickerDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Datepickerdialog");
                AppUtils.setupDatePicker(context, datePickerDialog);
                // The minimum date is the date the label already shows, so a new pick can move
                // that date forward but never earlier.
                calendar.set(year, month, day);

                datePickerDialog.setMinDate(calendar);
            }
        });

        txtAssignmentFromDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the due label, but marks the pick as the from date.
                pickingFromDate = true;
                final Calendar calendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(txtAssignmentFromDate.getText().toString())) {
                    calendar.setTimeInMillis(DateUtils.parseMillis("MMM dd yyyy hh:mma", txtAssignmentFromDate.getText().toString()));
                }
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(NewNoticeFragmentCoordinator.this, year, month, day);
                datePickerDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Datepickerdialog");
                AppUtils.setupDatePicker(context, datePickerDialog);
                calendar.set(year, month, day);

                datePickerDialog.setMinDate(calendar);
            }
        });


    }

    /**
     * Only RESULT_OK is handled. Code 234 brings picked images, 103 a new recording and 3 the
     * chosen targets.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 234) {
                try {
                    ArrayList<File> selectedImages = new ArrayList<>();
                    ArrayList<Image> images = null;
                    // Any failure while reading the picked images, such as a missing extra, is
                    // caught below and only printed, so the images picked so far stay attached.
                    images = data.getParcelableArrayListExtra("images");
                    int count = images.size();
                    for (int i = 0; i < count; i++) {

                        selectedImages.add(new File((images.get(i).path)));
                        // The Uri goes to the preview list, while the attachment stores the path
                        // given by FilePathResolver, which is what submitNotice uploads.
                        selectedImageUris.add(Uri.fromFile(new File(images.get(i).path)));

                        FilePathResolver resolver = new FilePathResolver();
                        String actualFilePath = resolver.getRealPath(getActivity(), String.valueOf(Uri.fromFile(new File(images.get(i).path))));
                        attachments.add(new Attachment(imageCounter, actualFilePath));

                        // Each image is decoded at full size once, to make the thumbnail added by
                        // addAttachmentView.
                        Bitmap bmp = BitmapFactory.decodeFile(images.get(i).path);
                        if (bmp != null) {
                            mImageScroll.setVisibility(View.VISIBLE);
                            addAttachmentView(bmp, false);
                        } else {
                            // No thumbnail, but the record keeps its own id.
                            imageCounter++;
                        }
                    }
                    List<MultipartBody.Part> list = new ArrayList<>();
                    for (int i = 0; i < selectedImages.size(); i++) {
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), selectedImages.get(i));
                        MultipartBody.Part body = MultipartBody.Part.createFormData("files[]", selectedImages.get(i).getName(), requestFile);
                        list.add(body);
                    }
                    selectedImages.size();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 103) {
                // The new recording's path is taken from the AudioRecorder singleton inside
                // addAttachmentView.
                mImageScroll.setVisibility(View.VISIBLE);
                addAttachmentView(null, true);

            } else if (requestCode == 3) {
                // The list screen's ids are kept only when it returned them. An empty list
                // unchecks the admin class box.
                if (data != null && data.hasExtra("taltalix.intent.extra.STUDENT_LIST"))
                    selectedStudents = data.getStringArrayListExtra("taltalix.intent.extra.STUDENT_LIST");
                if (selectedStudents.isEmpty()) {
                    mCheckAdminClass.setChecked(false);
                }
            }
        }

    }

    /**
     * The context is kept for toasts, preferences and dialogs. onDetach sets it back to null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
