/*
 * Turns a list of typed models into contact-info rows for a ListView: title, phone, email and
 * address rows, each with its own layout and view holder. getView reads the model's layout type
 * and hands off to one builder. The builder inflates and tags a new row or reuses the tagged
 * holder of a recycled one, then binds text and click handlers. Phone, SMS, email and navigation
 * actions go through Utils with the activity, and each handler looks up its model by the captured
 * position at click time. Items are appended through addItem, which refreshes the list.
 */
package com.braretro.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretro.R;
import com.braretro.customviews.CustomTextView;
import com.braretro.ui.adapters.holders.AddressViewHolder;
import com.braretro.ui.adapters.holders.EmailViewHolder;
import com.braretro.ui.adapters.holders.PhoneViewHolder;
import com.braretro.ui.adapters.holders.TitleViewHolder;
import com.braretro.ui.adapters.models.AddressViewModel;
import com.braretro.ui.adapters.models.BaseModel;
import com.braretro.ui.adapters.models.EmailViewModel;
import com.braretro.ui.adapters.models.PhoneViewModel;
import com.braretro.ui.adapters.models.TitleViewModel;
import com.braretro.utils.Utils;

import java.util.ArrayList;

public class ClientInfoListAdapter extends BaseAdapter {
    /**
     * Phone type codes, compared case-insensitively against PhoneViewModel.type to choose which
     * action buttons a phone row shows.
     */
    private final String CELLULAR = "C";
    private final String LANDLINE = "L";
    private final String FAX = "F";

    /**
     * The backing list in display order; the position passed to every getter and builder indexes
     * it directly, so valid positions run from 0 to size minus 1.
     */
    public ArrayList<BaseModel> mData = new ArrayList();
    private LayoutInflater mInflater;

    private Activity activity;
    /**
     * These fields hold only the holder of the row being built: each builder sets its own and
     * nulls the other three, so after a completed build at most one is non-null.
     */
    TitleViewHolder titleViewHolder = null;
    PhoneViewHolder phoneViewHolder = null;
    EmailViewHolder emailViewHolder = null;
    AddressViewHolder addressViewHolder = null;

    public ClientInfoListAdapter(Activity ctx) {
        activity = ctx;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Guards against mData having been set to null from outside, since the field is public.
        if (mData == null) return 0;
        return mData.size();
    }

    @Override
    public int getViewTypeCount() {
        // There are four row kinds, so getItemViewType must return 0 to 3. The list passes a
        // convertView only from a row of the same type, which is what lets each builder cast
        // getTag to its own holder class.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the model's layout type, so the model decides which of the four builders
        // renders it.
        return mData.get(position).getLayoutType().getValue();
    }

    @Override
    public BaseModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewTypeLayout = 0;
        View v = convertView;
        try {
            viewTypeLayout = getItemViewType(position);  // get the view type of the item to build the matching row
            // Title, phone and email are matched explicitly; any other type value falls through to
            // the address builder.
            if (viewTypeLayout == BaseModel.MODEL_TYPE.VIEW_TYPE_TITLE.getValue()) {
                v = buildTitleRow(v, position, parent);
            } else if (viewTypeLayout == BaseModel.MODEL_TYPE.VIEW_TYPE_PHONE.getValue()) {
                v = buildPhoneRow(v, position, parent);
            } else if (viewTypeLayout == BaseModel.MODEL_TYPE.VIEW_TYPE_EMAIL.getValue()) {
                v = buildEmailRow(v, position, parent);
            } else {
                v = buildAddressRow(v, position, parent);
            }
        }catch (Exception e){
            // Any failure, such as a model whose class does not match its layout type, is logged,
            // and the convertView as passed in is returned.
            Log.i("ClientInfoListAdapter","getView: \n"+e.getMessage());
        }

        return v;
    }


    /**
     * Appends one model and notifies the list so it redraws with the new count.
     */
    public void addItem(BaseModel item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * Build Title row view
     * @param convertView
     * @param pos
     * @return {@link View}
     */
    private View buildTitleRow(View convertView, int pos, ViewGroup parent) {

        View v = convertView;
        if (convertView == null) {
            titleViewHolder = new TitleViewHolder();
            // Inflated with attachToRoot false, so the parent supplies only layout params, because
            // the list itself adds the returned row.
            v = mInflater.inflate(((TitleViewModel) mData.get(pos)).getLayoutId(), parent, false);
            titleViewHolder.info_main_title = (TextView)v.findViewById(R.id.info_main_title);
            // Title rows are made unclickable when first inflated.
            v.setClickable(false);
            v.setTag(titleViewHolder);
            phoneViewHolder =null;
            emailViewHolder =null;
            addressViewHolder=null;
        } else {
            titleViewHolder = (TitleViewHolder) v.getTag();
            phoneViewHolder =null;
            emailViewHolder =null;
            addressViewHolder=null;
        }
        titleViewHolder.info_main_title.setText(((TitleViewModel) mData.get(pos)).getTitle());
        return v;
    }

    /**
     * Build Phone row view
     * @param convertView
     * @param pos
     * @return
     */
    private View buildPhoneRow(View convertView, final int pos, ViewGroup parent) {

        View v = convertView;
        if (convertView == null) {
            phoneViewHolder = new PhoneViewHolder();
            v = mInflater.inflate(((PhoneViewModel) mData.get(pos)).getLayoutId(), parent, false);
            phoneViewHolder.info_main_title = (TextView)v.findViewById(R.id.info_main_title);
            phoneViewHolder.info_sub_title = (TextView)v.findViewById(R.id.info_sub_title);
            phoneViewHolder.itemFooter = v.findViewById(R.id.item_view_border);
            phoneViewHolder.phoneLayout=(LinearLayout)v.findViewById(R.id.phone_layout_row);
            // On first inflate the footer border is hidden only for the last item of the group.
            // The reuse branch sets it both ways because a recycled row may carry the other state.
            if(((PhoneViewModel)mData.get(pos)).isLastItem){
                phoneViewHolder.itemFooter.setVisibility(View.INVISIBLE);
            }
            v.setTag(phoneViewHolder);

            titleViewHolder =null;
            emailViewHolder =null;
            addressViewHolder=null;
        } else {
            phoneViewHolder = (PhoneViewHolder) v.getTag();
            phoneViewHolder.itemFooter.setVisibility(((PhoneViewModel) mData.get(pos)).isLastItem ? View.INVISIBLE : View.VISIBLE);

            titleViewHolder = null;
            emailViewHolder = null;
            addressViewHolder = null;
        }
        phoneViewHolder.info_main_title.setText(((PhoneViewModel) mData.get(pos)).getTitle());
        phoneViewHolder.info_sub_title.setText(((PhoneViewModel) mData.get(pos)).getSubTitle());

        // The call and SMS views are looked up on every bind, not only on inflate, and stored in
        // the holder.
        phoneViewHolder.phoneCall = (CustomTextView)v.findViewById(R.id.item_phone_call);
        phoneViewHolder.sendSMS = (CustomTextView)v.findViewById(R.id.item_send_sms);
        // Example: type "c" or "C" shows call and SMS, "L" shows call only, and "F" hides both and
        // marks the row unclickable. Any other code leaves visibility as the recycled row had it.
        if(((PhoneViewModel) mData.get(pos)).type.equalsIgnoreCase(CELLULAR)) {
            phoneViewHolder.phoneCall.setVisibility(View.VISIBLE);
            phoneViewHolder.sendSMS.setVisibility(View.VISIBLE);
        }else if(((PhoneViewModel) mData.get(pos)).type.equalsIgnoreCase(LANDLINE)){
            phoneViewHolder.phoneCall.setVisibility(View.VISIBLE);
            phoneViewHolder.sendSMS.setVisibility(View.GONE);
        }else if(((PhoneViewModel) mData.get(pos)).type.equalsIgnoreCase(FAX)){
            phoneViewHolder.phoneCall.setVisibility(View.GONE);
            phoneViewHolder.sendSMS.setVisibility(View.GONE);
            v.setClickable(false);
        }
        // Non-fax rows dial the number when the row layout is tapped. Fax rows clear the listener
        // so a recycled row drops a handler left by an earlier binding.
        if(!((PhoneViewModel) mData.get(pos)).type.equalsIgnoreCase(FAX))
        phoneViewHolder.phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is captured, so the model is read from mData at click time; an empty number
                // does nothing.
                if (!((PhoneViewModel) mData.get(pos)).number.isEmpty())
                    Utils.callPhone(((PhoneViewModel) mData.get(pos)).number, activity);

            }

        });
        else
            phoneViewHolder.phoneLayout.setOnClickListener(null);
        // The SMS and call handlers are attached for every phone type, including types whose
        // buttons are hidden.
        phoneViewHolder.sendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((PhoneViewModel) mData.get(pos)).number.isEmpty())
                    Utils.sendSMS(((PhoneViewModel) mData.get(pos)).number, activity);
            }

        });
        phoneViewHolder.phoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((PhoneViewModel) mData.get(pos)).number.isEmpty())
                    Utils.callPhone(((PhoneViewModel) mData.get(pos)).number, activity);
            }

        });


        return v;
    }

    /**
     * Build Email row view
     * @param convertView
     * @param pos
     * @return
     */
    private View buildEmailRow(View convertView, final int pos, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            emailViewHolder = new EmailViewHolder();
            v = mInflater.inflate(((EmailViewModel) mData.get(pos)).getLayoutId(), parent, false);
            emailViewHolder.info_main_title = (TextView) v.findViewById (R.id.info_main_title);
            emailViewHolder.info_sub_title =(TextView) v.findViewById(R.id.info_sub_title);
            emailViewHolder.itemFooter = v.findViewById(R.id.item_view_border);
            emailViewHolder.emailLayout = (LinearLayout)v.findViewById(R.id.email_layout_row);
            v.setTag(emailViewHolder);
            // As with phone rows, only the last item hides its footer here, and the reuse branch
            // sets it either way.
            if(((EmailViewModel)mData.get(pos)).isLastItem){
                emailViewHolder.itemFooter.setVisibility(View.INVISIBLE);
            }   titleViewHolder =null;
            phoneViewHolder =null;
            addressViewHolder=null;

        } else {
            emailViewHolder = (EmailViewHolder) v.getTag();
            emailViewHolder.itemFooter.setVisibility(((EmailViewModel) mData.get(pos)).isLastItem ? View.INVISIBLE : View.VISIBLE);
            titleViewHolder =null;
            phoneViewHolder =null;
            addressViewHolder=null;
        }
        emailViewHolder.info_main_title.setText(((EmailViewModel) mData.get(pos)).getTitle());
        emailViewHolder.info_sub_title.setText(((EmailViewModel) mData.get(pos)).getSubTitle());
        // The email button and the whole row layout both open an email to the model's address,
        // skipping empty addresses.
        emailViewHolder.sendEmail = (CustomTextView)v.findViewById(R.id.item_email);

        emailViewHolder.sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((EmailViewModel) mData.get(pos)).email.isEmpty())
                    Utils.sendEmail(activity, ((EmailViewModel) mData.get(pos)).email);
            }

        });
        emailViewHolder.emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((EmailViewModel) mData.get(pos)).email.isEmpty())
                    Utils.sendEmail(activity, ((EmailViewModel) mData.get(pos)).email);
            }

        });

        return v;
    }

    /**
     * Build Address row view
     * @param convertView
     * @param pos
     * @return
     */

    private View buildAddressRow(View convertView, final int pos, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            addressViewHolder = new AddressViewHolder();
            // Address rows have no sub title or footer; only the title, the row layout and the
            // navigation button are bound.
            v = mInflater.inflate(((AddressViewModel) mData.get(pos)).getLayoutId(), parent, false);
            addressViewHolder.info_main_title = (TextView) v.findViewById (R.id.info_main_title);
            addressViewHolder.addressLayout = (LinearLayout)v.findViewById(R.id.address_layout_row);
            v.setTag(addressViewHolder);
            phoneViewHolder =null;
           emailViewHolder =null;
            titleViewHolder =null;
        } else {
            addressViewHolder = (AddressViewHolder) v.getTag();
            phoneViewHolder =null;
            titleViewHolder =null;
            emailViewHolder =null;

        }
        addressViewHolder.info_main_title.setText(((AddressViewModel) mData.get(pos)).getTitle());
        // Both the navigation button and the row layout navigate to the model's address with the
        // flag true, ignoring empty addresses.
        addressViewHolder.addressNav = (CustomTextView)v.findViewById(R.id.item_address);
        addressViewHolder.addressNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((AddressViewModel) mData.get(pos)).address.isEmpty())
                    Utils.navigateToSpot(((AddressViewModel) mData.get(pos)).address, true, activity);
            }

        });
        addressViewHolder.addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((AddressViewModel) mData.get(pos)).address.isEmpty())
                    Utils.navigateToSpot(((AddressViewModel) mData.get(pos)).address, true, activity);
            }

        });

        return v;
    }



    View.OnClickListener mCallPhoneActionListener = new View.OnClickListener() {

        public void onClick(View v) {


           }
    };

    View.OnClickListener mSendEmailActionListener = new View.OnClickListener() {

        public void onClick(View v) {

        }
    };
    View.OnClickListener mSendSmsActionListener = new View.OnClickListener() {

        public void onClick(View v) {

        }
    };

    View.OnClickListener mNavigateActionListener = new View.OnClickListener() {

        public void onClick(View v) {

        }
    };

}
