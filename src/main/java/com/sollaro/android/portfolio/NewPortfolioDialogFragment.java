/*
 * Builds an alert dialog that creates a portfolio from a name, an optional starting capital, a
 * currency and an aggregate checkbox. Two text watchers keep the validity flags current and enable
 * OK only while the name is not blank and the capital is a valid number or empty. A second list
 * dialog chooses the currency, and a per-opening handler tracks the choice. On OK, the name is
 * URL-encoded and the activity is put into a waiting state. BackgroundPortfolioCreateAsyncTask
 * then runs, and this dialog and any "edit_portfolios" dialog are closed.
 */
package com.sollaro.android.portfolio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.model.TTWSNumber;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioCreateAsyncTask;
import com.sollaro.android.util.StringValidator;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Dialog for creating a new portfolio.
 */
public class NewPortfolioDialogFragment extends DialogFragment {
	/**
	 * Starts true because an empty capital is allowed and falls back to the field's hint on OK.
	 */
	private boolean valueIsValidated = true;
	/**
	 * Starts false so OK stays disabled until a non-blank name is typed.
	 */
	private boolean nameIsValidated = false;
	private StringValidator stringValidator;

	/**
	 * Index into PortfolioConstants.currencies. It changes only when OK is pressed in the currency
	 * dialog.
	 */
	private int selectedCurrency = 0;

	private RelativeLayout dialogView;
	private Dialog dialog;
	private EditText portfolioValue, portfolioName;

	private int
		resId_layout_portfolio_dialog_create_new,
		resId_string_add_portfolio,
		resId_id_portfolioCreateValue,
		resId_id_inputNewPortfolio,
		resId_string_ok,
			resId_id_createPortfolioCurrency,
			resId_id_tt_radioButtonEmail,
			resId_id_tt_capitalContainer, resIdtt_currencyContainer, resId_string_currency;
	private void setResourceIds(){
		resId_layout_portfolio_dialog_create_new = R.layout.tt_portfolio_dialog_create_new;
		resId_string_add_portfolio = R.string.tt_add_portfolio;
		resId_id_portfolioCreateValue = R.id.tt_portfolioCreateValue;
		resId_id_inputNewPortfolio = R.id.tt_inputNewPortfolio;
		resId_string_ok = R.string.tt_ok;

		resId_id_createPortfolioCurrency = R.id.tt_createPortfolioCurrency;
		resId_id_tt_radioButtonEmail = R.id.tt_radioButtonEmail;
		resId_id_tt_capitalContainer = R.id.tt_capitalContainer;
		resIdtt_currencyContainer = R.id.tt_currencyContainer;
		resId_string_currency = R.string.tt_currency;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setResourceIds();
		dialogView = (RelativeLayout) getActivity().getLayoutInflater().inflate(resId_layout_portfolio_dialog_create_new, null);
		dialog = new AlertDialog.Builder(getActivity()).setView(dialogView)
			.setTitle(resId_string_add_portfolio)
			.setPositiveButton(getString(R.string.tt_ok), new HandlerDialogAddNewPortfolio())
			.create();

		stringValidator = new StringValidator();

		portfolioValue = (EditText) dialogView.findViewById(resId_id_portfolioCreateValue);
		// Both fields request focus in turn; the later request on the name field wins, so typing
		// starts in the name.
		portfolioValue.requestFocus();
		portfolioValue.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Empty input counts as valid; any other text must pass the validator. The error
				// text on the field is the single source for valueIsValidated.
				if (stringValidator.validate(s.toString()) || s.toString().isEmpty()) {
					portfolioValue.setError(null);
				} else {
					portfolioValue.setError(getString(R.string.tt_invalid_number));
				}
				valueIsValidated = (portfolioValue.getError() ==  null) ? true : false;
				(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)).setEnabled(valueIsValidated && nameIsValidated);
			}
		});

		portfolioName = (EditText) dialogView.findViewById(resId_id_inputNewPortfolio );
		portfolioName.requestFocus();
		// This watcher is an instance field declared further down. Field initializers run at
		// construction, so it is already set by the time this method is called.
		portfolioName.addTextChangedListener(createPortfolioTextWatcher);

		// All four views open the same currency chooser, so tapping the label, its container or
		// the neighbouring controls all reach it.
		dialogView.findViewById(resId_id_createPortfolioCurrency).setOnClickListener(changeCurrencyOnClickListener);
		dialogView.findViewById(resId_id_tt_radioButtonEmail).setOnClickListener(changeCurrencyOnClickListener);
		dialogView.findViewById(resId_id_tt_capitalContainer).setOnClickListener(changeCurrencyOnClickListener);
		dialogView.findViewById(resIdtt_currencyContainer).setOnClickListener(changeCurrencyOnClickListener);
		((CheckBox) dialogView.findViewById(R.id.agregateCB)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ticking the checkbox hides the keyboard so that it does not cover the dialog.
				InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(portfolioName.getWindowToken(), 0);
			}
		});
		// Keeps the soft keyboard shown while the dialog window has focus, so the name can be
		// typed at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		return dialog;
	}

	@Override
	public void onStart() {

		try {
			// DialogFragment shows the dialog in super.onStart(), and only after that can
			// getButton() return the OK button to update.
			super.onStart();
			(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)).setEnabled(valueIsValidated && nameIsValidated);
		}catch (Exception e){
			// An exception while enabling the button is reported rather than thrown, so the dialog
			// still shows.
			TTHandledException.action(getClass().getName() + " onStart", e);
		}

	}

	private final View.OnClickListener changeCurrencyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before the chooser opens so that the list is not covered.
			InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(portfolioName.getWindowToken(), 0);
			// A fresh handler is made for each opening, so its pending index starts from the
			// currently stored currency and a cancelled choice is dropped.
			HandlerDialogChangeCurrencyPortfolio hndl = new HandlerDialogChangeCurrencyPortfolio();
			// One handler serves both the list and OK. A tap passes the row index, which is zero
			// or more, and holds it in the handler. BUTTON_POSITIVE is negative, stores the held
			// currency and copies it into the label.
			new AlertDialog.Builder(getActivity()).setPositiveButton(resId_string_ok, hndl)
				.setSingleChoiceItems(PortfolioConstants.currencies, selectedCurrency, hndl)
				.setTitle(resId_string_currency ).create().show();
		}
	};

	private class HandlerDialogAddNewPortfolio implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Acts only on OK and only while the fragment is still attached. The activity must
			// implement IPortfolioFragmentHolder, or the cast fails.
			if (which == DialogInterface.BUTTON_POSITIVE && getActivity() != null) {
				PortfolioFragment.IPortfolioFragmentHolder activity = (PortfolioFragment.IPortfolioFragmentHolder) getActivity();
				String nameStr = portfolioName.getText().toString().trim();
				// A blank name creates nothing, but the dialogs below are still closed.
				if (nameStr.length() > 0) {
					dialogView.findViewById(resId_id_inputNewPortfolio ).requestFocus();
					String currencyStr = PortfolioConstants.currencies[selectedCurrency];
					String amountStr = portfolioValue.getText().toString().trim();
					if (amountStr.length() == 0) {
						// With no capital typed, the hint text shown in the field is used as the
						// amount.
						amountStr = portfolioValue.getHint().toString().trim();
					}
					boolean aggregate = ((CheckBox) dialogView.findViewById(R.id.agregateCB)).isChecked();

					try{
						// The name is URL-encoded before sending, for example "My Fund" becomes
						// "My+Fund". If the encoding fails, the method returns before creating
						// anything or closing the dialogs.
						nameStr = URLEncoder.encode(nameStr, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						TTHandledException.action(getClass().getName() +  " onClick", e);
						return;
					}

					if (activity != null) {
						// The activity is put into its waiting state before the task starts.
						activity.setWaiting();
						// The amount is sent with a decimal comma turned into a dot, together with
						// the decimal count that Util finds in the typed string.
						BackgroundPortfolioCreateAsyncTask adp = new BackgroundPortfolioCreateAsyncTask(activity, getActivity().getApplicationContext(), nameStr, currencyStr, aggregate, 
								new TTWSNumber(amountStr.replace(",","."),Util.findDecimalsInString(amountStr)));
						adp.executeParallel();
					}
				}
				dialog.dismiss();
				// Also closes the "edit_portfolios" dialog when it is open, so the user returns
				// straight to the portfolio view.
				DialogFragment editPortfolios = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("edit_portfolios");
				if(editPortfolios !=  null){
					editPortfolios.dismiss();
				}
			}
		}
	}
	
	private class HandlerDialogChangeCurrencyPortfolio implements DialogInterface.OnClickListener{

		/**
		 * Read when the handler is built, so it holds the stored index until a row is tapped.
		 */
		private int pendingCurrency = selectedCurrency;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// OK arrives as BUTTON_POSITIVE. It commits the pending index and shows that currency
			// in the label; list taps only update the pending index.
			if(which == DialogInterface.BUTTON_POSITIVE){
				selectedCurrency = pendingCurrency;
				TextView txtField = (TextView) dialogView.findViewById(resId_id_createPortfolioCurrency);
				txtField.setText(PortfolioConstants.currencies[selectedCurrency]);
				dialog.dismiss();
			}else{
				pendingCurrency = which;
			}
		}
		
		
	}
	
	private final TextWatcher createPortfolioTextWatcher =  new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
	
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// A name of only spaces counts as blank. Each change recomputes OK from both flags, so
			// a valid name still needs a valid capital.
			if (s.toString().trim().equalsIgnoreCase("")) {
				nameIsValidated = false;
			} else {
				nameIsValidated = true;
			}
			(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)).setEnabled(valueIsValidated && nameIsValidated);
		}
	};
}
