/*
 * Builds and controls the header row of a chart. The row holds a date-range label in two sizes,
 * left and right arrows for a smaller or bigger period, a continuous-contract mode button, a
 * fund-adjusted mode button and a landscape marker. getHeaderLine inflates the row and wires the
 * arrows to listeners from a DateRangeOwner. It also wires the two mode buttons to the shared mode
 * state in ContinuousContractUtil and AdjustedFundUtil, whose changes are reported to an
 * IContinuousContractOwner or IFundOwner. The view fields are null until getHeaderLine has run.
 */
package com.sollaro.android.customcomponents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.AdjustedFundUtil;
import com.sollaro.android.util.ContinuousContractUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

public class DateRangeHeaderLine {

	private final Context mContext;
	private View landscapeAvailable;
	private LinearLayout headerLine;
	private TextView headerTextView;
	private TextView headerTextViewBig;
	private ImageView smallerPeriodButton;

	private ImageView biggerPeriodButton;
	private Button continuousContractButton;
	private Button fundAdjustedButton;
	/**
	 * Set by getHeaderLine; used by the continuous-contract listener and
	 * setDefaultContinuosContractButton.
	 */
	private IContinuousContractOwner IContinuousContractOwner;
	private IFundOwner fundOwner;
	/**
	 * Stays null when built with the one-argument constructor, which keeps the continuous-contract
	 * button invisible.
	 */
	private Symbol symbol = null;

	/**
	 * Resource ids copied from R by setResourceIds, used for the row layout, the arrow views and
	 * their on/off images.
	 */
	int resId_layout_date_range_headerline;
	int resId_id_dateRangeHeaderTextView;
	int resId_id_smallerPeriodButton;
	int resId_id_biggerPeriodButton;
	int resId_drawable_arr_left_on;
	int resId_drawable_arr_left_off;
	int resId_drawable_arr_right_on;
	int resId_drawable_arr_right_off;
	int resId_continuous_contract;

	private void setResourceIds() {

		mContext.getPackageName();

		resId_layout_date_range_headerline = R.layout.tt_date_range_headerline;
		resId_id_dateRangeHeaderTextView = R.id.tt_dateRangeHeaderTextView;
		resId_id_smallerPeriodButton = R.id.tt_smallerPeriodButton;
		resId_id_biggerPeriodButton = R.id.tt_biggerPeriodButton;
		resId_drawable_arr_left_on = R.drawable.tt_arr_left_on;
		resId_drawable_arr_left_off = R.drawable.tt_arr_left_off;
		resId_drawable_arr_right_on = R.drawable.tt_arr_right_on;
		resId_drawable_arr_right_off = R.drawable.tt_arr_right_off;
		resId_continuous_contract = R.id.tt_dateRangeHeaderContinuousContractButton;
		
	}

	public DateRangeHeaderLine(Context context) {
		mContext = context;
		setResourceIds();

	}

	public DateRangeHeaderLine(Context context, Symbol symbol) {
		mContext = context;
		this.symbol = symbol;
		setResourceIds();

	}

	public TextView getDateRangeHeaderTextView() {
		return headerTextView;
	}

	public TextView getDateRangeHeaderTextViewBig() {
		return headerTextViewBig;
	}

	/**
	 * Same as the overload below, with the landscape marker left in its layout default state.
	 */
	public LinearLayout getHeaderLine(DateRangeOwner dateRangeOwner,IContinuousContractOwner continuousContractOwner,IFundOwner fundOwner, String rangeId,
									  int mode) {
		return getHeaderLine(dateRangeOwner,continuousContractOwner,fundOwner, rangeId, false, mode);
	}

	/**
	 * Each call inflates a new row and replaces every view and owner field, so the object controls
	 * only the most recently returned row.
	 */
	public LinearLayout getHeaderLine(DateRangeOwner dateRangeOwner,IContinuousContractOwner continuousContractOwner,IFundOwner fundOwner, String rangeId,
									  boolean landscapeAvailableVisibility, int mode) {
		
		String dateRangeText = Util.getDateRangeLabel(mContext, rangeId);

		IContinuousContractOwner = continuousContractOwner;
		this.fundOwner = fundOwner;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		headerLine = (LinearLayout) inflater.inflate(resId_layout_date_range_headerline, null);

		headerTextView = (TextView) headerLine.findViewById(resId_id_dateRangeHeaderTextView);
		headerTextView.setText(dateRangeText);

		headerTextViewBig = (TextView) headerLine.findViewById(R.id.tt_dateRangeHeaderTextViewBig);
		headerTextViewBig.setText(dateRangeText);

		smallerPeriodButton = (ImageView) headerLine.findViewById(resId_id_smallerPeriodButton);
		smallerPeriodButton.setOnClickListener(dateRangeOwner.getSmallerPeriodListener());

		biggerPeriodButton = (ImageView) headerLine.findViewById(resId_id_biggerPeriodButton);
		biggerPeriodButton.setOnClickListener(dateRangeOwner.getBiggerPeriodListener());

		
		continuousContractButton = (Button) headerLine.findViewById(resId_continuous_contract);
		setContiniusContractButtonVisibility();

		continuousContractButton.setOnClickListener(continuousContractButtonListener);
		
		// Restores a saved continuous-contract mode if there is one, otherwise sets the default,
		// before the button label is read from that mode. The fund-adjusted button below follows
		// the same pattern.
		if (  ContinuousContractUtil.isModeSaved()) {
			ContinuousContractUtil.setSavedModeAsMainMode();
		} else {
			ContinuousContractUtil.setContinuousContractDefaultMode(mContext);
		}
		setContinuousContractButtonText();


		fundAdjustedButton = (Button)headerLine.findViewById(R.id.dateRangeHeaderFundAdjustedButton);
		setFundsAdjustedButtonVisibility();
		fundAdjustedButton.setOnClickListener(fundAdjustedButtonListener);

		if(AdjustedFundUtil.isModeSaved()){
			AdjustedFundUtil.setSavedModeAsMainMode();
		}else{
			AdjustedFundUtil.setAdjustedFundDefaultMode(mContext);
		}
		setAdjustedFundButtonText();

		

		landscapeAvailable = headerLine.findViewById(R.id.tt_landscapeAvailable);
		// The flag only ever makes the marker visible; false leaves the layout's own visibility.
		if (landscapeAvailableVisibility)
			landscapeAvailable.setVisibility(View.VISIBLE);
		// In DEV builds, tapping the marker shows the symbol id in a toast.
		if (SollaRoStartActivity.BUILD_TYPE==SollaRoStartActivity.BuildType.DEV){
			landscapeAvailable.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (symbol != null){
						Toast.makeText(mContext, "        "+symbol.id+"         ", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(mContext, "Symboll is null", Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		// the logo is shown only in mode 2
		if(mode!=2){
			View logo = headerLine.findViewById(R.id.tt_logo_imageView);
			if(logo!=null){
				logo.setVisibility(View.GONE);
			}
		}

		// Runs last so the arrow images reflect rangeId and mode. When no rule matches, both
		// arrows keep the layout's images.
		setTheButtonsEnabledDisabled(rangeId, mode);
		
		return headerLine;
	}
	
	/**
	 * Shows the divider lines and the small label and hides the big label. INVISIBLE keeps the big
	 * label's space in the row.
	 */
	public void setLinesVisibleForDetailsChart(){
		headerLine.findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
		headerLine.findViewById(R.id.tt_biggerPeriodButtonLine).setVisibility(View.VISIBLE);
		headerLine.findViewById(R.id.tt_smallerPeriodButtonLine).setVisibility(View.VISIBLE);
		headerLine.findViewById(R.id.tt_smallerPeriodButtonLine).setVisibility(View.VISIBLE);
		
		headerLine.findViewById(R.id.tt_dateRangeHeaderTextView).setVisibility(View.VISIBLE);
		
		headerLine.findViewById(R.id.tt_dateRangeHeaderTextViewBig).setVisibility(View.INVISIBLE);
		
	}

	public void setContiniusContractButtonVisibility() {
		continuousContractButton.setVisibility(getContiniusContractButtonVisibility());
	}
	public void setFundsAdjustedButtonVisibility(){
		fundAdjustedButton.setVisibility(getFundAdjustedButtonVisibility());
	}
	/**
	 * Always INVISIBLE, so the fund-adjusted button stays hidden for every symbol.
	 */
	private int getFundAdjustedButtonVisibility(){
			return View.INVISIBLE;
	}
	
	/**
	 * VISIBLE only for a symbol whose typeID equals
	 * ContinuousContractUtil.SYMBOL_CONTINUOS_CONTRACT_TYPE_ID. A null symbol gives INVISIBLE. Any
	 * exception, such as one from a null typeID, also gives INVISIBLE and is passed to
	 * TTHandledException.action.
	 */
	private int getContiniusContractButtonVisibility(){
		if(symbol==null){
			return View.INVISIBLE;
		}else{
			try{
				if(symbol.typeID.equals(ContinuousContractUtil.SYMBOL_CONTINUOS_CONTRACT_TYPE_ID)){
					return View.VISIBLE;
				}else{
					return View.INVISIBLE;
				}
			}catch(Exception e){
				TTHandledException.action(getClass().getName()+" getContiniusContractButtonVisibility  ", e);
				return View.INVISIBLE;
			}
		}
	}

	/**
	 * Flips the shared mode, relabels the button from it, then tells the owner. Because the change
	 * comes first, the owner already sees the new mode.
	 */
	public View.OnClickListener continuousContractButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ContinuousContractUtil.changeMode();
			setContinuousContractButtonText();
			IContinuousContractOwner.continuousContractTypeChanged();
		}
	};


	public View.OnClickListener fundAdjustedButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AdjustedFundUtil.changeMode();
			setAdjustedFundButtonText();
			fundOwner.fundAdjustedTypeChanged();
		}
	};
	/**
	 * Refreshes the label from the current mode and notifies the owner without changing the mode
	 * itself.
	 */
	public void setDefaultContinuosContractButton() {
		setContinuousContractButtonText();
		IContinuousContractOwner.continuousContractTypeChanged();
	}
	public void setContinuousContractButtonText() {
		String modeText = ContinuousContractUtil.getModeText(mContext);
		continuousContractButton.setText(modeText);
	}

	public void setDefaultFundAdjustedButton() {
		setAdjustedFundButtonText();
		fundOwner.fundAdjustedTypeChanged();
	}
	public void setAdjustedFundButtonText() {
		String modeText = AdjustedFundUtil.getModeText(mContext);
		fundAdjustedButton.setText(modeText);
	}
	
	/**
	 * Only disables, never re-enables. For example, mode 3 with "10y" or mode 2 with "max" greys
	 * the right arrow, and "1d" greys the left arrow in every mode.
	 */
	private void setTheButtonsEnabledDisabled(String rangeId, int mode){
		
		if (mode == 3 && rangeId.equals("10y")) {
			setBiggerPeriodButtonEnabled(false);
		}
		if (mode == 2 && rangeId.equals("max")) {
			setBiggerPeriodButtonEnabled(false);
		}
		
		if (rangeId.equals("1d")) {
			setSmallerPeriodButtonEnabled(false);
		}
	}
	/**
	 * Enabled state is shown only by the arrow image; the click listener stays attached either
	 * way.
	 */
	public void setSmallerPeriodButtonEnabled(boolean enable){
		if(enable){
			smallerPeriodButton.setImageResource(resId_drawable_arr_left_on);	
		}else{
			smallerPeriodButton.setImageResource(resId_drawable_arr_left_off);
		}
	}
	public void setBiggerPeriodButtonEnabled(boolean enable){
		if(enable){
			biggerPeriodButton.setImageResource(resId_drawable_arr_right_on);	
		}else{
			biggerPeriodButton.setImageResource(resId_drawable_arr_right_off);
		}
	}
	/**
	 * Hides the continuous-contract button and the landscape marker. hideSymbolName sets both back
	 * to VISIBLE without rechecking the symbol type or the landscape flag.
	 */
	public void showSymbolName(String name){
		continuousContractButton.setVisibility(View.INVISIBLE);
		landscapeAvailable.setVisibility(View.INVISIBLE);
	}
	public void hideSymbolName(){
		continuousContractButton.setVisibility(View.VISIBLE);
		landscapeAvailable.setVisibility(View.VISIBLE);
	}
}
