/*
 * Shows the QR code sharing screen by inflating its layout; the fragment keeps no state and adds
 * no behavior beyond that view.
 */
package com.obdarix.healthlete.raldetra.fragment.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obdarix.healthlete.raldetra.R;

public class BPShareQrCodeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bp_share_qr_code, container, false);
    }
}
