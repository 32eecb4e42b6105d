/*
 * Shows a full-width, focusable popup that lists MonitorRecord entries, one row per record with a
 * shortened time and the address. The constructor inflates the popup layout and hands the record
 * list to the inner adapter. It then wires three ways out: the button dismisses, tapping a row
 * passes that record to the listener and then dismisses, and a touch released above the layout's
 * top also dismisses. The adapter reads the caller's list directly on every getCount and getView
 * call.
 */
package com.fenvatia.imdemo.view.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.location_monitor.model.MonitorRecord;

import java.util.List;

public class TrailMonitorAddressPopupWindow extends PopupWindow
{
    /**
     * Called on each row tap without a null check, so the caller must supply it.
     */
    private OnTrailMonitorAddressItmClick listener;
    
    private ListView lv;
    
    private Activity activity;
    
    private Button btn;
    
    /**
     * Receives the MonitorRecord behind the tapped row.
     */
    public interface OnTrailMonitorAddressItmClick
    {
        public void onClick(MonitorRecord monitor);
    }
    
    public TrailMonitorAddressPopupWindow(List<MonitorRecord> dataListTemp, Activity activity,
            OnTrailMonitorAddressItmClick listenerTemp)
    {
        super(activity);
        this.activity = activity;
        this.listener = listenerTemp;
        // 加载布局以及获得布局对象
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.trail_monitor_addr_popup_window, null);
        
        lv = (ListView)view.findViewById(R.id.lv_trail_monitor_addr);
        btn = (Button)view.findViewById(R.id.btn_show_addr);
        btn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                TrailMonitorAddressPopupWindow.this.dismiss();
            }
        });
        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Transparent, so only the layout's own background shows.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        // The adapter keeps dataListTemp itself, so the list must be non-null: getCount calls size
        // on it.
        TrailMonitorAddrAdapter adapter = new TrailMonitorAddrAdapter(activity, dataListTemp);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Reads the record back through the ListView's adapter at the tapped position, and
                // notifies the listener before dismissing.
                TrailMonitorAddrAdapter adapter = (TrailMonitorAddrAdapter)lv.getAdapter();
                MonitorRecord record = adapter.getItem(position);
                listener.onClick(record);
                TrailMonitorAddressPopupWindow.this.dismiss();
            }
        });
        lv.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // view.getTop() is the top of the inflated root, compared with y measured inside
                // the list. Only an ACTION_UP above that line dismisses.
                int height = view.getTop();
                int y = (int)event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (y < height)
                    {
                        TrailMonitorAddressPopupWindow.this.dismiss();
                    }
                }
                // Returning false leaves scrolling and row clicks to the ListView.
                return false;
            }
        });
    }
    
    /**
     * Binds the records to rows with the ViewHolder pattern.
     */
    class TrailMonitorAddrAdapter extends BaseAdapter
    {
        private Context context;
        
        private List<MonitorRecord> dataList;
        
        public TrailMonitorAddrAdapter(Context context, List<MonitorRecord> dataListTemp)
        {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            dataList = dataListTemp;
        }
        
        @Override
        public int getCount()
        {
            return dataList.size();
        }
        
        @Override
        public MonitorRecord getItem(int position)
        {
            return dataList.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            // Row ids are plain positions.
            return position;
        }
        
        /**
         * Caches a row's two text views, so a recycled row skips findViewById.
         */
        public final class ViewHolder
        {
            public TextView time;
            
            public TextView addres;
        }
        
        private LayoutInflater mInflater;
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A new row is inflated and tagged with its holder; a recycled convertView already
            // carries one.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.trail_monitor_addr_pop_list_item, null);
                holder.time = (TextView)convertView.findViewById(R.id.tv_time);
                holder.addres = (TextView)convertView.findViewById(R.id.tv_addr);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            MonitorRecord monitor = dataList.get(position);
            String addr = monitor.getAddr();
            // Time and address are filled only when the address is present; otherwise both views
            // show the literal text null.
            if (addr != null)
            {
                // The time shown is the second space-separated part of getAddTime, cut before its
                // last colon, so 08:15:30 shows as 08:15. A value with no space, or no colon in
                // that part, throws here.
                String[] time = monitor.getAddTime().split(" ");
                holder.time.setText(time[1].subSequence(0, time[1].lastIndexOf(":")));
                holder.addres.setText(addr);
            }
            else
            {
                holder.time.setText("null");
                holder.addres.setText("null");
            }
            
            return convertView;
        }
    }
}
