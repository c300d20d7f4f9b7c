/*
 * Shows a full-screen dialog (part-screen on 10-inch tablets) that books one cash movement on a
 * portfolio's cash account: an in-payment, out-payment, yield or cost. The portfolio and a numeric
 * action ID (10 to 13) travel through the fragment arguments. Both are read back in onCreate
 * before onCreateView builds the view. The view shows the portfolio's current figures, an amount
 * field, a date picker and an order-type chooser. The amount field's watcher re-checks the book
 * button after each edit. The book button hands amount, type and date to
 * BackgroundPortfolioCashAccountAsyncTask and closes the dialog without waiting for the result.
 */
package com.sollaro.android.portfolio;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcontrols.AutoNumberFormatEditTextView;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.TTWSDateTime;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioCashAccountAsyncTask;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.StringValidator;
import com.sollaro.android.util.TTHandledException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Dialog for adding in-/outpayments, yields and costs to a portfolio's cash account.
 */
public class CashAccountDialogFragment extends DialogFragment {
	private Portfolio mPortfolio;
	private TTWSDateTime buyDate;
	/**
	 * Not read or written anywhere in this class; the amount check goes through validateInputs
	 * instead.
	 */
	private Boolean valueIsValidated;
	/**
	 * Selected movement type: 10 in-payment, 11 out-payment, 12 yield, 13 cost. It is set from the
	 * arguments and changed later by setOrderType.
	 */
	private int myActionID;

	private StringValidator stringValidator;
	private RelativeLayout dialogView;
	private ImageView backButton;
	private TextView buyButton;

	private TextInputLayout commentInputView;
	TextInputLayout dateInputLayout;
	private EditText dateView;
	private AutoNumberFormatEditTextView amountView;

	private int
			resId_layout_portfolio_cash_account_dialog,
			resId_string_portfolio_inpayment,
			resId_string_portfolio_outpayment,
			resId_string_portfolio_yield,
			resId_string_portfolio_costs,
			resId_id_portfolio_kapitalTextView,
			resId_id_portfolio_kontoTextView,
			resId_id_portfolio_sonstigeTextView,
			resId_id_portfolio_gesamTextView;
	/**
	 * Must run before onCreateView, because the inflate and the figure lookups read these fields;
	 * onCreate calls it first.
	 */
	private void setResourceIds(){
		resId_layout_portfolio_cash_account_dialog = R.layout.portfolio_performance_actions;
		resId_string_portfolio_inpayment = R.string.tt_portfolio_inpayment;
		resId_string_portfolio_outpayment = R.string.tt_portfolio_outpayment;
		resId_string_portfolio_yield = R.string.tt_portfolio_yield;
		resId_string_portfolio_costs = R.string.tt_portfolio_costs;
		resId_id_portfolio_kapitalTextView = R.id.investedCapitalValue;
		resId_id_portfolio_kontoTextView = R.id.cashAccountValue;
		resId_id_portfolio_sonstigeTextView = R.id.otherIncomeCost;
		resId_id_portfolio_gesamTextView = R.id.totalAssets;
	}

	/**
	 * The portfolio must be Parcelable so the arguments survive the fragment being recreated; the
	 * keys must match those read in onCreate.
	 */
	public static DialogFragment newInstance(Portfolio portfolio, int actionID) {
		CashAccountDialogFragment f = new CashAccountDialogFragment();
		Bundle args = new Bundle(1);
		args.putInt("action_id", actionID);
		args.putParcelable("portfolio", portfolio);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ten-inch tablets get a part-screen dialog style; every other device gets a full-screen
		// theme with no title bar.
		setStyle(DialogFragment.STYLE_NORMAL, TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog : android.R.style.Theme_Black_NoTitleBar);

		setResourceIds();
		stringValidator = new StringValidator();
		// A missing or unreadable argument is reported through TTHandledException rather than
		// thrown, leaving mPortfolio null and myActionID at 0.
		try{
			myActionID = getArguments().getInt("action_id");
			mPortfolio = getArguments().getParcelable("portfolio");
		}catch (Exception e){
			TTHandledException.action(getClass().getName() +  " onCreate", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dialogView = (RelativeLayout) inflater.inflate(resId_layout_portfolio_cash_account_dialog, null);
		setPerformanceValues(dialogView);

		// The heading always starts as the in-payment label, whatever action ID was passed; only
		// setOrderType changes it.
		String title = getString(resId_string_portfolio_inpayment);
		TextView portfolioNameView = (TextView) dialogView.findViewById(R.id.portfolioName);
		portfolioNameView.setText(mPortfolio.name);
		TextView orderType = (TextView) dialogView.findViewById(R.id.orderType);
		orderType.setText(title);

		// The calls run in a fixed order. buyDate must exist before the book button can be
		// pressed. setBuyButton must assign buyButton before setBuyButtonStatus reads it.
		// setBuyButtonStatus then greys out the button while the amount is still empty.
		setDefaultValueDate();
		setBuyButton();
		setBuyButtonStatus();
		setBackButton();
		setOrderTypePicker();

		return dialogView;
	}

	/**
	 * Fills the four figure fields from the portfolio's formatted values and sets up the comment
	 * and amount inputs. Any exception here is reported, and the remaining steps in the block are
	 * skipped.
	 */
	private void setPerformanceValues(View view) {
		try {
			((TextView) view.findViewById(resId_id_portfolio_kapitalTextView)).setText(mPortfolio.capital.asFormatedString());
			((TextView) view.findViewById(resId_id_portfolio_kontoTextView)).setText(mPortfolio.cashAccount.asFormatedString());
			((TextView) view.findViewById(resId_id_portfolio_sonstigeTextView)).setText(mPortfolio.otherRevenuesExpenditures.asFormatedString());
			((TextView) view.findViewById(resId_id_portfolio_gesamTextView)).setText(mPortfolio.totalAssets.asFormatedString());
			commentInputView = (TextInputLayout) view.findViewById(R.id.comment_input_layout);
			commentInputView.setHint(getString(R.string.tt_notify_comment));
			setAmountView();
		}catch(Exception e){
			TTHandledException.action(getClass().getName() +  " setPerformanceValues", e);
		}
	}

	private void setAmountView(){
		amountView = (AutoNumberFormatEditTextView) dialogView.findViewById(R.id.tt_pf_amountTextView);
		TextInputLayout amountInputView = (TextInputLayout) dialogView.findViewById(R.id.amount_input_layout);
		amountInputView.setHint(getString(R.string.tt_pf_amount));
		// Passes an upper bound of one billion to the custom number field.
		amountView.maxValue = 1e9f;
		amountView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluates the button after every edit, so clearing the field disables booking
				// again.
				setBuyButtonStatus();
			}
		});
	}

	private void setDefaultValueDate() {
		dateInputLayout = (TextInputLayout) dialogView.findViewById(R.id.date_input_layout);
		// The instant taken here serves as both the default booking date and the date the picker
		// opens on. The picker therefore always starts at the day the dialog was built, not at the
		// last chosen date.
		final Calendar c = GregorianCalendar.getInstance();
		Date d = c.getTime();
		buyDate = new TTWSDateTime(d);
		String strDate = Formaters.formatToLongDateString(d);

		final String dateLabel = getString(R.string.tt_date);
		// While the field is empty, the hint carries today's date, for example "Date 3 March" in
		// the long format, so the default is visible without any text.
		dateInputLayout.setHint(dateLabel + " " + strDate);
		dateView = (EditText) dialogView.findViewById(R.id.tt_pf_dateView);
		// The field only opens a picker on focus, so the soft keyboard is suppressed.
		dateView.setShowSoftInputOnFocus(false);
		dateView.setOnFocusChangeListener((View v, boolean hasFocus) -> {
			if(hasFocus){
				new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Dialog, (DatePicker view, int year, int month, int day) ->{//OnDateSetListener
						final Calendar selected = GregorianCalendar.getInstance(); // Default ist das aktuelle Datum
						// The date comes from getInstance(), so it keeps the current time of day;
						// only year, month and day are replaced.
						selected.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
						buyDate.setDate(selected.getTime());
						String buyDateStr = buyDate.asLongDateString();

						dateView.setText(buyDateStr);

						// Once the field shows the chosen date, the hint drops the default date to
						// avoid showing two dates.
						dateInputLayout.setHint(dateLabel);
					},
					c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	private void setBuyButton() {
		buyButton = (TextView) dialogView.findViewById(R.id.buyButton);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View buyButtonView) {
				String capltalValue = amountView.getText().toString();
				String orderTypeID = "";
				// Maps the action ID to the type name sent to the task. An ID outside 10 to 13
				// leaves the type as an empty string.
				switch (myActionID){
					case 10:
						orderTypeID = "InPayment";
						break;
					case 11:
						orderTypeID = "OutPayment";
						break;
					case 12:
						orderTypeID = "Income";
						break;
					case 13:
						orderTypeID = "Cost";
						break;
				}
				// A decimal comma is turned into a dot before sending, for example "12,50" becomes
				// "12.50". The booking date is sent in the TTWSDateTime wire format.
				BackgroundPortfolioCashAccountAsyncTask adp = new BackgroundPortfolioCashAccountAsyncTask(CashAccountDialogFragment.this,
						mPortfolio, orderTypeID, capltalValue.replace(",", "."), "",
						buyDate.asTTWSString());
				adp.executeParallel();
				// The dialog closes right after the task starts. Any result or error is left to
				// the task, which gets this fragment as its first argument.
				dismiss();
			}
		});
	}

	private void setBuyButtonStatus() {
		Resources myResources = getResources();
		int color = myResources.getColor(R.color.tt_overview_change_green);
		// Booking is allowed only while validateInputs holds. The button is then green and
		// clickable; otherwise it is grey and ignores taps.
		if (validateInputs()) {
			buyButton.setBackgroundColor(color);
			buyButton.setClickable(true);
		} else {
			buyButton.setBackgroundColor(Color.GRAY);
			buyButton.setClickable(false);
		}
	}

	private Boolean validateInputs() {
		// Valid means the amount field shows no error and is not empty. Any error text on the
		// field, set by the field itself, blocks booking.
		if (amountView.getError() ==  null &&  !amountView.getText().toString().isEmpty())
			return true;
		return false;
	}

	private void setBackButton() {
		backButton = (ImageView) dialogView.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View finish) {
				dismiss();
			}
		});
	}

	private void showOrderTypeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		String[] orderTypes = new String[4];
		orderTypes[0] = getString(R.string.tt_portfolio_inpayment);
		orderTypes[1] = getString(R.string.tt_portfolio_outpayment);
		orderTypes[2] = getString(R.string.tt_portfolio_yield);
		orderTypes[3] = getString(R.string.tt_portfolio_costs);
		// Preselects the row for the current type as myActionID minus 10 for 11 to 13. Type 10, or
		// any other ID, falls back to row 0.
		int checked = 0;
		switch (myActionID){
			case 11:
				checked = 1;
				break;
			case 12:
				checked = 2;
				break;
			case 13:
				checked = 3;
		}
		builder.setSingleChoiceItems(orderTypes, checked, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each tap applies the type at once, so the OK button and an outside-touch
					// cancel both keep the last tapped choice.
					switch (which) {
						case 0:
							setOrderType(10);
							break;
						case 1:
							setOrderType(11);
							break;
						case 2:
							setOrderType(12);
							break;
						case 3:
							setOrderType(13);
							break;
					}
				}
		});
		// OK has no action of its own; it only closes the chooser.
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Stores the new type for the book button and shows its label in the heading. An ID outside 10
	 * to 13 sets the heading to an empty string.
	 */
	private void setOrderType(int orderTypeID){
		myActionID = orderTypeID;
		String orderType = "";
		switch (myActionID){
			case 10:
				orderType = getString(resId_string_portfolio_inpayment);
				break;
			case 11:
				orderType = getString(resId_string_portfolio_outpayment);
				break;
			case 12:
				orderType = getString(resId_string_portfolio_yield);
				break;
			case 13:
				orderType = getString(resId_string_portfolio_costs);
				break;

		}
		TextView myOrderType = (TextView) dialogView.findViewById(R.id.orderType);
		myOrderType.setText(orderType);
	}

	private void setOrderTypePicker(){
		// The whole type row opens the chooser, not just its label.
		View orderTypeContainer = dialogView.findViewById(R.id.tt_orderTypeContainer);
		orderTypeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View selectOrderType) {
				showOrderTypeDialog();
			}
		});
	}

}
