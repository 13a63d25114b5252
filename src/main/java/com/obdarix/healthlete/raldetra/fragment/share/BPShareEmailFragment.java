/*
 * Exports the chosen range as a CSV file, as BPShareFileFragment does, and offers it to email
 * apps.
 */
package com.obdarix.healthlete.raldetra.fragment.share;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.obdarix.healthlete.raldetra.R;

import java.io.File;

/**
 * The file export of BPShareFileFragment, handed to an email app as an attachment through the
 * app's FileProvider.
 */
public class BPShareEmailFragment extends BPShareFileFragment {

    @Override
    int titleId() {
        return R.string.bp_drawer_menu_share_email;
    }

    @Override
    void onExported(File file) {
        Uri attachment = FileProvider.getUriForFile(requireActivity(),
                requireActivity().getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        // message/rfc822 limits the chooser to apps that handle email.
        send.setType("message/rfc822");
        send.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        send.putExtra(Intent.EXTRA_STREAM, attachment);
        // Lets the chosen app read the content Uri, since the file is in this app's storage.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.bp_share_email_chooser)));
    }
}
