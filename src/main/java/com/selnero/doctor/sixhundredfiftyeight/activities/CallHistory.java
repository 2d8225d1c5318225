/*
 * Screen listing the call records of one lead, whose id comes from the "ID" extra, or 0 if it is
 * absent. onCreate sends get_call_history_by_lead through WSInteraction behind a progress dialog.
 * onWSResultEvent closes the dialog, refills conversation_list and calls setList, which shows
 * either the RecyclerView with a fresh adapter or the no-data text. A failed response, or a
 * get_telemedicine_lead_user_list reply, leaves the list empty.
 */
package com.selnero.doctor.sixhundredfiftyeight.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredfiftyeight.R;
import com.selnero.doctor.sixhundredfiftyeight.datamodels.CallHistoryModel;
import com.selnero.doctor.sixhundredfiftyeight.datamodels.ResponseCallHistory;
import com.selnero.doctor.sixhundredfiftyeight.network.NetworkResponse;
import com.selnero.doctor.sixhundredfiftyeight.network.WSEventListener;
import com.selnero.doctor.sixhundredfiftyeight.network.WSInteraction;
import com.selnero.doctor.sixhundredfiftyeight.network.cmds.CMDget_call_history_by_lead;
import com.selnero.doctor.sixhundredfiftyeight.network.cmds.Cmd;
import com.selnero.doctor.sixhundredfiftyeight.utilities.Util;

import java.util.ArrayList;
import java.util.Locale;

public class CallHistory extends BaseActivity implements WSEventListener {
    RecyclerView list;
    ImageView back;
    TextView txtnodata;
    /**
     * Sent as telemedicine_lead_id; 0 when the intent lacked the "ID" extra.
     */
    int telemedicine_lead_id = 0;
    LinearLayoutManager mLayoutManager;
    ArrayList<CallHistoryModel> conversation_list = new ArrayList<>();
    LeadsListAdapter  leadsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_history);
        telemedicine_lead_id = getIntent().getIntExtra("ID", 0);
        list = (RecyclerView) findViewById(R.id.list);
        txtnodata = (TextView) findViewById(R.id.txtnodata);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        get_data();
    }


    /**
     * Closes any progress dialog, shows a new one and posts the request; the reply arrives in
     * onWSResultEvent because this activity is passed as the listener.
     */
    public void get_data() {
        Util.dimissProDialog();
        Util.showProDialog(CallHistory.this);
        Cmd cmd = new CMDget_call_history_by_lead();
        cmd.addData("telemedicine_lead_id", telemedicine_lead_id);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), ResponseCallHistory.class, CallHistory.this).execute();

    }

    @Override
    public void onWSResultEvent(NetworkResponse networkResponse) {
        Util.dimissProDialog();
        if (networkResponse.isSuccess()) {
            if (networkResponse.action.equals("get_call_history_by_lead")) {
                ResponseCallHistory call_history_model = (ResponseCallHistory) networkResponse.data;
                conversation_list.clear();
                // setList runs once the items are added, also for an empty result, which shows the
                // no-data view.
                for (CallHistoryModel mData : call_history_model.getList()) {
                    conversation_list.add(mData);
                }
                setList();
            } else if (networkResponse.action.equals("get_telemedicine_lead_user_list")) {
                conversation_list.clear();
                setList();
            }

        }else{
            conversation_list.clear();
            setList();
        }
    }

    /**
     * Builds a new adapter on each call rather than notifying the old one. The adapter keeps a
     * reference to conversation_list itself, not a copy.
     */
    private void setList() {
        if (conversation_list.size() > 0) {
            txtnodata.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            list.setLayoutManager(mLayoutManager);
            list.setHasFixedSize(true);
            leadsAdapter = new LeadsListAdapter(CallHistory.this, conversation_list);
            list.setAdapter(leadsAdapter);
        } else {
            txtnodata.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
    }

    /**
     * Binds each CallHistoryModel to a call_history_item row: from and to numbers, start and end
     * time in the date and time views, connect status and a formatted duration.
     */
    public class LeadsListAdapter extends RecyclerView.Adapter<LeadsListAdapter.ViewHolder> {
        private Context mContext;
        private ArrayList<CallHistoryModel> mDataSet;

        public LeadsListAdapter(Context lContext, ArrayList<CallHistoryModel> dataSet) {
            mContext = lContext;
            mDataSet = dataSet;
        }

        /**
         * Returns the default type, so every row uses the one layout.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View mView = LayoutInflater.from(mContext).inflate(R.layout.call_history_item, viewGroup, false);
            return new ViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            // Each getter is read from the model at position; a null value shows as the text
            // "null" after the label.
            viewHolder.txtName.setText("From: "+mDataSet.get(position).getFrom_mobile());
            viewHolder.to_no.setText("To: "+mDataSet.get(position).getTo_mobile());
            viewHolder.date.setText( mDataSet.get(position).getStart_time());
            viewHolder.time.setText(mDataSet.get(position).getEnd_time());
            viewHolder.status.setText("Status: "+mDataSet.get(position).getConnect_status());
            // duration is given as hh:mm:ss with fractional seconds
            String[] mdur=mDataSet.get(position).getDuration_time().split(":");
            // Example: "01:02:03.75" shows as "Duration: 01:02:03", the seconds floored to two
            // digits. Fewer than three parts, or a seconds field that is not a number, throws.
            viewHolder.duration.setText("Duration: "+mdur[0]+":"+mdur[1]+":"+ String.format(Locale.ENGLISH, "%02d", (int) Math.floor(Double.parseDouble(mdur[2]))));
        }




        @Override
        public int getItemCount() {
            // Counts the shared conversation_list, so it follows any later change to that list.
            return mDataSet.size();
        }


        /**
         * Looks up each row's views once when the row is inflated, so binding does not search the
         * layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            View mView;
            private TextView txtName, to_no, date, time, price,duration,status;
            private RelativeLayout crdmain;

            public ViewHolder(View lView) {
                super(lView);
                mView = lView;
                txtName = (TextView) mView.findViewById(R.id.name);
                to_no = (TextView) mView.findViewById(R.id.to_no);
                date = (TextView) mView.findViewById(R.id.date);
                time = (TextView) mView.findViewById(R.id.time);
                price = (TextView) mView.findViewById(R.id.price);
                duration = (TextView) mView.findViewById(R.id.duration);
                status = (TextView) mView.findViewById(R.id.status);
                crdmain = (RelativeLayout) mView.findViewById(R.id.crdmain);
            }
        }
    }
}
