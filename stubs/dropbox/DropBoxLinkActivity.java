/*
 * Stand-in for Dropbox's sign-in page: asks for the account name, links that account with the
 * DropBox stand-in whose root directory comes in extra ROOT, and returns RESULT_OK.
 */
package dropbox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

public class DropBoxLinkActivity extends Activity implements View.OnClickListener {

    public static final String ROOT = "ROOT";

    private EditText accountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Dropbox");
        accountName = new EditText(this);
        accountName.setId(android.R.id.edit);
        accountName.setHint("Dropbox account (e-mail)");
        Button link = new Button(this);
        link.setId(android.R.id.button1);
        link.setText("Link");
        link.setOnClickListener(this);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(accountName);
        page.addView(link);
        setContentView(page);
    }

    @Override
    public void onClick(View v) {
        String name = accountName.getText().toString().trim();
        if (name.isEmpty()) {
            return;
        }
        try {
            new DropBox(new File(getIntent().getStringExtra(ROOT))).link(name);
            setResult(RESULT_OK);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
