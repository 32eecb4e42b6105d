/*
 * Edits the rows of a purchase request in place. Each row shows number, goods, quantity, unit
 * price, a read-only total, supplier, contact and notes for one PurchaseDetail. Text watchers
 * write every edit straight back into the shared list, so the caller reads results from that list
 * rather than from the views. Editing quantity or price recomputes the row total as price times
 * quantity and sends message 2 to the caller's Handler. Fields are filled and watchers attached
 * only when a row view is first inflated.
 */
package com.fenvatia.imdemo.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.controller.approve.model.PurchaseDetail;

import java.util.List;

public class PurchasedetailAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private Context mContext;
	/**
	 * Receives message 2 every time a row total is recomputed after an edit.
	 */
	private Handler mHandler;
	private List<PurchaseDetail> listItem;
	private ListView mListView;

	public PurchasedetailAdapter(Context context, 
			ListView mListView, 
			List<PurchaseDetail> s,
			Handler mHandler) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mListView = mListView;
		this.listItem = s;
		this.mHandler = mHandler;
	}

	public void clean() {
		// Empties the caller's list without notifying.
		listItem.clear();
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns null instead of throwing.
		if(position>=getCount())
			return null;
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// All binding happens in this branch; the else branch returns a reused view as it is.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.purchasedetailadapter,
					null);
			holder.purchaseno = (EditText) convertView.findViewById(R.id.purchaseno);
			// The text is set before the watcher is added, so filling the field does not fire a
			// write-back.
			holder.purchaseno.setText(listItem.get(position).getNo());
			holder.purchaseno.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count)
				{
					
				}				
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count,int after)
				{
					
				}				
				@Override
				public void afterTextChanged(Editable s)
				{
					// position is captured when the view is created, and the edit is stored in
					// that list entry.
					listItem.get(position).setNo(s.toString());
				}
			});
			holder.purchasegood = (EditText) convertView.findViewById(R.id.purchasegood);
			holder.purchasegood.setText(listItem.get(position).getGood());
			holder.purchasegood.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count)
				{
					
				}				
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count,int after)
				{
					
				}				
				@Override
				public void afterTextChanged(Editable s)
				{
					listItem.get(position).setGood(s.toString());
				}
			});
			holder.purchasenum = (EditText) convertView.findViewById(R.id.purchasenum);
			holder.purchasenum.setText(listItem.get(position).getNum());
			holder.purchasenum.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count)
				{
					
				}				
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count,int after)
				{
					
				}				
				@Override
				public void afterTextChanged(Editable s)
				{
					listItem.get(position).setNum(s.toString());
					
					// If either field is empty, the total becomes "0". Both holder fields are
					// assigned before the view is returned, so they exist by the time a user can
					// type.
					if(StringUtil.isEmpty(holder.purchaseprice.getText().toString()) ||
							StringUtil.isEmpty(holder.purchasenum.getText().toString()) )
					{
						holder.purchasetotalprice.setText("0");
						listItem.get(position).setTotalprice("0");
						mHandler.obtainMessage(2).sendToTarget();//更新
						return;
					}
					
					// For example, price "2.5" and quantity "4" give 10.0, which is shown and
					// stored as "10.0". Text that Float.valueOf cannot parse, such as a lone "-"
					// or ".", throws NumberFormatException.
					float totalprice = Float.valueOf(holder.purchaseprice.getText().toString())*
							Float.valueOf(holder.purchasenum.getText().toString());
					holder.purchasetotalprice.setText(""+totalprice);
					listItem.get(position).setTotalprice(""+totalprice);
					// Message 2 is sent on both the empty path and the computed path, so the
					// handler hears of every change.
					mHandler.obtainMessage(2).sendToTarget();//更新
				}
			});
			holder.purchaseprice = (EditText) convertView.findViewById(R.id.purchaseprice);
			holder.purchaseprice.setText(listItem.get(position).getPrice());
			holder.purchaseprice.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count)
				{
					
				}				
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count,int after)
				{
					
				}				
				@Override
				public void afterTextChanged(Editable s)
				{
					// Mirrors the quantity watcher, so the total follows whichever of the two
					// fields changes.
					listItem.get(position).setPrice(s.toString());
					
					if(StringUtil.isEmpty(holder.purchaseprice.getText().toString()) ||
						StringUtil.isEmpty(holder.purchasenum.getText().toString()) )
					{
						holder.purchasetotalprice.setText("0");
						listItem.get(position).setTotalprice("0");
						mHandler.obtainMessage(2).sendToTarget();//更新
						return;
					}
					
					float totalprice = Float.valueOf(holder.purchaseprice.getText().toString())*
							Float.valueOf(holder.purchasenum.getText().toString());
					holder.purchasetotalprice.setText(""+totalprice);
					listItem.get(position).setTotalprice(""+totalprice);
					
					mHandler.obtainMessage(2).sendToTarget();//更新
				}
			});
			
			holder.purchasetotalprice = (EditText) convertView.findViewById(R.id.purchasetotalprice);
			// Disabled because the total is derived from price and quantity and is set only by
			// code.
			holder.purchasetotalprice.setEnabled(false);
			// Computes the first total for a row whose price and quantity are both filled. It is
			// stored in the entry, but no handler message is sent here.
			if(!(StringUtil.isEmpty(holder.purchaseprice.getText().toString()) ||
					StringUtil.isEmpty(holder.purchasenum.getText().toString()) ))
			{
				float totalprice = Float.valueOf(holder.purchaseprice.getText().toString())*
						Float.valueOf(holder.purchasenum.getText().toString());
				holder.purchasetotalprice.setText(""+totalprice);
				listItem.get(position).setTotalprice(""+totalprice);	
			}
			
			holder.purchaseprovider = (EditText) convertView.findViewById(R.id.purchaseprovider);
			holder.purchaseprovider.setText(listItem.get(position).getProvider());
			holder.purchaseprovider.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count)
				{
					
				}				
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count,int after)
				{
					
				}				
				@Override
				public void afterTextChanged(Editable s)
				{
					// Supplier, contact and notes are plain write-backs, with no total and no
					// handler message.
					listItem.get(position).setProvider(s.toString());
				}
			});
			
			holder.purchasecontact = (EditText) convertView.findViewById(R.id.purchasecontact);
			holder.purchasecontact.setText(listItem.get(position).getContact());
			holder.purchasecontact.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count)
				{
					
				}				
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count,int after)
				{
					
				}				
				@Override
				public void afterTextChanged(Editable s)
				{
					listItem.get(position).setContact(s.toString());
				}
			});
			
			holder.purchasenotes = (EditText) convertView.findViewById(R.id.purchasenotes);
			holder.purchasenotes.setText(listItem.get(position).getNotes());
			holder.purchasenotes.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count)
				{
					
				}				
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count,int after)
				{
					
				}				
				@Override
				public void afterTextChanged(Editable s)
				{
					listItem.get(position).setNotes(s.toString());
				}
			});
			
			// Stored on the view so that reusing it finds the holder.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	public class ViewHolder {
		public EditText purchaseno;
		public EditText purchasegood;
		public EditText purchasenum;
		public EditText purchaseprice;
		public EditText purchasetotalprice;
		public EditText purchaseprovider;
		public EditText purchasecontact;
		public EditText purchasenotes;
	}
}
