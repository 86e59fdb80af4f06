/*
 * Shows a support screen with five image views, and each opens the phone dialer prefilled with its
 * own fixed number. dialPhoneNumber builds the tel: URI and opens the dialer only if an app can
 * handle it.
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

public class SupportFrag extends Fragment {

    private ImageView _support1, _support2, _support3, _support4, _support5;

    public SupportFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);

        //-----------setting title of action bar---------//
        if (getActivity() != null) {
            getActivity().setTitle("Support");
        }

        // All five IDs must exist in fragment_support, or findViewById returns null and the
        // setOnClickListener call below throws.
        _support1 = view.findViewById(R.id.support1);
        _support2 = view.findViewById(R.id.support2);
        _support3 = view.findViewById(R.id.support3);
        _support4 = view.findViewById(R.id.support4);
        _support5 = view.findViewById(R.id.support5);

        // Each listener only hands its own number to dialPhoneNumber; the call itself is never
        // placed automatically.
        _support1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhoneNumber("+15550100001");
            }
        });

        _support2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhoneNumber("+15550100002");
            }
        });

        _support3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhoneNumber("+15550100003");
            }
        });

        _support4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhoneNumber("+15550100004");
            }
        });
        _support5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhoneNumber("+15550100005");
            }
        });

        return view;
    }

    /**
     * ACTION_DIAL only fills in the dialer and the user still has to press call, so no call
     * permission is needed. The resolveActivity check means nothing happens on a device with no
     * dialer, instead of an ActivityNotFoundException. getActivity is used directly, so this must
     * run while the fragment is attached.
     */
    public void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
