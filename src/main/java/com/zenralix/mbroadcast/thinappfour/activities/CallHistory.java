/*
 * Activity that lists the call history for the lead whose id arrives in the ID extra. onCreate
 * wires up the views and calls get_data, which shows a progress dialog and posts a
 * get_call_history_by_lead command. The result comes back to this activity's onWSResultEvent,
 * which refills conversation_list and calls setList. setList shows the no-data text for an empty
 * list, and otherwise attaches a new LeadsListAdapter over that same list. Each row shows the two
 * phone numbers, the start and end times, the connect status and a formatted duration.
 */
package com.zenralix.mbroadcast.thinappfour.activities;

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

import com.zenralix.mbroadcast.thinappfour.R;
import com.zenralix.mbroadcast.thinappfour.datamodels.CallHistoryModel;
import com.zenralix.mbroadcast.thinappfour.datamodels.ResponseCallHistory;
import com.zenralix.mbroadcast.thinappfour.network.NetworkResponse;
import com.zenralix.mbroadcast.thinappfour.network.WSEventListener;
import com.zenralix.mbroadcast.thinappfour.network.WSInteraction;
import com.zenralix.mbroadcast.thinappfour.network.cmds.CMDget_call_history_by_lead;
import com.zenralix.mbroadcast.thinappfour.network.cmds.Cmd;
import com.zenralix.mbroadcast.thinappfour.utilities.Util;

import java.util.ArrayList;
import java.util.Locale;

public class CallHistory extends BaseActivity implements WSEventListener {
    /**
     * Shared with the adapter by reference, so clearing or filling it changes what the adapter
     * reports.
     */
    ArrayList<CallHistoryModel> conversation_list = new ArrayList<>();

    RecyclerView list;
    TextView txtnodata;
    LinearLayoutManager mLayoutManager;
    LeadsListAdapter leadsAdapter;
    int telemedicine_lead_id;
    ImageView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_history);
        // A missing extra gives 0, which is sent to the server unchanged.
        telemedicine_lead_id = getIntent().getIntExtra("ID", 0);
        list = (RecyclerView) findViewById(R.id.list);
        txtnodata = (TextView) findViewById(R.id.txtnodata);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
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
        // Dismissing first keeps at most one progress dialog open when get_data runs again.
        Util.dimissProDialog();
        Util.showProDialog(CallHistory.this);
        Cmd cmd = new CMDget_call_history_by_lead();


        cmd.addData("telemedicine_lead_id", telemedicine_lead_id);

        // This activity is the listener; the response body is parsed into ResponseCallHistory and
        // delivered to onWSResultEvent.
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), ResponseCallHistory.class, this).execute();
    }

    @Override
    public void onWSResultEvent(NetworkResponse networkResponse) {
        // The progress dialog is closed for every result, successful or not.
        Util.dimissProDialog();
        if (networkResponse.isSuccess()) {

            // A successful result whose action matches neither name leaves the list and views as
            // they were.
            if (networkResponse.action.equals("get_call_history_by_lead")) {
                conversation_list.clear();
                ResponseCallHistory response = (ResponseCallHistory) networkResponse.data;
                // setList runs once the items are added, so it shows the whole list, or the no-data
                // view when the response list is empty.
                for (CallHistoryModel d : response.getList()) {
                    conversation_list.add(d);

                }
                setList();

            } else if (networkResponse.action.equals("get_telemedicine_lead_user_list")) {
                conversation_list.clear();
                setList();
            }
        } else {
            // A failed request empties the list so the no-data text is shown.
            conversation_list.clear();
            setList();
        }
    }

    /**
     * On every non-empty refresh, the layout manager and a new adapter are set again. On an empty
     * list, the previous adapter stays attached, but the list is hidden behind the no-data text.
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

    public class LeadsListAdapter extends RecyclerView.Adapter<LeadsListAdapter.ViewHolder> {
        private Context mContext;
        private ArrayList<CallHistoryModel> mDataSet;

        /**
         * Keeps the list passed in rather than a copy, so the adapter always reflects
         * conversation_list.
         */
        public LeadsListAdapter(Context context, ArrayList<CallHistoryModel> dataobjects) {
            mContext = context;
            mDataSet = dataobjects;

        }

        @Override
        public int getItemViewType(int position) {

            // Returns the default type, so every row uses the call_history_item layout.
            return super.getItemViewType(position);
        }

        @Override
        public LeadsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The parent is passed only for layout params; the row is not attached here, since
            // RecyclerView attaches it itself.
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.call_history_item, parent, false);

            LeadsListAdapter.ViewHolder viewHolder = new LeadsListAdapter.ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LeadsListAdapter.ViewHolder holder, final int position) {

            // The date view gets the start time and the time view the end time, both as the server
            // sends them.
            holder.txtName.setText("From: " + mDataSet.get(position).getFrom_mobile());
            holder.to_no.setText("To: " + mDataSet.get(position).getTo_mobile());
            holder.date.setText(mDataSet.get(position).getStart_time());
            holder.time.setText(mDataSet.get(position).getEnd_time());
            holder.status.setText("Status: " + mDataSet.get(position).getConnect_status());
            // Duration must split on ":" into at least three parts, or items[1] or items[2]
            // throws. Seconds are floored and printed as two digits. For example, "00:05:02.7"
            // shows as "Duration: 00:05:02".
            String[] items = mDataSet.get(position).getDuration_time().split(":");
            holder.duration.setText("Duration: " + items[0] + ":" + items[1] + ":" + String.format(Locale.ENGLISH, "%02d", (int) Math.floor(Double.parseDouble(items[2]))));


        }


        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView txtName, to_no, date, time, price, duration, status;
            private RelativeLayout crdmain;

            View mView;

            /**
             * Views are looked up once per inflated row, so binding a reused row only sets text.
             */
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
