/*
 * Renders one client's details from a JSON string passed in the fragment arguments. onCreateView
 * parses the string with Gson, then fills the status badge and the handling-agent label. It then
 * builds a sectioned list of phone, email and address rows in a ClientInfoListAdapter. initFields
 * must run before the status and list steps, since it creates the holder and adapter they write
 * into. Each view creation starts from a fresh adapter, so rows are not carried over between
 * views.
 */
package com.braretro.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braretro.R;
import com.braretro.dto.BmbyClientsInfoResponse;
import com.braretro.ui.adapters.ClientInfoListAdapter;
import com.braretro.ui.adapters.models.AddressViewModel;
import com.braretro.ui.adapters.models.EmailViewModel;
import com.braretro.ui.adapters.models.PhoneViewModel;
import com.braretro.ui.adapters.models.TitleViewModel;
import com.braretro.utils.Utils;
import com.google.gson.Gson;

public class ClientInfoFragment extends Fragment {

    //region Fields
    private static final String CLIENT = "client";
    /**
     * Parsed client record, shared by onCreateView and InitializeAdapterClientInfoData, so it must
     * be set before the list is built.
     */
    private BmbyClientsInfoResponse bmbyClientInfo;
    private ClientHolder cHolder;

    private ClientInfoListAdapter cAdapter;

    /**
     * Scratch slots reused row by row: each keeps only the last row of its kind, while the adapter
     * holds them all.
     */
    TitleViewModel tHoder;
    PhoneViewModel pHolder;
    EmailViewModel eHolder;
    AddressViewModel addHolder;
    //endregion

    //region onCreateView
    public ClientInfoFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_client_info, container, false);
        // Falls back to an empty JSON object when the key is absent, so Gson builds an object with
        // no fields set from JSON.
        String jClient = this.getArguments().getString(CLIENT, "{}");
        Gson gson = new Gson();
        this.bmbyClientInfo = gson.fromJson(jClient, BmbyClientsInfoResponse.class);
        // Returning null from onCreateView leaves the fragment without any view.
        if (this.bmbyClientInfo == null) return null;
        initFields(rootView);
        //region status
        if (!bmbyClientInfo.status.isEmpty()) {
            cHolder.statusIndicator.setText(bmbyClientInfo.status);
            // The cast requires the status view's background to be a shape drawable; recoloring it
            // tints the badge per stage.
            GradientDrawable bgShape = (GradientDrawable) cHolder.statusIndicator.getBackground();
            if (bmbyClientInfo.stage_color != null) {
                // parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException on any other string.
                bgShape.setColor(Color.parseColor(bmbyClientInfo.stage_color));
            } else {
                bgShape.setColor(getResources().getColor(R.color.default_stage_color_ui));
            }
            cHolder.statusIndicator.setVisibility(View.VISIBLE);
        }
        if (!bmbyClientInfo.agent.isEmpty()) {
            cHolder.agent.setText(getString(R.string.ClientInfoFragment_handle_by) + bmbyClientInfo.agent);
        }
        //endregion
        InitializeAdapterClientInfoData();

        cHolder.detailsInfoList.setAdapter(cAdapter);
        Utils.getListViewSize(cHolder.detailsInfoList);

        return rootView;
    }
        //endregion

    //region initFields
        private void initFields(View rootView) {
            cHolder = new ClientHolder();
            cHolder.statusIndicator = (TextView) rootView.findViewById(R.id.item_status);
            cHolder.agent = (TextView) rootView.findViewById(R.id.item_status_who_handle);
            cHolder.detailsInfoList = (ListView) rootView.findViewById(R.id.info_list);
            cAdapter = new ClientInfoListAdapter(getActivity());
        }
    //endregion

    //region InitializeAdapterClientInfoData
    private void InitializeAdapterClientInfoData() {
        //region Phone section
        if (bmbyClientInfo.phone.size() > 0) {
            // Each section is a title row followed by its entries, and a section with an empty
            // list adds nothing, not even its title.
            tHoder = new TitleViewModel(getString(R.string.ClientInfoFragment_header_phones), false);
            cAdapter.addItem(tHoder);
            int i = 0;
            for (PhoneViewModel phone : bmbyClientInfo.phone) {
                if (phone.number != null && !phone.number.isEmpty()) {
                    // Only the entry at the list's last index gets true. With numbers [a, b, ""],
                    // index 2 is skipped for its empty number, so no added row gets true.
                    if (i == bmbyClientInfo.phone.size() - 1)
                        pHolder = new PhoneViewModel(phone.title, phone.number, phone.type, true);
                    else
                        pHolder = new PhoneViewModel(phone.title, phone.number, phone.type, false);
                    cAdapter.addItem(pHolder);
                }
                // Counts every source entry, skipped or not, so i stays equal to the position in
                // bmbyClientInfo.phone.
                i++;
            }
        }
        //endregion
        //region Email section
        if (bmbyClientInfo.email.size() > 0) {
            tHoder = new TitleViewModel(getString(R.string.ClientInfoFragment_header_email), false);
            cAdapter.addItem(tHoder);
            int i = 0;
            for (EmailViewModel email : bmbyClientInfo.email) {
                if (email.email != null && !email.email.isEmpty()) {
                    // Same last-index rule as phones: only the entry at email.size() - 1 is
                    // flagged, and only if its address is non-empty.
                    if (i == bmbyClientInfo.email.size() - 1)
                        eHolder = new EmailViewModel(email.title, email.email, true);
                    else
                        eHolder = new EmailViewModel(email.title, email.email, false);
                    cAdapter.addItem(eHolder);
                }
                i++;
            }
        }
        //endregion
        //region address section
        if (bmbyClientInfo.address != null && !bmbyClientInfo.address.isEmpty()) {
            tHoder = new TitleViewModel(getString(R.string.ClientInfoFragment_header_address), false);
            cAdapter.addItem(tHoder);
            addHolder = new AddressViewModel(bmbyClientInfo.address, false);
            cAdapter.addItem(addHolder);
        }
        //endregion
    }
    //endregion

    public static class ClientHolder {
        public LinearLayout infoContainer;
        public TextView statusIndicator;
        public TextView agent;
        public ListView detailsInfoList;
    }

}
