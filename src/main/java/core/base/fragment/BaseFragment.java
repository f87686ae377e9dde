package core.base.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import core.base.ui.BackHandler;

/** Base of the app's fragments: binds the views of its layout and passes on back presses. */
public abstract class BaseFragment extends Fragment implements BackHandler {

    protected void bindViews(View view) {
        ButterKnife.bind(this, view);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
