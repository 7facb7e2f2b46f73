/*
 * Shows an untitled about dialog whose version label gets the installed app's version name
 * appended, and whose two link rows each open a web address from string resources through an app
 * chooser. onCreateView inflates the layout, registers this fragment as click listener on both
 * links and fills in the version text. onClick maps the tapped view's id to a URL resource and
 * hands it to goToUrl.
 */
package com.pririmex.alainalhasadroqia.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pririmex.alainalhasadroqia.R;

public class AboutFragment extends DialogFragment implements View.OnClickListener {

    private TextView facebookTV;
    private TextView websiteTV;
    private TextView versionTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Removing the title must be requested before the dialog's content view is installed,
        // which is why it comes before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        facebookTV = view.findViewById(R.id.rootdevFacebook);
        websiteTV = view.findViewById(R.id.rootdevWebsite);
        versionTV = view.findViewById(R.id.aboutVersion);

        facebookTV.setOnClickListener(this);
        websiteTV.setOnClickListener(this);

        // Appends to whatever label text the layout already holds; if the version lookup fails the
        // suffix is empty and only a trailing space is added.
        versionTV.setText(versionTV.getText() + " " + getAppVersionName());
        return view;
    }

    /**
     * Reads versionName for this app's own package; returns the empty string when the package
     * manager reports the name as not found.
     */
    private String getAppVersionName() {
        String result = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            result = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    @Override
    public void onClick(View v) {

        // Ids other than the two link rows fall through with no action.
        switch (v.getId()) {
            case R.id.rootdevFacebook:
                goToUrl(getResources().getString(R.string.face_url));
                break;
            case R.id.rootdevWebsite:
                goToUrl(getResources().getString(R.string.web_url));
                break;
        }
    }

    private void goToUrl(String url) {
        // Wrapping the VIEW intent in a chooser makes the user pick the handling app each time
        // rather than using a remembered default.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        String title = getString(R.string.chooser_title);
        Intent chooser = Intent.createChooser(intent, title);
        startActivity(chooser);
    }
}
