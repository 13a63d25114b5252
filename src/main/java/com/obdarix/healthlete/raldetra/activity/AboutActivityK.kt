/*
 * Shows the about URL in a help fragment tagged BP_ABOUT_FRAGMENT, using the activity_about_k
 * layout and leaving the status bar colour as the theme sets it. onCreate adds the fragment or
 * refreshes a restored one. onPause detaches it and onResume reattaches it, both finding it by
 * that tag. The up button returns RESULT_OK with an isChanged flag.
 */
package com.obdarix.healthlete.raldetra.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.bloodpressure.ThemeManager
import com.obdarix.healthlete.raldetra.R
import com.nm2m.healthlete.appcore.Fragment.HelpFragment

class AboutActivityK : AppCompatActivity() {
    private var aboutFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tm = ThemeManager(this)
        // The theme is applied before setContentView so the inflated views pick up its attributes.
        tm.applyTheme()
        setContentView(R.layout.activity_about_k)
        // Throws if the applied theme supplies no action bar.
        val actionBar = supportActionBar!!
        actionBar.setTitle(R.string.title_activity_about)
        val aboutUrl = getResources().getString(R.string.url_about)
        val fragmentManager = supportFragmentManager
        // Non-null after recreation, when the fragment manager has restored the fragment from
        // saved state.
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
            // Detaching and then attaching in one transaction rebuilds the fragment's view on the
            // same instance.
            fragmentTransaction.detach(aboutFragment as HelpFragment)
            fragmentTransaction.attach(fragment)
        }
        fragmentTransaction.commit()
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.about, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            val data = Intent()
            data.putExtra("isChanged", true)
            // The caller receives RESULT_OK with isChanged set to true, and the superclass handler
            // still runs afterwards.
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
            // Drops the fragment's view while keeping it under its tag for onResume to reattach.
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
