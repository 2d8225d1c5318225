/*
 * Screen that fetches the call records of one lead, whose id comes from the ID intent extra, and
 * lists them. get_data posts the request behind a progress dialog. onWSResultEvent copies the
 * reply into conversation_list and calls setList, which shows either the RecyclerView or a no-data
 * text. A failed reply empties the list, so the screen then shows the no-data text. As a
 * BaseActivity, it also runs the shared resume checks.
 */
package com.selnero.doctor.sixhundredfiftyfour.activities;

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

import com.selnero.doctor.sixhundredfiftyfour.R;
import com.selnero.doctor.sixhundredfiftyfour.datamodels.CallHistoryModel;
import com.selnero.doctor.sixhundredfiftyfour.datamodels.ResponseCallHistory;
import com.selnero.doctor.sixhundredfiftyfour.network.NetworkResponse;
import com.selnero.doctor.sixhundredfiftyfour.network.WSEventListener;
import com.selnero.doctor.sixhundredfiftyfour.network.WSInteraction;
import com.selnero.doctor.sixhundredfiftyfour.network.cmds.CMDget_call_history_by_lead;
import com.selnero.doctor.sixhundredfiftyfour.network.cmds.Cmd;
import com.selnero.doctor.sixhundredfiftyfour.utilities.Util;

import java.util.ArrayList;
import java.util.Locale;

public class CallHistory extends BaseActivity implements WSEventListener {

    ArrayList<CallHistoryModel> conversation_list = new ArrayList<>();
    RecyclerView list;
    TextView txtnodata;
    LinearLayoutManager mLayoutManager;
    LeadsListAdapter leadsAdapter;
    ImageView back;
    int   telemedicine_lead_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_history);

        // Defaults to 0 when the extra is absent; the id is sent unchanged.
        telemedicine_lead_id = getIntent().getIntExtra("ID", 0);

        list = findViewById(R.id.list);
        txtnodata = findViewById(R.id.txtnodata);
        mLayoutManager = new LinearLayoutManager(CallHistory.this, RecyclerView.VERTICAL, false);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        get_data();
    }

    public void get_data() {
        // Dismissing first keeps only one progress dialog up if this runs again before a reply
        // arrives.
        Util.dimissProDialog();
        Util.showProDialog(CallHistory.this);
        Cmd cmd = new CMDget_call_history_by_lead();
        cmd.addData("telemedicine_lead_id",telemedicine_lead_id);
        // The reply is parsed into ResponseCallHistory and delivered to onWSResultEvent on this
        // activity.
        WSInteraction execCmd = WSInteraction.getInstance("post",
                cmd.getJsonData(), cmd.getCmd(), ResponseCallHistory.class, this);
        execCmd.execute();
    }

    @Override
    public void onWSResultEvent(NetworkResponse networkResponse) {
        Util.dimissProDialog();

        if (networkResponse.isSuccess()) {
            // Replies are told apart by action: the call-history reply replaces the list, and the
            // lead-user-list reply only empties it.
            if (networkResponse.action.equals("get_call_history_by_lead")) {
                conversation_list.clear();
                for (CallHistoryModel item : ((ResponseCallHistory) networkResponse.data).getList()) {
                    conversation_list.add(item);
                }
                setList();
            } else if (networkResponse.action.equals("get_telemedicine_lead_user_list")) {
                conversation_list.clear();
                setList();
            }
        } else {
            conversation_list.clear();
            setList();
        }
    }

    /**
     * Builds a new adapter over the shared list on every call; with an empty list, only the
     * no-data text shows.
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
     * Adapter over the activity's list, with one call_history_item row per record.
     */
    public class LeadsListAdapter extends RecyclerView.Adapter<LeadsListAdapter.ViewHolder> {

        private Context mContext;
        private ArrayList<CallHistoryModel> mDataSet;

        public LeadsListAdapter(Context context, ArrayList<CallHistoryModel> dataSet) {
            this.mContext = context;
            this.mDataSet = dataSet;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public LeadsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(mContext).inflate(R.layout.call_history_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LeadsListAdapter.ViewHolder holder, int position) {


            // Each row shows the from and to numbers, the start time in the date view, the end
            // time in the time view and the connect status.
            holder.txtName.setText("From: "+mDataSet.get(position).getFrom_mobile());
            holder.to_no.setText("To: "+mDataSet.get(position).getTo_mobile());
            holder.date.setText(mDataSet.get(position).getStart_time());
            holder.time.setText(mDataSet.get(position).getEnd_time());
            holder.status.setText("Status: "+mDataSet.get(position).getConnect_status());
            // Duration is split on colons and needs at least three parts with a numeric third, or
            // binding throws.
            String[] splitted = mDataSet.get(position).getDuration_time().split(":");
            // The seconds are floored to whole seconds of two digits. For example, "00:03:07.6"
            // displays as "Duration: 00:03:07".
            holder.duration.setText("Duration: "+ splitted[0] +":"+  splitted[1]  + ":"+ String.format(Locale.ENGLISH, "%02d", (int) Math.floor(Double.parseDouble(splitted[2]))));


        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        /**
         * Looks up the row's views once, so binding doesn't search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {


            private TextView txtName, to_no, date, time, price, duration, status;
            private RelativeLayout crdmain;
            View mView;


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
