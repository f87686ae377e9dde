package core.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.taltalix.R;

/**
 * Base of the app's screens: sets the layout the subclass names and installs the toolbar with
 * id {@code toolbar}, when the layout has one, as the action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
        }
    }

    protected boolean hasToolbar() {
        return getToolbar() != null;
    }

    protected Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
