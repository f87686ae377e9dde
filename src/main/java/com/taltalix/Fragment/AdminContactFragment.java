/*
 * Shows the shared plain layout, handed to the Fragment constructor, and adds nothing besides its
 * TAG.
 */
package com.taltalix.Fragment;

import androidx.fragment.app.Fragment;

import com.taltalix.R;

public class AdminContactFragment extends Fragment {

    public static final String TAG = "AdminContactFragment";

    public AdminContactFragment() {
        super(R.layout.fragment_plain);
    }
}
