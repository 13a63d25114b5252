/*
 * Inflates the import layout and fills its single list with an OtherAppAdapter made from the
 * hosting activity; all rows and their behaviour come from that adapter, and the fragment keeps no
 * state of its own.
 */
package com.obdarix.healthlete.raldetra.fragment.importasrestore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.pelrera.OtherAppAdapter;

import com.obdarix.healthlete.raldetra.R;

public class PelreRaOtherAppFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup contentView =
                (ViewGroup) inflater.inflate(R.layout.fragment_bp_import_other_app, container, false);
        ListView lstMenu = contentView.findViewById(R.id.lstOtherAppImport);
        lstMenu.setAdapter(new OtherAppAdapter(getActivity()));
        return contentView;
    }
}
