package com.sollaro.android.information;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollaro.android.BuildConfig;
import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.rateapp.RateApp;
import com.sollaro.android.rateapp.TellAFriend;
import com.sollaro.android.termsofuse.DataProtection;
import com.sollaro.android.termsofuse.TermsOfUse;
import com.sollaro.android.util.GlobalSettings;

/**
 * The information screen: the app's version, terms of use, data protection, the web page of the terms,
 * contact, rating and tell-a-friend.
 */
public class InformationFragment extends TTFragment {

    public interface IInformationFragmentHolder {
        void startShowUrlContentActivity(String url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainFragmentLayout = inflater.inflate(R.layout.tt_information, container, false);

        findFooterAndHeaderNavigationCommands();

        mainFragmentLayout.findViewById(R.id.tt_editImageView).setVisibility(View.GONE);
        mainFragmentLayout.findViewById(R.id.tt_options_menu_button).setVisibility(View.GONE);
        ((TextView) mainFragmentLayout.findViewById(R.id.tt_headerTextView)).setText(R.string.tt_information);

        ((TextView) mainFragmentLayout.findViewById(R.id.tt_information_version)).setText(
                getString(R.string.tt_info_version) + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");

        mainFragmentLayout.findViewById(R.id.tt_information_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TermsOfUse((TTActivity) getActivity(), TermsOfUse.FROM_INFORMATION);
            }
        });
        mainFragmentLayout.findViewById(R.id.tt_information_data_protection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DataProtection((TTActivity) getActivity());
            }
        });
        mainFragmentLayout.findViewById(R.id.tt_information_web_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IInformationFragmentHolder) getActivity()).startShowUrlContentActivity(getString(R.string.tt_information_urlTerms)
                        .replace("__LANGUAGE_HOLDER__", GlobalSettings.getCurrentLanguageCodeForTermsOfUse(getActivity())));
            }
        });
        mainFragmentLayout.findViewById(R.id.tt_information_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.setData(Uri.parse("mailto:"));
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.tt_mail_android_address)});
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tt_mail_android_subject));
                email.putExtra(Intent.EXTRA_TEXT, getString(R.string.tt_mail_android_body));
                startActivity(Intent.createChooser(email, getString(R.string.tt_send_mail)));
            }
        });
        mainFragmentLayout.findViewById(R.id.tt_information_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateApp.callRating(getActivity());
            }
        });
        mainFragmentLayout.findViewById(R.id.tt_information_tell_a_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TellAFriend.tellAFriend(getActivity());
            }
        });

        return mainFragmentLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        String className = getClass().getSimpleName();
        MatomoAnalytics.trackScreen(getContext(), className + "/", className);
    }

    @Override
    protected void startPopupMenu(View view) {
    }

    @Override
    public void goingOffLine() {
    }

    @Override
    public void goingOnLine() {
    }
}
