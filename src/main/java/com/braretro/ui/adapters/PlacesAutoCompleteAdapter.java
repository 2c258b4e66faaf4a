/*
 * Shows autocomplete suggestions from its own result list rather than the list given to the
 * ArrayAdapter constructor. Count, items and rows all read resultList, which addItems replaces
 * wholesale before notifying the view. Each row uses the given layout with title and sub-title
 * text views, cached in a holder kept in the row's tag.
 */
package com.braretro.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.braretro.R;
import com.braretro.ui.adapters.models.ACSearchItem;

import java.util.ArrayList;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<ACSearchItem> implements Filterable{
    private Context ctx;
    private int layoutResourceId;
    /**
     * Starts empty, is never set to null within this class, and is filled only by addItems.
     */
    private ArrayList<ACSearchItem> resultList = new ArrayList<>();
    ACompleteHolder itemHolder = null;
    private LayoutInflater mInflater;

    public PlacesAutoCompleteAdapter(Context context, int resource, ArrayList<ACSearchItem>objects) {
        super(context, resource,objects);
        ctx = context;
        layoutResourceId = resource;
        mInflater   = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        if (resultList == null) return 0;
        return resultList.size();
    }

    @Override
    public ACSearchItem getItem(int position) {
        // A missing list or out-of-range position yields a fresh empty ACSearchItem instead of
        // throwing, for example position 3 with two results.
        if (resultList == null || position >= resultList.size()) return new ACSearchItem();
        return resultList.get(position);
    }

    @Override
    public View getView(final int position,View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            if(v == null){
                itemHolder = new ACompleteHolder();
                v = mInflater.inflate(layoutResourceId, parent,false);

                itemHolder.autoCompleteItem =(TextView)v.findViewById(R.id.ac_display);
                itemHolder.autoCompleteSubItem =(TextView)v.findViewById(R.id.ac_sub_display);

                v.setTag(itemHolder);
            }else {
                itemHolder = (ACompleteHolder) v.getTag();
            }
            itemHolder.autoCompleteItem.setText(resultList.get(position).title);
            itemHolder.autoCompleteSubItem.setText(resultList.get(position).sub_title);

        }  catch (NullPointerException e) {

           e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return v;
    }

    private class ACompleteHolder {
        public TextView  autoCompleteItem;
        public TextView  autoCompleteSubItem;
    }

    public void addItems(ArrayList<ACSearchItem>items) {
        // Clears before adding, so the list shows exactly the new items, with none carried over.
        resultList.clear();
        resultList.addAll(items);
        notifyDataSetChanged();
    }

}
