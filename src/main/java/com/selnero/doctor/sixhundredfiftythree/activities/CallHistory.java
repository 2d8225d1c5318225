/*
 * Shows the call history of one telemedicine lead, whose id comes from the launching intent's "ID"
 * extra. onCreate wires the views and calls get_data, which posts the lead id with this activity
 * as the listener. onWSResultEvent refills conversation_list from the response, and setList then
 * shows either the RecyclerView or the no-data text. LeadsListAdapter binds each CallHistoryModel
 * into a call_history_item row. Because it extends BaseActivity, each onResume also runs that
 * class's locale and permission checks.
 */
package com.selnero.doctor.sixhundredfiftythree.activities;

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

import com.selnero.doctor.sixhundredfiftythree.R;
import com.selnero.doctor.sixhundredfiftythree.datamodels.CallHistoryModel;
import com.selnero.doctor.sixhundredfiftythree.datamodels.ResponseCallHistory;
import com.selnero.doctor.sixhundredfiftythree.network.NetworkResponse;
import com.selnero.doctor.sixhundredfiftythree.network.WSEventListener;
import com.selnero.doctor.sixhundredfiftythree.network.WSInteraction;
import com.selnero.doctor.sixhundredfiftythree.network.cmds.CMDget_call_history_by_lead;
import com.selnero.doctor.sixhundredfiftythree.network.cmds.Cmd;
import com.selnero.doctor.sixhundredfiftythree.utilities.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class CallHistory extends BaseActivity implements WSEventListener {
    ImageView back;
    TextView txtnodata;
    RecyclerView list;
    LinearLayoutManager mLayoutManager;
    LeadsListAdapter leadsAdapter;
    /**
     * The same list instance is handed to each new LeadsListAdapter, so clearing or refilling it
     * changes what any existing adapter reads.
     */
    ArrayList<CallHistoryModel> conversation_list=new ArrayList<>();
    int telemedicine_lead_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_history);
        // A missing extra yields 0, and get_data still sends that 0 as the lead id.
        telemedicine_lead_id=getIntent().getIntExtra("ID",0);
        list =(RecyclerView)findViewById(R.id.list);
        txtnodata=(TextView)findViewById(R.id.txtnodata);
        mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        get_data();
    }

    public void get_data(){
        // The dialog opened here is closed as the first step of onWSResultEvent, whatever the
        // outcome, so every request must end in that callback.
        Util.dimissProDialog();
        Util.showProDialog(this);
        Cmd cmd = new CMDget_call_history_by_lead();
        cmd.addData("telemedicine_lead_id", telemedicine_lead_id);
        // Passing this as the listener routes the result back to onWSResultEvent, which casts its
        // data to ResponseCallHistory.
        WSInteraction w = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), ResponseCallHistory.class, this );
        w.execute();
    }
    @Override
    public void onWSResultEvent(NetworkResponse networkResponse) {
        Util.dimissProDialog();
        if(networkResponse.isSuccess()){
            // Only this action fills the list. The lead-user-list action and a failed response
            // both clear it and show the no-data text. Any other successful action leaves the
            // screen unchanged.
            if (networkResponse.action.equals("get_call_history_by_lead")) {
                conversation_list.clear();
                ResponseCallHistory responsemodel = (ResponseCallHistory) networkResponse.data;
                // setList runs once all items are added, so an empty list shows the no-data view.
                ArrayList<CallHistoryModel> list= responsemodel.getList();
                Iterator<CallHistoryModel> it = list.iterator();
                while(it.hasNext()){
                    CallHistoryModel model = it.next();
                    conversation_list.add(model);
                }
                setList();
            }else  if (networkResponse.action.equals("get_telemedicine_lead_user_list")) {
                conversation_list.clear();
                setList();
            }
        }else {
            conversation_list.clear();
            setList();
        }
    }
    private void setList(){
        // Each non-empty result builds a fresh adapter and sets the layout manager again, rather
        // than notifying the old adapter.
        if (conversation_list.size() > 0) {
            txtnodata.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            list.setLayoutManager(mLayoutManager);
            list.setHasFixedSize(true);
            leadsAdapter = new LeadsListAdapter(CallHistory.this, conversation_list);
            list.setAdapter(leadsAdapter);

        }else {
            txtnodata.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
    }


    /**
     * Reads only from the list passed to its constructor. It has no methods of its own that change
     * that list.
     */
    public class LeadsListAdapter extends RecyclerView.Adapter<LeadsListAdapter.ViewHolder> {
        private ArrayList<CallHistoryModel> mDataSet;
        private Context mContext;
        public class ViewHolder extends RecyclerView.ViewHolder {

            View mView;
            private TextView txtName,to_no,date,time,price,duration, status;

            private RelativeLayout crdmain;
            public ViewHolder(View v) {
                super(v);
                mView = v;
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

        public LeadsListAdapter(Context mContext, ArrayList<CallHistoryModel> dataSet) {
            this.mContext = mContext;
            mDataSet = dataSet;
        }

        /**
         * Returns the default type for every position, so onCreateViewHolder inflates one layout
         * for all rows and ignores viewType.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public LeadsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row to the parent itself.
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.call_history_item, parent, false);
            LeadsListAdapter.ViewHolder vh = new LeadsListAdapter.ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(LeadsListAdapter.ViewHolder holder, int position) {
            holder.txtName.setText("From: "+mDataSet.get(position).getFrom_mobile());
            holder.to_no.setText("To: "+mDataSet.get(position).getTo_mobile());
            // The date field shows the call's start time and the time field its end time, each as
            // the raw string from the model.
            holder.date.setText(mDataSet.get(position).getStart_time());
            holder.time.setText(mDataSet.get(position).getEnd_time());
            holder.status.setText("Status: "+mDataSet.get(position).getConnect_status());
            // Duration must have at least three ":" parts, or indexing throws. The seconds are
            // parsed as a double, floored and shown as two digits: "00:05:02.7" shows as
            // "Duration: 00:05:02".
            String string= mDataSet.get(position).getDuration_time();
            String[] parts = string.split(":");
            holder.duration.setText("Duration: "+parts[0] +":"+parts[1] +":"+ String.format(Locale.ENGLISH, "%02d", (int) Math.floor(Double.parseDouble(parts[2]))));
        }
        @Override
        public int getItemCount() {
            return mDataSet.size();
        }
    }
}
