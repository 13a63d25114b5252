/*
 * Shows the activity stream screen by inflating fragment_activity_stream without attaching it to
 * the container; the fragment has no state or other behaviour.
 */
package com.obdarix.healthlete.raldetra.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obdarix.healthlete.raldetra.R;

/**
 * Activity stream
 */
public class ActivityStreamFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_activity_stream, container, false);
    }
}
