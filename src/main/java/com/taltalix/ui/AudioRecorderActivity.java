/*
 * Lets the user make one recording through the shared AudioRecorder instance. The button toggles
 * between starting and stopping, and asks for the microphone permission first when it is missing.
 * Recording state lives in AudioRecorder, not in the activity, so each press asks isRecording()
 * which way to go. A stop that returns true sets RESULT_OK and closes the screen. A stop that
 * returns false resets the labels so the user can record again.
 */
package com.taltalix.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.taltalix.R;
import com.taltalix.model.AudioRecorder;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.PermissionUtils;

import java.io.IOException;

import core.base.ui.BaseActivity;

/**
 * Records an audio message into {@link AudioRecorder}: the button starts the recording and stops
 * it again, and a finished recording returns RESULT_OK. Going back while recording drops it.
 */
public class AudioRecorderActivity extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult matches to pick out this permission request.
     */
    private static final int REQUEST_RECORD = 1;

    private TextView txtStatus;
    private Button btnRecord;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_audio_recorder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasToolbar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }
        txtStatus = findViewById(R.id.txtRecordStatus);
        btnRecord = findViewById(R.id.btnRecord);
        // The branch follows the recorder's state rather than the button text, so the toggle does
        // not depend on the labels.
        btnRecord.setOnClickListener(v -> {
            if (AudioRecorder.getInstance().isRecording()) {
                stopRecording();
            } else if (PermissionUtils.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                startRecording();
            } else {
                // Nothing starts here; startRecording runs from onRequestPermissionsResult once
                // the grant arrives.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD);
            }
        });
    }

    private void startRecording() {
        try {
            AudioRecorder.getInstance().start(this);
            txtStatus.setText(R.string.audio_recording);
            btnRecord.setText(R.string.audio_stop);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, R.string.audio_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        // On false the activity stays open and the button goes back to its record label.
        if (AudioRecorder.getInstance().stop()) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            txtStatus.setText(R.string.audio_too_short);
            btnRecord.setText(R.string.audio_record);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both branches check the request code, so results for any other code pass through
        // untouched.
        if (requestCode == REQUEST_RECORD && PermissionUtils.verifyPermissions(grantResults)) {
            startRecording();
        } else if (requestCode == REQUEST_RECORD) {
            Toast.makeText(this, R.string.audio_permission, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The return value of stop() is ignored on this path, so no result is set.
        if (AudioRecorder.getInstance().isRecording()) {
            AudioRecorder.getInstance().stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
