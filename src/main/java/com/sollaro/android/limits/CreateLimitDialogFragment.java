/*
 * Builds a dialog for creating a limit alert on one symbol. onCreate wraps the symbol from the
 * arguments in a one-entry SymbolsList and a new Limit, then starts a background fetch for that
 * list; symbolsDataFetched later copies the refreshed symbol back into the Limit. onCreateView
 * inflates the layout and wires the upper and lower value fields, the comment field, the submit
 * and back buttons and the push/e-mail radio group. Watchers on the text fields re-run
 * validateInputs, so submit is enabled only when at least one bound is entered and neither field
 * shows an error. The Limit is the shared state that every listener reads or writes, and submit
 * hands it to a background create task.
 */
package com.sollaro.android.limits;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcontrols.AutoNumberFormatEditTextView;
import com.sollaro.android.model.Limit;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

public class CreateLimitDialogFragment extends LimitDialogFragment {

    /**
     * Replaced in onCreate by the "caller" argument; Bundle.getString returns null if that key is
     * absent.
     */
    private String caller = "";

    /**
     * Layout and view ids used by this class; the ids set here are read by setValueFields, the
     * click listener and checkDestinationAvailability, so this must run before those.
     */
    @Override
    protected void setResourceIds() {
        super.setResourceIds();
        getActivity().getPackageName();
        
        resIdLimitsCreate = R.layout.alerts_create_fragment;
        resIdRadioButtonActive = R.id.alert_checkbox;

        resIdLimitEditValueLower = R.id.lower_limit_textView;
        resIdLimitEditValueUpper = R.id.upper_limit_textView;
    }

    private int resIdLimitsCreate;

    private int resIdRadioButtonActive;

    private int resIdLimitEditValueLower;
    private int resIdLimitEditValueUpper;
    /**
     * Holds exactly the one symbol from the arguments and is shared with the fetch task, so
     * symbolsDataFetched can read the refreshed copy at index 0.
     */
    private SymbolsList oneSymbolList;

    AutoNumberFormatEditTextView lowerTextView;
    AutoNumberFormatEditTextView upperTextView;
    EditText comment;
    /**
     * Starts as PUSH in onCreate, matching the push radio button that setRadioButtons pre-checks,
     * and is switched only by the radio group listener.
     */
    AlertDestination alertDestination;
    private String userEmail;
    TextView addAlertButton;
    private ImageView backButton;

    /**
     * Both values travel in the argument bundle so onCreate can read them back under the same
     * "symbol" and "caller" keys.
     */
    public static CreateLimitDialogFragment newInstance(Symbol symbolToCreateAlertOn, String caller) {
        CreateLimitDialogFragment frag = new CreateLimitDialogFragment();
        Bundle args = new Bundle(1);
        args.putParcelable("symbol", symbolToCreateAlertOn);
        args.putString("caller", caller);
        frag.setArguments(args);
        return frag;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the partial-screen style on 10-inch tablets and the full-screen style elsewhere.
        setStyle(STYLE_NORMAL, TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog : R.style.FullScreenDialogFragment);

        try {
            Symbol selectedSymbol = getArguments().getParcelable("symbol");

            oneSymbolList = new SymbolsList("Limits");

            oneSymbolList.addSymbol(selectedSymbol);

            caller = getArguments().getString("caller");
            // The new Limit takes its id from the symbol's id; symbolsDataFetched sets both again
            // once the fetch finishes.
            limit = new Limit();
            limit.symbol = selectedSymbol;
            limit.id = limit.symbol.id;
            alertDestination = AlertDestination.PUSH;
        } catch (Exception e) {
            // A failure here is reported through TTHandledException rather than thrown, and the
            // fetch below is still started.
            TTHandledException.action(this.getClass().getName() + " onCreateDialog", e);
        }
        BackgroundFetchSymbolForLimitsAsyncTask task = new BackgroundFetchSymbolForLimitsAsyncTask(this, oneSymbolList, mContext);
        task.executeParallel(new Limit[0]);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the layout is not attached to container here.
        limitDialogView = inflater.inflate(resIdLimitsCreate, null);

        setDialogView();

        selectedNfType = 2;

        // Built from alertDialogLimit, which this class never assigns itself.
        notificationDestinationSelectionHandler = new NotificationDestinationSelectionHandler(alertDialogLimit);

        setValueFields(limitDialogView);
        setCommentField(limitDialogView);
        setAddAlertButton();
        setBackButton(limitDialogView);
        // Must follow setValueFields and setAddAlertButton, because it reads both text fields and
        // recolours addAlertButton.
        setAddAlertButtonStatus();
        setRadioButtons();

        return limitDialogView;
    }

    /**
     * Redraws the dialog and points the Limit at the symbol now held at index 0 of oneSymbolList.
     * Because setDialogView calls setValueFields, this also re-checks the active box and resets
     * nfStatus to "1".
     */
    public void symbolsDataFetched() {
        setDialogView();

        limit.symbol = oneSymbolList.getSymbolAt(0);
        limit.id = limit.symbol.id;
    }

    /**
     * Toggles from the Limit's current nfStatus, not from the box's own checked state: "1" becomes
     * "0" and the box is unchecked; any other value becomes "1" and the box is checked. When v is
     * the checkbox itself, v.findViewById returns v, so the same view is updated.
     */
    private final View.OnClickListener limitDialogFragmentOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v)
        {

            if (v.getId() == resIdRadioButtonActive || v.getId() == resIdEditLimitActive || v.getId() == resIdEditLimitActiveContainer)
            {
                // Marks the dialog as changed.
                edited = true;
                if (limit.nfStatus.equalsIgnoreCase("1")) {
                    CheckBox rb = ((CheckBox) v.findViewById(resIdRadioButtonActive));
                    if (rb != null)
                        rb.setChecked(false);
                    limit.nfStatus = "0";
                }
                else
                {
                    try {
                        CheckBox rb = ((CheckBox) v.findViewById(resIdRadioButtonActive));
                        rb.setChecked(true);
                    }catch (Exception e) {
                        TTHandledException.action(this.getClass().getName() + " limitDialogFragmentOnClickListener", e);
                    }
                    limit.nfStatus = "1";
                }
            }
        }
    };

    @Override
    protected void setDialogView() {

        super.setDialogView();

        // Re-runs setValueFields on every refresh, which rebinds the fields to the current
        // symbol's last price and decimals.
        setValueFields(limitDialogView);

        limitDialogView.findViewById(resIdRadioButtonActive).setOnClickListener(limitDialogFragmentOnClickListener);

        ImageView arrowTrendImage = (ImageView) limitDialogView.findViewById(R.id.arrowTrendImage);
        // The trend arrow follows the sign of the quote change: green up for positive, red down
        // for negative, and hidden when it is exactly zero.
        if (limit.symbol.quote.changeFloat > 0) {

            arrowTrendImage.setVisibility(View.VISIBLE);
            arrowTrendImage.setImageResource(R.drawable.tt_ic_arrow_up_green);
        } else if (limit.symbol.quote.changeFloat < 0) {
            arrowTrendImage.setVisibility(View.VISIBLE);
            arrowTrendImage.setImageResource(R.drawable.tt_ic_arrow_down_red);
        }  else if (limit.symbol.quote.changeFloat == 0) {
            arrowTrendImage.setVisibility(View.GONE);

        }
    }

    /**
     * Fills the Limit's notification fields for the selected destination just before submit; with
     * a null view it returns and leaves them as they were.
     */
    private void checkDestinationAvailability(View limitDialogView){
        if(limitDialogView == null)
            return;
        if(alertDestination == AlertDestination.PUSH){
            // Both destinations set nfStatus from the active checkbox, so a submitted alert
            // carries "1" when it is checked and "0" otherwise.
            limit.nfNotifyID = "sms";
            limit.nfTypeExt = "applepush";
            limit.nfStatus = ((CheckBox) limitDialogView.findViewById(resIdRadioButtonActive)).isChecked() ? "1" : "0";
            limit.nfDestination = "app.stockmarkets";
            limit.languageID = "2";
        }
        else if(alertDestination == AlertDestination.EMAIL){
            limit.nfNotifyID = "e-mail";
            limit.nfTypeExt = "html";
            limit.nfDestination = userEmail;
            limit.nfStatus = ((CheckBox) limitDialogView.findViewById(resIdRadioButtonActive)).isChecked() ? "1" : "0";
            // A "de" language setting maps to languageID "1"; every other setting maps to "2".
            if(GlobalSettings.getCurrentLanguageSettingsString(getContext()).equals("de") )
                limit.languageID = "1";
            else
                limit.languageID = "2";
        }
    }

    /**
     * Starts every bind with the active box checked and nfStatus "1". Each bound field shows its
     * label plus the last price as a hint while empty and unfocused, and only the label while
     * focused or once text changes.
     */
    private void setValueFields(View limitDialogView) {

        CheckBox rb = ((CheckBox) limitDialogView.findViewById(resIdRadioButtonActive));
        rb.setChecked(true);
        limit.nfStatus = "1";

        final String last  =  limit.symbol.quote.getLast();


        TextInputLayout upperInputLayout = limitDialogView.findViewById(R.id.upper_limit_input_layout);
        upperInputLayout.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.tt_gray)));
        upperInputLayout.setHint(getString(R.string.tt_upper_limit) + " " + last);
        upperTextView = ((AutoNumberFormatEditTextView)limitDialogView.findViewById(resIdLimitEditValueUpper));
        // The field takes the quote's decimals, the same precision the submit handler passes to
        // parseStandardNumber.
        upperTextView.decimals = limit.symbol.quote.decimals;
        upperTextView.maxValue = 1000000000;
        upperTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(upperTextView.getText().toString().isEmpty())
                    upperInputLayout.setHint(getString(R.string.tt_upper_limit) + " " +  last);
            }else {
                if(upperTextView.getText().toString().isEmpty())
                    upperInputLayout.setHint(getString(R.string.tt_upper_limit));
            }
        });
        upperTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any text change drops the price from the hint; clearing the field also clears a
                // pending error so validateInputs no longer blocks on it.
                upperInputLayout.setHint(getString(R.string.tt_upper_limit));
                if(upperTextView.getText().toString().isEmpty()){
                    if(upperTextView.getError()!=null) {
                        upperTextView.setError(null);
                    }
                }
                // Re-evaluates the submit button after every edit, so it tracks the fields as the
                // user types.
                setAddAlertButtonStatus();


            }
        });

        TextInputLayout lowerInputLayout = limitDialogView.findViewById(R.id.lower_limit_input_layout);
        lowerInputLayout.setHint(getString(R.string.tt_lower_limit)+ " " + last);
        lowerInputLayout.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.tt_gray)));
        lowerTextView = ((AutoNumberFormatEditTextView)limitDialogView.findViewById(resIdLimitEditValueLower));
        lowerTextView.decimals = limit.symbol.quote.decimals;
        lowerTextView.maxValue = 1000000000;

        lowerTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(lowerTextView.getText().toString().isEmpty())
                    lowerInputLayout.setHint(getString(R.string.tt_lower_limit) + " " + last);
            }
            else{
                if(lowerTextView.getText().toString().isEmpty())
                    lowerInputLayout.setHint(getString(R.string.tt_lower_limit));
            }
        });

        lowerTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                lowerInputLayout.setHint(getString(R.string.tt_lower_limit));
                if(lowerTextView.getText().toString().isEmpty()){
                 if(lowerTextView.getError()!=null) {
                         lowerTextView.setError(null);
                 }
                }
                setAddAlertButtonStatus();

            }
        });
    }

    /**
     * The local string named comment shadows the field, so the field is reached through
     * this.comment.
     */
    private void setCommentField(View limitDialogView){

        comment = (EditText) limitDialogView.findViewById(R.id.commentTextView);
        TextInputLayout commentlInputLayout = limitDialogView.findViewById(R.id.comment_input_layout);

        final String comment = getString(R.string.tt_notify_comment);
        commentlInputLayout.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.tt_gray)));
        commentlInputLayout.setHint(comment);



        this.comment.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(this.comment.getText().toString().isEmpty())
                    commentlInputLayout.setHint(comment);
            }
            else {
                // On gaining focus while empty, the field is filled with the Limit's stored
                // comment and the cursor is moved to its end.
                if(this.comment.getText().toString().isEmpty()){
                    commentlInputLayout.setHint(comment);
                    this.comment.setText(limit.comment);
                    this.comment.setSelection(this.comment.getText().length());
                }
            }
        });


        this.comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit is copied into the Limit at once, so its comment matches the field
                // before submit.
                limit.comment = editable.toString();
                setAddAlertButtonStatus();
            }
        });
    }

    private void setAddAlertButton(){
        addAlertButton = (TextView)limitDialogView.findViewById(R.id.add_alert_button);
        addAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs first so the destination fields and nfStatus are set from the current radio
                // choice and checkbox before the Limit is sent.
                checkDestinationAvailability(limitDialogView);
                String lower = lowerTextView.getText().toString();
                // An empty bound leaves the matching createValue field untouched. A filled one is
                // parsed with the quote's decimals and stored through Float.toString; a parsed
                // 12.5 is stored as "12.5".
                if(!lower.isEmpty()) {
                    Float lowerValue = Formaters.parseStandardNumber(lower, limit.symbol.quote.decimals);
                    limit.createValueLower = lowerValue.toString();
                }

                String upper = upperTextView.getText().toString();
                if(!upper.isEmpty()) {
                    Float upperValue = Formaters.parseStandardNumber(upper, limit.symbol.quote.decimals);
                    limit.createValueUpper = upperValue.toString();
                }

                String commentLimitValue = comment.getText().toString();
                if(!commentLimitValue.isEmpty())
                    limit.comment = commentLimitValue;

                // Sends the completed Limit to the background create task, then hides the keyboard
                // and closes the dialog.
                BackgroundCreateLimitsAsyncTask task = new BackgroundCreateLimitsAsyncTask(mHolder, mContext);
                task.executeParallel(new Limit[]{limit});
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addAlertButton.getWindowToken(), 0);
                dismiss();

            }
        });
    }

    /**
     * Valid input gives a green, clickable button; otherwise it turns gray and setClickable(false)
     * stops it responding to clicks.
     */
    private void setAddAlertButtonStatus(){
        int primaryColor = getResources().getColor(R.color.tt_overview_change_green);
        if(validateInputs()){
            addAlertButton.setBackgroundColor(primaryColor);
            addAlertButton.setClickable(true);
        }else{
            addAlertButton.setBackgroundColor(Color.GRAY);
        addAlertButton.setClickable(false);
        }
    }

    /**
     * Closes without creating anything, hiding the keyboard first.
     */
    private void setBackButton(View view){
        backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                dismiss();

            }
        });
    }

    /**
     * Fails if either bound field has an error or both are empty. Example: upper "150", lower
     * empty and no errors returns true; the comment has no effect on the result.
     */
    private Boolean validateInputs(){
        if(upperTextView.getError() != null || lowerTextView.getError() != null)
            return  false;

        else if(upperTextView.getText().toString().isEmpty() && lowerTextView.getText().toString().isEmpty())
            return  false;

        return  true;
    }


    private void setRadioButtons(){
        // Email option is hidden when no user is logged in
        TextView email = (TextView) limitDialogView.findViewById(R.id.userEmail);
        RadioButton push = (RadioButton) limitDialogView.findViewById(R.id.radioButtonPush);
        // Checked before the group listener is attached, so it does not fire the callback and
        // alertDestination keeps its PUSH default from onCreate.
        push.setChecked(true);
        if(GlobalSettings.getCurrentUser() != null)
            userEmail = GlobalSettings.getCurrentUser().email;
        else{

            // INVISIBLE keeps these views' layout space, so the rest of the dialog does not shift.
            email.setVisibility(View.INVISIBLE);
            limitDialogView.findViewById(R.id.radioButtonEmail).setVisibility(View.INVISIBLE);
            limitDialogView.findViewById(R.id.emailLabel).setVisibility(View.INVISIBLE);

        }


        // If a user exists but has no e-mail, the text view keeps its layout text.
        if(userEmail != null)
            email.setText(userEmail);

        RadioGroup radiogroup = (RadioGroup) limitDialogView.findViewById(R.id.radioButtonGroup);
        radiogroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Only the two known radio ids change the destination; any other id leaves it as
                // it was.
                switch (checkedId) {
                    case R.id.radioButtonEmail:
                        alertDestination = AlertDestination.EMAIL;
                        break;
                    case R.id.radioButtonPush:
                        alertDestination = AlertDestination.PUSH;
                        break;
                    default:
                    break;
                }

            }
        });
    }
}
