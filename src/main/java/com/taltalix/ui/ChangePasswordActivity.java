/*
 * Checks the three password fields locally and only then asks the server to change the password.
 * The user name and current password come from the stored credential string. The click handler
 * runs its checks in a fixed order and stops at the first failure with a toast. changePassword
 * then checks connectivity, shows the loading dialog and enqueues the call. Both callbacks dismiss
 * the dialog first. Only a response whose Status is Success rewrites the stored credentials and
 * closes the screen.
 */
package com.taltalix.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.taltalix.R;
import com.taltalix.api.ApiClient;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.LoadingDialog;

import core.base.ui.BaseActivity;
import core.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the signed-in user's password. The old password is checked against the stored
 * "user:password" before the server is asked; on success the new one is stored the same way.
 */
public class ChangePasswordActivity extends BaseActivity {

    @BindView(R.id.edtOldPwd)
    EditText mEdtOldPwd;

    @BindView(R.id.edtNewPwd)
    EditText mEdtNewPwd;

    @BindView(R.id.edtConfirmPwd)
    EditText mEdtConfirmPwd;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Created in onCreate, shown before each request and dismissed in both callbacks, so it must
     * exist before the button can be pressed.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to come first, because setSupportActionBar uses the bound toolbar field,
        // which is null until then.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        // getSupportActionBar() returns an action bar here because the toolbar was just installed
        // as one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.change_password);
        loadingDialog = new LoadingDialog(this, "Please wait...");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.btnChangePwd)
    public void onClick(View view) {
        // All three inputs are trimmed, so leading or trailing spaces never reach the comparison,
        // the request or the stored credentials.
        String oldPassword = mEdtOldPwd.getText().toString().trim();
        String newPassword = mEdtNewPwd.getText().toString().trim();
        String confirmPassword = mEdtConfirmPwd.getText().toString().trim();
        String stored = AppPreferences.getLoginCredentials(this);
        // Splits at the first colon: "u1:pa:ss" gives user "u1" and password "pa:ss". With no
        // colon the whole string is the user name and the current password is empty, so any
        // non-empty old password fails the match below.
        int separator = stored.indexOf(':');
        String userName = separator < 0 ? stored : stored.substring(0, separator);
        String currentPassword = separator < 0 ? "" : stored.substring(separator + 1);

        // The order decides which single toast appears: empty fields first, then the old-password
        // match, then new against confirm.
        if (TextUtils.isEmpty(oldPassword)) {
            Toast.makeText(this, R.string.enter_old_password, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, R.string.enter_new_password, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(this, R.string.enter_confirm_password, Toast.LENGTH_SHORT).show();
        } else if (!oldPassword.equals(currentPassword)) {
            Toast.makeText(this, R.string.wrong_old_password, Toast.LENGTH_SHORT).show();
        } else if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(this, R.string.passwords_do_not_match, Toast.LENGTH_SHORT).show();
        } else {
            hideKeyboard();
            changePassword(userName, oldPassword, newPassword);
        }
    }

    private void changePassword(final String userName, String oldPassword, final String newPassword) {
        // The offline return happens before the dialog is shown, so this path needs no dismiss.
        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        JsonObject requestBody = new JsonObject();
        // The body carries the stored DbCon value with the credentials; the auth token travels
        // separately as the call's first argument.
        requestBody.addProperty("DbCon", AppPreferences.getDbConnection(this));
        requestBody.addProperty("UserName", userName);
        requestBody.addProperty("OldPassword", oldPassword);
        requestBody.addProperty("NewPassword", newPassword);
        ApiClient.getInstance(this).getApiService().changePassword(AppUtils.getAuthToken(this), requestBody)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        loadingDialog.dismiss(ChangePasswordActivity.this);
                        // A body is needed to read Message and Status. A non-2xx response or an
                        // empty body shows the HTTP reason from response.message() instead.
                        if (response.isSuccessful() && response.body() != null) {
                            // Message is read before Status is checked, so the server's text is
                            // shown for both success and refusal.
                            String message = response.body().get("Message").getAsString();
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // Rebuilt in the same "user:password" form the click handler
                                // splits, so the next change treats the new password as current.
                                AppPreferences.setLoginCredentials(ChangePasswordActivity.this, userName + ":" + newPassword);
                                Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ChangePasswordActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        // Every transport failure shows the same not-responding toast. The fields
                        // keep their text, so the user can press the button again.
                        loadingDialog.dismiss(ChangePasswordActivity.this);
                        Toast.makeText(ChangePasswordActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
