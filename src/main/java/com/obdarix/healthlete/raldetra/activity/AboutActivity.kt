/*
 * Shows a help page, loaded from the about URL string resource, inside a fragment tagged
 * BP_ABOUT_FRAGMENT under a themed action bar with an up button. onCreate adds that fragment or
 * refreshes the one the manager restored. onPause and onResume find it by the same tag to detach
 * and reattach it. Pressing up closes the screen with a result.
 */
package com.obdarix.healthlete.raldetra.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.bloodpressure.ThemeManager
import com.obdarix.healthlete.raldetra.R
import com.nm2m.healthlete.appcore.Fragment.HelpFragment

class AboutActivity : AppCompatActivity() {
    private var aboutFragment:Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tm = ThemeManager(this)
        tm.applyTheme()
        // -- start -- change status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val outValue = TypedValue()
            // Runs after applyTheme so the attribute resolves against the chosen theme; with
            // resolveRefs true, resourceId names the colour resource behind it.
            theme.resolveAttribute(R.attr.theme_color_pressed, outValue, true)
            val colorId = outValue.resourceId
            // statusBarColor exists only from API 21, hence the version check around this block.
            window.statusBarColor = resources.getColor(colorId)
        }
        // -- end -- change status bar color
        setContentView(R.layout.activity_about)
        // Throws if the applied theme supplies no action bar.
        val actionBar = supportActionBar!!
        actionBar.setTitle(R.string.title_activity_about)
        val aboutUrl = this.resources.getString(R.string.url_about)
        val fragmentManager = supportFragmentManager
        // Non-null when the activity is recreated and the fragment manager has restored the
        // fragment from saved state.
        aboutFragment = fragmentManager.findFragmentByTag("BP_ABOUT_FRAGMENT")
        val fragmentTransaction = fragmentManager.beginTransaction()
        val helpFragment = HelpFragment()
        helpFragment.setUrl(aboutUrl)
        if (aboutFragment == null) {
            fragmentTransaction.add(R.id.bpHelpFragment, helpFragment, "BP_ABOUT_FRAGMENT")
            aboutFragment = helpFragment
        } else {
            val fragment = aboutFragment as HelpFragment
            fragment.setUrl(aboutUrl)
            // Detaching and then attaching in one transaction tears down and recreates the
            // fragment's view while keeping the same instance.
            fragmentTransaction.detach(aboutFragment as HelpFragment)
            fragmentTransaction.attach(fragment)
        }
        fragmentTransaction.commit()
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.about, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            val data = Intent()
            data.putExtra("isChanged", true)
            // The caller receives RESULT_OK with isChanged set to true; control still falls
            // through to the superclass handler below.
            setResult(RESULT_OK, data)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentByTag("BP_ABOUT_FRAGMENT")
        if (fragment != null) {
            val transaction = fragmentManager.beginTransaction()
            // Detaching destroys the fragment's view but keeps the instance registered under its
            // tag, which is what onResume looks up.
            transaction.detach(fragment)
            transaction.commit()
        }
    }

    override fun onResume() {
        super.onResume()
        val fragment = supportFragmentManager.findFragmentByTag("BP_ABOUT_FRAGMENT")
        if (fragment != null) {
            // Attaches again the page that onPause detached.
            supportFragmentManager.beginTransaction().attach(fragment).commit()
        }
    }
}
