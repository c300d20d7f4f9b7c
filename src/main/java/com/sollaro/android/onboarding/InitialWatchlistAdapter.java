/*
 * Lists candidate symbols for the initial watchlist, each row showing a ticker, a name and a check
 * box, and keeps the checked state in the owning OnBoardingSettingsDialog. Rows are recycled
 * through a view holder stored as the view tag. Each bind reads the check state from the dialog's
 * selectedArray, and each tap is reported back through setSymbolChecked.
 */
package com.sollaro.android.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;

import java.util.ArrayList;

public class InitialWatchlistAdapter extends ArrayAdapter<Symbol> {

	private LayoutInflater inflater;
	private ArrayList<Symbol> symbols;
	private OnBoardingSettingsDialog onBoardingSettingsDialog;
	
    public InitialWatchlistAdapter(OnBoardingSettingsDialog context, ListView listView, ArrayList<Symbol> symbols) {
        super(context.getActivity(), 0, symbols);

        this.onBoardingSettingsDialog = context;
        this.symbols = symbols;
        
        inflater = (LayoutInflater)context.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public int getCount() {
		return symbols.size();
	}
	
	
	static class ViewHolder {
		public TextView ticker;
		public TextView name;
		public CheckBox checkBox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View tmpView = convertView; 
		ViewHolder holder = null;
		if (tmpView == null) {
			tmpView = inflater.inflate(R.layout.tt_onboarding_watchlist_item, null);
			holder = new ViewHolder();
	
			holder.ticker = (TextView)tmpView.findViewById(R.id.ticker);
			holder.name = (TextView)tmpView.findViewById(R.id.name);
			holder.checkBox = (CheckBox)tmpView.findViewById(R.id.checkBox);
	
			tmpView.setTag(holder);
		} else {
			holder = (ViewHolder)tmpView.getTag();
		}
		
		Symbol s = symbols.get(position);
		if (s!=null) {
			// A new listener is made on each bind, so a recycled row reports the position it now
			// shows and not the one it was built for.
			CheckBoxListener cbl = new CheckBoxListener(holder.checkBox, position);
			holder.checkBox.setOnClickListener(cbl);
			holder.checkBox.setVisibility(View.VISIBLE);
			// selectedArray is read with the same index as symbols, so it must hold an entry for
			// every position.
			holder.checkBox.setChecked(onBoardingSettingsDialog.selectedArray.get(position));
			// Tapping the ticker or name goes through the same listener and toggles the check box
			// as well.
			holder.ticker.setOnClickListener(cbl);
			holder.name.setOnClickListener(cbl);
			
			
			holder.ticker.setText(s.tickerSymbol);
			holder.name.setText(s.getName());
		}
		return tmpView;
	}

	private class CheckBoxListener implements View.OnClickListener {	    	
    	private final CheckBox checkBox; 
    	
    	private int position = 0;
    	
    	CheckBoxListener(CheckBox cb, int position){
    		this.position = position;
    		checkBox = cb;
    	}    	
		@Override
		public void onClick(View v) {
			// A click on the check box has already toggled it, but a click on the ticker or name
			// has not, so the state is flipped here before it is reported.
			if(!(v instanceof CheckBox))
			{
				checkBox.setChecked(!checkBox.isChecked());
			}
			onBoardingSettingsDialog.setSymbolChecked(position, checkBox.isChecked());
		}
    }
}
