/*
 * Inflates the shared plain layout in its own onCreateView, overriding BaseFragment, and adds no
 * other behaviour.
 */
package com.taltalix.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltalix.R;

import core.base.fragment.BaseFragment;

public class NewHomeworkFragment extends BaseFragment {

    public static final String TAG = "NewHomeworkFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_plain, container, false);
    }
}
