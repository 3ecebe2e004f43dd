/*
 * Binds invoice records to a RecyclerView list. Each row shows the invoice number with its
 * transaction code, the customer description, a selection checkbox, and a status icon and text
 * colour chosen from the record's flags. Ticking a box updates the record's selection and tells
 * the hosting InvListActivity whether every record is now selected. Tapping the invoice number
 * starts InvDetailActivity for a result. The context is cast to both InvListActivity and Activity,
 * so it must be that activity.
 */
package com.tordanor.itms.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordanor.itms.InvDetailActivity;
import com.tordanor.itms.InvListActivity;
import com.tordanor.itms.Model.InvData;
import com.tordanor.itms.R;
import com.tordanor.itms.util.GlobalVariable;

import java.util.ArrayList;
import java.util.List;

public class InvListAdapter extends RecyclerView.Adapter<InvListAdapter.ViewHolder> {

    private ArrayList<InvData> item_list;
    private Context context;
    private int datasize;
    private List<InvData> invDataList;
    private List<InvData> invDataListFull;


    public InvListAdapter(Context context, ArrayList<InvData> dataList) {
        this.context = context;
        this.item_list = dataList;
        // Fixed at construction. The all-selected test and checkedCount both use this count, so
        // the list must keep its size while this adapter is in use.
        datasize = dataList.size();

    }

    @Override
    public InvListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inv_list_items, null);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {

        holder.txtinvno.setText(item_list.get(pos).getInvno());
        holder.txtinvcust.setText(item_list.get(pos).getShdesc());
        holder.chkboxinv.setChecked(item_list.get(pos).isSelected());
        // The record itself rides on the checkbox as its tag, and the click listener reads it back
        // from there to update the selection.
        holder.chkboxinv.setTag(item_list.get(pos));

        // The listener keeps the position from this bind, so it stays correct only while rows are
        // not moved without being bound again.
        holder.chkboxinv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                InvData invData = (InvData) cb.getTag();
                invData.setSelected(cb.isChecked());
                item_list.get(pos).setSelected(cb.isChecked());
                // With 5 records, ticking the last unticked one gives 5 == 5 and sets the
                // select-all state to true; unticking any one then gives 4 and clears it.
                if (checkedCount() == datasize){
                    ((InvListActivity) context).setCheckAllinv(true);
                } else {
                    ((InvListActivity) context).setCheckAllinv(false);
                }
            }
        });

        String invno = item_list.get(pos).getInvno()+" ("+item_list.get(pos).getInvtran()+")";
        String shdesc = item_list.get(pos).getShdesc();
        String invckstatus = "";
        // The check status must not be null, because isEmpty would throw on it; an empty status
        // stays empty and ends in the red icon below.
        if (!item_list.get(pos).getInvckstatus().isEmpty()){
            invckstatus = item_list.get(pos).getInvckstatus();
        }
        String updstatus = item_list.get(pos).getUpdstatus();
        String invuload = item_list.get(pos).getInvuload();
        String shlat = item_list.get(pos).getShlat();
        String custatusqr = item_list.get(pos).getCustatusqr();
        String qrno = item_list.get(pos).getQrno();

        holder.txtinvno.setText(invno);
        holder.txtinvcust.setText(shdesc);

        // Uploaded records use the second icon set and count AFLAG as sent. Records not uploaded
        // show red whenever updstatus is N; otherwise they map the status the same way, except
        // that AFLAG falls to red. For example, not uploaded, updstatus Y and status R gives
        // reject_ico.
        if (invuload.equals("Y")){
            if (invckstatus.equals("Y") || invckstatus.equals(GlobalVariable.AFLAG)){
                holder.imgstatus.setImageResource(R.mipmap.sent2_ico);
            }else if (invckstatus.equals("R") || invckstatus.equals("P")){
                holder.imgstatus.setImageResource(R.mipmap.reject2_ico);
            }else if (invckstatus.equals("T")){
                holder.imgstatus.setImageResource(R.mipmap.transfer2_ico);
            }else{
                holder.imgstatus.setImageResource(R.mipmap.redstatus_ico);
            }
        }else{
            if (updstatus.equals("N")){
                holder.imgstatus.setImageResource(R.mipmap.redstatus_ico);
            }else{
                if (invckstatus.equals("Y")){
                    holder.imgstatus.setImageResource(R.mipmap.sent_ico);
                }else if (invckstatus.equals("R") || invckstatus.equals("P")){
                    holder.imgstatus.setImageResource(R.mipmap.reject_ico);
                }else if (invckstatus.equals("T")){
                    holder.imgstatus.setImageResource(R.mipmap.transfer_ico);
                }else{
                    holder.imgstatus.setImageResource(R.mipmap.redstatus_ico);
                }
            }

        }

        if (!shlat.trim().equals("")) {
            holder.txtinvno.setTextColor(Color.BLUE);
        }else{
            holder.txtinvno.setTextColor(Color.BLACK);
        }

        // The final colour is dark red when custatusqr equals AFLAG; otherwise it is blue when
        // shlat has non-blank text and black when shlat is blank.
        if (custatusqr.equals(GlobalVariable.AFLAG)){
            holder.txtinvno.setTextColor(Color.parseColor("#a93226"));
        }else{
            if (!shlat.trim().equals("")) {
                holder.txtinvno.setTextColor(Color.BLUE);
            }else if (custatusqr.equals(GlobalVariable.NOFLAG) || shlat.trim().equals("")) {
                holder.txtinvno.setTextColor(Color.BLACK);
            }
        }

        holder.txtinvno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are read at tap time from the record at the bound position, and are sent
                // as extras under these three keys.
                String ctrlid = item_list.get(pos).getCtrlid();
                String invid = item_list.get(pos).getInvid();
                String ctrlno = item_list.get(pos).getCtrlno();
                // Request code 1 lets the host activity tell this result apart from others it
                // starts.
                Intent intent = new Intent(context,InvDetailActivity.class);
                intent.putExtra("CTRLID",ctrlid);
                intent.putExtra("INVID",invid);
                intent.putExtra("CTRLNO",ctrlno);
                ((Activity)context).startActivityForResult(intent,1);
            }
        });
    }

    /**
     * Scans only the first datasize records, so records added later are not counted, and a list
     * shorter than datasize would throw.
     */
    private int checkedCount(){
        int ret = 0;
        for (int i=0 ; i<datasize ; i++) {
            if(item_list.get(i).isSelected()){
                ret++;
            }
        }
        return ret;
    }

    private void deleteItemFromList(View view, final int position) {
    }

    @Override
    public int getItemCount() {
        // Uses the live list size, unlike datasize, so rows appear for records added after
        // construction even though the select-all test ignores them.
        return item_list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtinvno, txtinvcust;
        public CheckBox chkboxinv;
        public ImageView imgstatus;

        /**
         * Looks up the four row views once per inflated row, so that binding only has to set their
         * contents.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            chkboxinv = itemView.findViewById(R.id.item_listview_chkinv);
            txtinvno = itemView.findViewById(R.id.item_listview_txtinvno);
            txtinvcust = itemView.findViewById(R.id.item_listview_txtinvcust);
            imgstatus = itemView.findViewById(R.id.item_listview_imgstatus);

        }
    }

}
