/*
 * Lists three legal document titles and opens the matching web address when one is tapped. Titles
 * come from string resources, and each list position maps to the address at the same index in
 * mUrls, so both must keep the same order and count.
 */
package com.solviren.android.commute.presenter.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.solviren.android.common.presenter.fragment.AbstractFragment;
import com.solviren.android.commutedev.R;

import java.util.ArrayList;
import java.util.List;

public class LegalFragment extends AbstractFragment {

    /**
     * Static, shared by every instance and filled once by the static block. Index 0 is
     * attributions, 1 the privacy policy and 2 the terms, matching the titles array.
     */
    static final List<String> mUrls = new ArrayList<String>();

    static {
        mUrls.add("http://info.vendor.example/attributions");
        mUrls.add("http://privacy.parent.example/");
        mUrls.add("http://info.vendor.example/mobile-terms-of-use");
    }

    protected ListView mListView;

    public static LegalFragment newInstance() {
        return new LegalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs an attached activity, because the titles are read from its resources before
        // inflating.
        final String[] titles = {getActivity().getString(R.string.legal_attributions),
                                 getActivity().getString(R.string.legal_privacy_policy),
                                 getActivity().getString(R.string.legal_terms_conditions)};

        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_legal, container, false);
        ButterKnife.inject(this, v);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, titles);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mUrls directly, so a title without a matching address would
                // throw IndexOutOfBoundsException.
                Uri uri = Uri.parse(mUrls.get(position));
                // ACTION_VIEW with an http URI lets the system choose an app that can show the
                // address.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(webIntent);
            }
        });
        return v;
    }
}
