/*
 * Shows a list of shareholders in three text columns and recycles rows through a view holder, so a
 * reused row skips the findViewById lookups. Rows are split into two view types by whether the
 * shareholder's CIK is empty, and only the empty-CIK type gets the no-link text style, applied
 * once when the row is inflated. The first column depends on the caller: inside
 * ShareHoldersDialogFragment it shows the USD value formatted by
 * Formaters.parseAndFormatDoubleNumberDevidedByMillion, and otherwise it shows the latest number
 * of shares.
 */
package com.sollaro.android.details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.details.views.IShareHoldersCaller;
import com.sollaro.android.details.views.ShareHoldersDialogFragment;
import com.sollaro.android.model.ShareHolder;
import com.sollaro.android.util.Formaters;

import java.util.Vector;

public class ShareHoldersViewAdapter extends ArrayAdapter<ShareHolder>{

    private final Vector<ShareHolder> items;
    private final Context activity;
    private final ListView listView;
    private IShareHoldersCaller mShareHoldersCaller;
    private LayoutInflater inflater;
    
    /**
     * The resource id 0 passed to ArrayAdapter is not used by getView, which inflates its own
     * layout. The same Vector backs both the superclass and items, so getCount and getView read
     * the caller's list directly.
     */
    public ShareHoldersViewAdapter(Context activity, ListView listView, Vector<ShareHolder> shareHolders, IShareHoldersCaller _shareHoldersCaller) {
    	super(activity, 0, shareHolders);
        this.activity = activity;
        this.items = shareHolders;
        this.listView = listView;
        this.listView.setClickable(false);
        this.mShareHoldersCaller = _shareHoldersCaller;
        this.inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    
	@Override
    public int getCount() {
        return items.size();
    }

	@Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1, so that the list keeps a
        // separate recycle pool for each.
        return 2;
    }

	@Override
    public int getItemViewType(int position) {
        // Rows with and without a CIK are recycled separately so each keeps its own style.
        return items.get(position).getCik().equals("") ? 1 : 0;
    }
     
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ShareHoldersViewHolder holder;
    	String id = String.valueOf(position);
    	TextView textViewLastNumberOfShares;
    	TextView textViewHoldingPercent;
    	TextView textViewShareHolderName;
    	ShareHolder shareHolder = items.get(position);
        
        if (convertView == null) {  
            // Inflated against parent without attaching, so the row's XML layout parameters apply
            // and the ListView attaches the row itself.
            convertView = inflater.inflate(R.layout.tt_share_holder_item, parent, false);
            textViewLastNumberOfShares = (TextView) convertView.findViewById(R.id.tt_lastNubmerOfShares);
            textViewHoldingPercent = (TextView) convertView.findViewById(R.id.tt_holdingPercent);
            textViewShareHolderName = (TextView) convertView.findViewById(R.id.tt_shareHolderName);
            // The style is set only here, at creation. It stays correct on reuse because
            // getItemViewType hands this row back only for positions with the same kind of CIK.
            if(shareHolder.getCik().equals(""))
            {
            	textViewShareHolderName.setTextAppearance(activity, R.style.market_security_no_link);
            }
            holder = new ShareHoldersViewHolder(textViewLastNumberOfShares, textViewHoldingPercent, textViewShareHolderName);
            convertView.setTag(holder);
        }
        else {
            holder = (ShareHoldersViewHolder) convertView.getTag();
            textViewLastNumberOfShares = holder.getTextViewLastNumberOfShares();
            textViewHoldingPercent = holder.getTextViewHoldingPercent();
            textViewShareHolderName = holder.getTextViewShareHolderName();
        }
        
        if(shareHolder != null)
        {
        	// The column mode is chosen from the caller's type on every bind, so the same row
        	// layout serves both the dialog and other callers.
        	if(this.mShareHoldersCaller instanceof ShareHoldersDialogFragment)
        			{
        				textViewLastNumberOfShares.setText(Formaters.parseAndFormatDoubleNumberDevidedByMillion(shareHolder.getCurrentValueInUSD(), this.activity));
        			}
        			else
        			{
        				textViewLastNumberOfShares.setText(shareHolder.getLatestNumberOfShares());
        			}
        	
            textViewHoldingPercent.setText(shareHolder.getHoldingPercent());
            textViewShareHolderName.setText(shareHolder.getShareHolderName());
            
        }      
        return convertView;  
    }
    
    private static class ShareHoldersViewHolder {
    	private TextView textViewLastNumberOfShares;
    	private TextView textViewHoldingPercent;
    	private TextView textViewShareHolderName;
    	
		public ShareHoldersViewHolder(TextView textViewLastNumberOfShares,
				TextView textViewHoldingPercent, TextView textViewShareHolderName) {
			this.textViewLastNumberOfShares = textViewLastNumberOfShares;
			this.textViewHoldingPercent = textViewHoldingPercent;
			this.textViewShareHolderName = textViewShareHolderName;
		}
		
		public TextView getTextViewLastNumberOfShares()
		{
			return this.textViewLastNumberOfShares;
		}
		
		public TextView getTextViewHoldingPercent()
		{
			return this.textViewHoldingPercent;
		}
		
		public TextView getTextViewShareHolderName()
		{
			return this.textViewShareHolderName;
		}
    	
    }
}
