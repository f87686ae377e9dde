/*
 * Shows the shared plain layout, handed to the Fragment constructor, and adds nothing besides its
 * TAG.
 */
package com.taltalix.Fragment;

import androidx.fragment.app.Fragment;

import com.taltalix.R;

public class ApprovedWorkFragment extends Fragment {

    public static final String TAG = "ApprovedWorkFragment";

    public ApprovedWorkFragment() {
        super(R.layout.fragment_plain);
    }
}
