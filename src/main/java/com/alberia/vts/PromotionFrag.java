/*
 * Shows two images that each open a fixed PDF download address in whatever app handles
 * ACTION_VIEW, one for the insurance claim form and one for the consent form.
 */
package com.alberia.vts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class PromotionFrag extends Fragment {
    private ImageView _claim_form_download, _insurence_consent_form;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_promotion, container, false);
        // The title is set only while the fragment is attached to an activity.
        if (getActivity() != null) getActivity().setTitle("Promotion");
        _claim_form_download = (ImageView) RootView.findViewById(R.id.claim_form_download);
        _insurence_consent_form = (ImageView) RootView.findViewById(R.id.insurence_consent_form);
        _claim_form_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is chosen by the f query parameter of the address; the system picks the
                // app that opens the link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/download/download.php?f=VTS-Insurance-Claim-Form.pdf"));
                startActivity(intent);
            }
        });
        _insurence_consent_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/download/download.php?f=VTS-Insurance-Consent-Form.pdf"));
                startActivity(intent);
            }
        });
        return RootView;
    }
}
