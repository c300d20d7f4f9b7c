/*
 * Hosts the information screen in a single fragment and opens the URLs that fragment asks for in a
 * dialog fragment.
 */
package com.sollaro.android.information;

import android.os.Bundle;

import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.ShowUrlContentFragment;

public class InformationActivity extends TTActivity implements
        InformationFragment.IInformationFragmentHolder {

    protected InformationFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the fragment the manager already holds under the "Information" tag, as after a
        // configuration change, so a new instance is built only when none exists.
        fragment = (InformationFragment) getSupportFragmentManager().findFragmentByTag("Information");
        if (fragment == null) {
            fragment = new InformationFragment();
        }
        replaceFragment(fragment, false, "Information");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void startShowUrlContentActivity(String url) {
        // Shows the URL in a dialog tagged "ShowURLContent" on top of this activity rather than
        // starting another activity.
        ShowUrlContentFragment.newInstance(url).show(getSupportFragmentManager(), "ShowURLContent");
    }

}
