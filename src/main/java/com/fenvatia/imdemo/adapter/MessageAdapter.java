/*
 * Shows chat messages from a list owned by ChatActivity, handing each row to a MessageItem view
 * together with this adapter and the row position. notifyDataSetChanged sorts the list by
 * ImMsg.compareTo before refreshing. getView stores the date of the preceding message in previous,
 * which getPrevious exposes while the item is being drawn.
 */
package com.fenvatia.imdemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.imdemo.ui.ChatActivity;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.view.MessageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private ChatActivity mContext;
    private LayoutInflater layoutInflater;
    /**
     * Set only in getView for positions above 0. At position 0 it keeps whatever value the last
     * row drawn left, starting from 0.
     */
    private long previous = 0; // 上条消息的时间

    private List<ImMsg> imMsgs = new ArrayList<ImMsg>();

    public MessageAdapter(ChatActivity context, List<ImMsg> imMsgs) {
        this.mContext = context;
        this.imMsgs = imMsgs;
        layoutInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return imMsgs.size();
    }

    public Object getItem(int position) {
        return imMsgs.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public long getPrevious() {
        return previous;
    }

    public void removeItem(int position) {
        // A position at or past the end is ignored. The list is changed without notifying, so the
        // caller must refresh.
        if (position >= getCount()) {
            return;
        }
        imMsgs.remove(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        final ImMsg imMsg = imMsgs.get(position);
        if (position > 0)
            previous = ((ImMsg) getItem(position - 1)).getDate();
        if (convertView == null) {
            holder = new HolderView();
            convertView = layoutInflater.inflate(R.layout.message_list_item, null);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // Looked up on every call rather than stored once when the view is created.
        holder.messageItem = (MessageItem) convertView.findViewById(R.id.message_item);

        // The render time of each row is measured and logged through FenvatiaLog.e.
        long nowtime = System.currentTimeMillis();
        holder.messageItem.showImMsg(MessageAdapter.this, imMsg, position,mContext);
        long usetime = System.currentTimeMillis();
        FenvatiaLog.e("getView--> " + (usetime-nowtime) + "ms");
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting here means any caller that notifies gets the list in ImMsg order, and positions
        // then refer to that sorted order.
        Collections.sort(imMsgs, new Comparator<ImMsg>() {
            @Override
            public int compare(ImMsg lhs, ImMsg rhs) {
                return lhs.compareTo(rhs);
            }
        });
        super.notifyDataSetChanged();
    }

    static class HolderView {
        MessageItem messageItem;
    }
}
