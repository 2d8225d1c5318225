/*
 * Lists the calls made for one telemedicine lead, whose id comes from the "ID" extra with 0 as
 * default. On creation it posts the call-history command through WSInteraction with a progress
 * dialog, and the reply comes back to this activity as its WSEventListener. onWSResultEvent
 * refills the shared list and setList either builds the RecyclerView adapter over it or shows the
 * no-data text. Each row shows the two numbers, start and end times, status and a duration trimmed
 * to whole seconds.
 */
package com.selnero.doctor.sixhundredfourtytwo.activities;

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

import com.selnero.doctor.sixhundredfourtytwo.R;
import com.selnero.doctor.sixhundredfourtytwo.datamodels.CallHistoryModel;
import com.selnero.doctor.sixhundredfourtytwo.datamodels.ResponseCallHistory;
import com.selnero.doctor.sixhundredfourtytwo.network.NetworkResponse;
import com.selnero.doctor.sixhundredfourtytwo.network.WSEventListener;
import com.selnero.doctor.sixhundredfourtytwo.network.WSInteraction;
import com.selnero.doctor.sixhundredfourtytwo.network.cmds.CMDget_call_history_by_lead;
import com.selnero.doctor.sixhundredfourtytwo.network.cmds.Cmd;
import com.selnero.doctor.sixhundredfourtytwo.utilities.Util;

import java.util.ArrayList;
import java.util.Locale;

public class CallHistory extends BaseActivity implements WSEventListener {
    /**
     * The same list object is handed to the adapter, so clearing and refilling it here changes
     * what the adapter shows.
     */
    ArrayList<CallHistoryModel> conversation_list = new ArrayList<>();
    RecyclerView list;
    LinearLayoutManager mLayoutManager;
    LeadsListAdapter leadsAdapter;
    int telemedicine_lead_id;
    ImageView back;
    TextView txtnodata;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_history);
        // The id is read once and sent with the request; with no extra, 0 is sent.
        telemedicine_lead_id = getIntent().getIntExtra("ID", 0);
        list = (RecyclerView) findViewById(R.id.list);
        txtnodata = (TextView) findViewById(R.id.txtnodata);
        mLayoutManager = new LinearLayoutManager(CallHistory.this, LinearLayoutManager.VERTICAL, false);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        get_data();
    }

    public void get_data() {
        // Any leftover progress dialog is closed first, so only one is ever shown.
        Util.dimissProDialog();
        Util.showProDialog(CallHistory.this);
        Cmd task = new CMDget_call_history_by_lead();
        task.addData("telemedicine_lead_id", telemedicine_lead_id);
        // The reply is parsed into ResponseCallHistory and delivered to onWSResultEvent on this
        // activity.
        WSInteraction.getInstance("post", task.getJsonData(), task.getCmd(), ResponseCallHistory.class, this).execute();
    }

    @Override
    public void onWSResultEvent(NetworkResponse cr) {
        Util.dimissProDialog();
        if (cr.isSuccess()) {
            // Replies are told apart by their action name; only this action carries call records.
            if (cr.action.equals("get_call_history_by_lead")) {
                conversation_list.clear();
                // setList runs once the records are added, so the adapter is built once, and an
                // empty response shows the "no data" text.
                for (CallHistoryModel model : ((ResponseCallHistory) cr.data).getList()) {
                    conversation_list.add(model);
                }
                setList();
            } else if (cr.action.equals("get_telemedicine_lead_user_list")) {
                conversation_list.clear();
                setList();
            }
        } else {
            // A failed request also shows the no-data text instead of stale rows.
            conversation_list.clear();
            setList();
        }
    }

    /**
     * A new adapter is built on each call with records, rather than notifying an existing one.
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
     * Binds each call record to one row of the call_history_item layout; it has a single view
     * type.
     */
    public class LeadsListAdapter extends RecyclerView.Adapter<LeadsListAdapter.ViewHolder> {
        private Context mContext;
        private ArrayList<CallHistoryModel> mDataSet;

        public LeadsListAdapter(Context context, ArrayList<CallHistoryModel> mDataSet) {
            this.mContext = context;
            this.mDataSet = mDataSet;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public LeadsListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.call_history_item, viewGroup, false);
            LeadsListAdapter.ViewHolder viewHolder = new LeadsListAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LeadsListAdapter.ViewHolder holder, final int position) {
            // Each number is prefixed with a label, so a missing value shows as the label followed
            // by "null".
            holder.txtName.setText("From: " + mDataSet.get(position).getFrom_mobile());

            holder.to_no.setText("To: " + mDataSet.get(position).getTo_mobile());
            // The date field shows the start time and the time field shows the end time, both as
            // received.
            holder.date.setText(mDataSet.get(position).getStart_time());
            holder.time.setText(mDataSet.get(position).getEnd_time());
            holder.status.setText("Status: " + mDataSet.get(position).getConnect_status());
            // Expects the duration as at least three colon-separated parts; the seconds part must
            // parse as a number. For example, "01:12:59.99" shows as "01:12:59".
            String split_duration[] = mDataSet.get(position).getDuration_time().split(":");

            // The seconds are floored to two digits, so "00:03:07.6" shows as "Duration: 00:03:07".
            holder.duration.setText("Duration: " + split_duration[0] + ":" + split_duration[1] + ":" + String.format(Locale.ENGLISH, "%02d", (int) Math.floor(Double.parseDouble(split_duration[2]))));

        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        /**
         * Looks up the row's views once when the holder is created, so binding only sets text.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            View mView;
            private TextView txtName;
            private TextView date;
            private TextView time;
            private TextView to_no;
            private TextView price;
            private TextView duration;
            private TextView status;
            private RelativeLayout crdmain;

            public ViewHolder(View itemView) {
                super(itemView);
                mView = itemView;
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
