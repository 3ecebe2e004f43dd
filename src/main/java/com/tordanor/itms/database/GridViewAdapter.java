/*
 * Feeds a grid with one cell per label, pairing each label with the image resource at the same
 * index in a parallel array. Cells are inflated from one layout or reused. Each cell's text and
 * image views carry their label and resource id as tags.
 */
package com.tordanor.itms.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.itms.R;

public class GridViewAdapter extends BaseAdapter{

    private Context mContext;
    private final String[] gridViewString;
    /**
     * Indexed by the same position as gridViewString, so it must be at least as long, because
     * getCount counts labels only.
     */
    private final int[] gridViewImageId;

    public GridViewAdapter(Context context, String[] gridViewString, int[] gridViewImageId) {
        mContext = context;
        this.gridViewImageId = gridViewImageId;
        this.gridViewString = gridViewString;
    }

    @Override
    public int getCount() {
        return gridViewString.length;
    }

    @Override
    public Object getItem(int arg0) {
        // No item object or id is exposed here; the label and image id set as view tags are the
        // way to read a cell's data back.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A view is inflated only when none is handed back for reuse; text, image and tags are set
        // for this position either way.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_layout, null);
        }
        TextView textViewAndroid = convertView.findViewById(R.id.gridview_text);

        ImageView imageViewAndroid = convertView.findViewById(R.id.gridview_image);

        textViewAndroid.setText(gridViewString[pos]);
        textViewAndroid.setTag(gridViewString[pos]);
        imageViewAndroid.setImageResource(gridViewImageId[pos]);
        imageViewAndroid.setTag(gridViewImageId[pos]);
        return convertView;
    }
}
