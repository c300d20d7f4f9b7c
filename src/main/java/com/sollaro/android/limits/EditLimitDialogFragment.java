/*
 * Edits one existing price limit in a dialog: the limit arrives as a Parcelable argument, the
 * layout ids are resolved when the base class attaches, and onCreateView builds the quote header,
 * the value and comment fields, the active checkbox, the back and delete buttons and the email or
 * push choice. Listeners write changes straight into the limit and set edited, which, together
 * with the value field's error state, enables the save button. Saving fills the destination
 * fields, applies the typed value and hands the limit to BackgroundEditLimitsAsyncTask. Deleting
 * asks for confirmation and then runs BackgroundLimitsDeleteAsyncTask. Closing without a save
 * makes onDestroy start BackgroundLimitsAsyncTask.
 */
package com.sollaro.android.limits;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.model.Limit;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

public class EditLimitDialogFragment extends LimitDialogFragment {
    private ImageView backButton;
    private BackgroundLimitsDeleteAsyncTask backgroundLimitsDeleteAsyncTask;
    private ImageView deleteButton;
    private int resIdEditNotification;
    private int resIdLayoutLimitsEdit;
    private int resIdLimitEditValue;
    private int resIdLowerLimit;
    private int resIdUpperLimit;
    TextView saveButton;
    RadioButton emailButton;
    RadioButton pushButton;
    EditText comment;
    AutoNumberFormatEditTextView editTextView;
    /**
     * Set to 2 together with selectedNfType when the edit fields are built; no other value is
     * assigned to it in this class.
     */
    private int currentNfType = 0;
    /**
     * Null until the user changes the radio selection, because the initial setChecked calls run
     * before the change listener is attached; while it is null, save leaves the destination fields
     * as loaded.
     */
    LimitDialogFragment.AlertDestination alertDestination;
    /**
     * Email of the current user, or null when nobody is logged in; save writes it to nfDestination
     * when email is the chosen destination.
     */
    private String userEmail;
    /**
     * Set by onClickSave so that onDestroy skips its BackgroundLimitsAsyncTask.
     */
    private boolean saved = false;

    /** Toggles the limit's active status when the checkbox or its container is clicked. */
    private final View.OnClickListener limitDialogFragmentOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The listener is registered only on the active checkbox in setDialogView, and this
            // guard makes it ignore clicks from any other view id.
            if (view.getId() != EditLimitDialogFragment.this.resIdRadioButtonActive && view.getId() != EditLimitDialogFragment.this.resIdEditLimitActive && view.getId() != EditLimitDialogFragment.this.resIdEditLimitActiveContainer) {
                return;
            }
            // Any toggle counts as an edit, so save becomes available as long as the value field
            // has no error.
            EditLimitDialogFragment.this.edited = true;
            EditLimitDialogFragment.this.setSaveButtonStatus();
            // Active is the string "1" (case ignored); any other value, including "0", is treated
            // as inactive and flips to "1" below.
            if (EditLimitDialogFragment.this.limit.nfStatus.equalsIgnoreCase("1")) {
                // findViewById on the clicked view returns that view itself when its id matches,
                // so this is the clicked checkbox; its state is set explicitly so that it mirrors
                // nfStatus.
                CheckBox checkBox = (CheckBox) view.findViewById(EditLimitDialogFragment.this.resIdRadioButtonActive);
                if (checkBox != null) {
                    checkBox.setChecked(false);
                }
                EditLimitDialogFragment.this.limit.nfStatus = "0";
            } else {
                try {
                    ((CheckBox) view.findViewById(EditLimitDialogFragment.this.resIdRadioButtonActive)).setChecked(true);
                } catch (Exception e) {
                    TTHandledException.action(getClass().getName() + " limitDialogFragmentOnClickListener", e);
                }
                EditLimitDialogFragment.this.limit.nfStatus = "1";
            }
        }
    };

    /**
     * The limit travels in the argument bundle under the key "limit", which onCreate reads back,
     * so it survives recreation of the fragment.
     */
    public static EditLimitDialogFragment newInstance(Limit limit) {
        EditLimitDialogFragment editLimitDialogFragment = new EditLimitDialogFragment();
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("limit", limit);
        editLimitDialogFragment.setArguments(bundle);
        return editLimitDialogFragment;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Ten-inch tablets get a part-screen dialog style, and all other devices get a full-screen
        // one.
        setStyle(STYLE_NORMAL, TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog : R.style.FullScreenDialogFragment);
        try {
            // A failure here is only logged, and the view setup that follows still reads limit.
            this.limit = (Limit) getArguments().getParcelable("limit");
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onCreateDialog", e);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // resIdLayoutLimitsEdit is filled by setResourceIds, which the base onAttach calls before
        // this method runs. Inflating without a parent lets the dialog supply the layout params.
        this.limitDialogView = inflater.inflate(this.resIdLayoutLimitsEdit, (ViewGroup) null);
        // Order matters: setDialogView creates saveButton and editTextView, which
        // setSaveButtonStatus reads right after. Since edited is still false at this point, the
        // button starts gray and unclickable.
        setDialogView();
        setSaveButtonStatus();
        setBackButton(this.limitDialogView);
        setDeleteButton(this.limitDialogView);
        // Radio setup runs last and reads limit.nfDestination to preselect a button.
        setRadioButtons();
        return this.limitDialogView;
    }

    protected void setResourceIds() {
        // Base ids are set first, then the edit layout, the value field and the strings for the
        // value label.
        super.setResourceIds();
        getActivity().getPackageName();
        this.resIdLayoutLimitsEdit = R.layout.alert_edit_fragment;
        this.resIdLimitEditValue = R.id.edit_limit_textView;
        this.resIdEditNotification = R.string.tt_editnotification;
        this.resIdLowerLimit = R.string.tt_lowerlimit;
        this.resIdUpperLimit = R.string.tt_upper_limit;
    }

    protected void setDialogView() {
        super.setDialogView();
        // Writes the stored comment into the comment field before any text watcher is attached, so
        // this does not mark the dialog as edited.
        setLimitViewComment(this.limitDialogView);
        setEditLimitViewProperties(this.limitDialogView);
        setSaveButton();
        // Only the checkbox gets the toggle listener.
        this.limitDialogView.findViewById(this.resIdRadioButtonActive).setOnClickListener(this.limitDialogFragmentOnClickListener);
    }

    private void setSaveButton() {
        this.saveButton = (TextView) this.limitDialogView.findViewById(R.id.add_alert_button);
        // The layout's add button is relabeled and used as the save button.
        this.saveButton.setText(getResources().getString(R.string.save));
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditLimitDialogFragment.this.onClickSave();
            }
        });
    }

    private void setEditLimitViewProperties(View view) {
        String label;
        // Both notification type fields are fixed to 2 for edits.
        this.selectedNfType = 2;
        this.currentNfType = 2;
        // A "Stop" limit (case ignored) is labeled as the lower limit, and any other type as the
        // upper limit.
        if (this.limit.nfType.equalsIgnoreCase("Stop")) {
            label = getString(this.resIdLowerLimit);
        } else {
            label = getString(this.resIdUpperLimit);
        }
        String nfValue = this.limit.getNfValue();
        // The checkbox mirrors nfStatus and is checked only for "1".
        if (this.limit.nfStatus.equalsIgnoreCase("1")) {
            ((CheckBox) view.findViewById(this.resIdRadioButtonActive)).setChecked(true);
        } else {
            ((CheckBox) view.findViewById(this.resIdRadioButtonActive)).setChecked(false);
        }
        final TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.edit_limit_input_layout);
        textInputLayout.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.tt_gray)));
        // While the field is empty, the hint shows the label followed by the current value; for a
        // value of 12.50 it reads the label plus " 12.50".
        textInputLayout.setHint(label + " " + nfValue);
        this.editTextView = (AutoNumberFormatEditTextView) view.findViewById(this.resIdLimitEditValue);
        // The number of decimals follows the quote of the limit's symbol.
        this.editTextView.decimals = this.limit.symbol.quote.decimals;
        this.editTextView.maxValue = 999999999.0f;
        final String limitLabel = label;
        final String limitValue = nfValue;
        // On gaining focus, an empty field is prefilled with the current value and the cursor is
        // placed at its end, while the hint shrinks to the label. That setText fires the watcher
        // below and so marks the dialog as edited. On losing focus with an empty field, the value
        // moves back into the hint.
        this.editTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (EditLimitDialogFragment.this.editTextView.getText().toString().isEmpty()) {
                        textInputLayout.setHint(limitLabel + " " + limitValue);
                    }
                } else if (EditLimitDialogFragment.this.editTextView.getText().toString().isEmpty()) {
                    textInputLayout.setHint(limitLabel);
                    EditLimitDialogFragment.this.editTextView.setText(limitValue);
                    EditLimitDialogFragment.this.editTextView.setSelection(EditLimitDialogFragment.this.editTextView.getText().length());
                }
            }
        });
        this.editTextView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Any change, including the prefill on focus, marks the dialog as edited and
                // rechecks whether save is allowed.
                textInputLayout.setHint(limitLabel);
                EditLimitDialogFragment.this.edited = true;
                EditLimitDialogFragment.this.setSaveButtonStatus();
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        this.comment = (EditText) view.findViewById(R.id.commentTextView);
        final TextInputLayout commentInputLayout = (TextInputLayout) view.findViewById(R.id.comment_input_layout);
        commentInputLayout.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.tt_gray)));
        final String commentHint = getString(R.string.tt_notify_comment);
        commentInputLayout.setHint(commentHint);
        // The stored comment is shown with the cursor at its end; this runs before the watcher is
        // attached, so it is not counted as an edit.
        if (!this.limit.comment.isEmpty()) {
            this.comment.setText(this.limit.comment);
            this.comment.setSelection(this.comment.getText().length());
        }
        // Works like the value field: gaining focus while empty restores limit.comment, which the
        // watcher below keeps equal to the field text.
        this.comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (EditLimitDialogFragment.this.comment.getText().toString().isEmpty()) {
                        commentInputLayout.setHint(commentHint);
                    }
                } else if (EditLimitDialogFragment.this.comment.getText().toString().isEmpty()) {
                    commentInputLayout.setHint(commentHint);
                    EditLimitDialogFragment.this.comment.setText(EditLimitDialogFragment.this.limit.comment);
                    EditLimitDialogFragment.this.comment.setSelection(EditLimitDialogFragment.this.comment.getText().length());
                }
            }
        });
        this.comment.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void afterTextChanged(Editable editable) {
                // The comment is written into the limit on every change, so this object is already
                // changed even if the dialog closes without saving.
                EditLimitDialogFragment.this.limit.comment = editable.toString();
                EditLimitDialogFragment.this.edited = true;
                EditLimitDialogFragment.this.setSaveButtonStatus();
            }
        });
    }

    /**
     * The button is green and clickable only when validateInputs passes, and gray and unclickable
     * otherwise.
     */
    private void setSaveButtonStatus() {
        int color = getResources().getColor(R.color.tt_overview_change_green);
        if (validateInputs()) {
            this.saveButton.setBackgroundColor(color);
            this.saveButton.setClickable(true);
            return;
        }
        // Gray background while saving is disabled
        this.saveButton.setBackgroundColor(Color.GRAY);
        this.saveButton.setClickable(false);
    }

    private void setBackButton(View view) {
        this.backButton = (ImageView) view.findViewById(R.id.backButton);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            // Hides the keyboard using the clicked view's window and closes without saving, so
            // onDestroy starts its BackgroundLimitsAsyncTask.
            public void onClick(View view) {
                ((InputMethodManager) EditLimitDialogFragment.this.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                EditLimitDialogFragment.this.dismiss();
            }
        });
    }

    private boolean validateInputs() {
        // True only after some change has set edited and while the value field reports no error.
        return this.editTextView.getError() == null && this.edited;
    }

    public void onClickSave() {
        // Destination fields are filled first; if the radio selection has not changed since
        // opening, they stay as loaded.
        checkDestinationAvailability(this.limitDialogView);
        String input = this.editTextView.getText().toString();
        // An empty value field keeps the stored limit value; otherwise the typed text is passed to
        // setNfValueByUserInput.
        if (input != null && !input.isEmpty()) {
            this.limit.setNfValueByUserInput(input);
        }
        // Without a holder or an attached activity the limit is not sent, yet the flags below
        // still mark the dialog as saved.
        if (!(this.mHolder == null || getActivity() == null)) {
            new BackgroundEditLimitsAsyncTask(this.mHolder, getActivity().getApplicationContext()).executeParallel(new Limit[]{this.limit});
        }
        this.edited = false;
        // Keeps onDestroy from starting its BackgroundLimitsAsyncTask.
        this.saved = true;
        ((InputMethodManager) getActivity().getSystemService("input_method")).hideSoftInputFromWindow(this.saveButton.getWindowToken(), 0);
        dismiss();
    }

    private void setDeleteButton(View view) {
        this.deleteButton = (ImageView) view.findViewById(R.id.deleteButton);
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows a confirmation dialog: yes deletes the limit and closes this dialog, while
                // no has no listener and only dismisses the confirmation.
                new AlertDialog.Builder(EditLimitDialogFragment.this.getContext()).setTitle(R.string.delete_alert).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        EditLimitDialogFragment.this.deleteLimit(EditLimitDialogFragment.this.limit);
                        // saved stays false on this path, so onDestroy also starts
                        // BackgroundLimitsAsyncTask after the delete task.
                        EditLimitDialogFragment.this.dismiss();
                    }
                }).setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener) null).show();
            }
        });
    }

    public void deleteLimit(Limit limitToDelete) {
        // The remove action is sent to ADS before the holder check below and whatever its result.
        ADS.send(getActivity(), Action.buildLimitAddRemoveAction(Action.VERB_REMOVE, limitToDelete.symbol, "ActionSourceLimitsFragment A1 " + getClass().getSimpleName()));
        if (!(this.mHolder == null || getActivity() == null)) {
            this.backgroundLimitsDeleteAsyncTask = new BackgroundLimitsDeleteAsyncTask(this.mHolder, getActivity().getApplicationContext());
            this.backgroundLimitsDeleteAsyncTask.executeParallel(new Limit[]{limitToDelete});
        }
    }

    /**
     * Fills the notification fields for the chosen destination. nfStatus keeps the state of the
     * active checkbox.
     */
    private void checkDestinationAvailability(View view) {
        if (view != null) {
            // A null alertDestination matches neither branch, so nothing is overwritten.
            if (this.alertDestination == LimitDialogFragment.AlertDestination.PUSH) {
                this.limit.nfNotifyID = "sms";
                this.limit.nfTypeExt = "applepush";
                this.limit.nfDestination = "app.stockmarkets";
            } else if (this.alertDestination == LimitDialogFragment.AlertDestination.EMAIL) {
                // userEmail is null when no user is logged in, but in that case setRadioButtons
                // hides the email button.
                this.limit.nfNotifyID = "e-mail";
                this.limit.nfTypeExt = "html";
                this.limit.nfDestination = this.userEmail;
            }
        }
    }

    private void setRadioButtons() {
        RadioGroup radioGroup = (RadioGroup) this.limitDialogView.findViewById(R.id.radioButtonGroup);
        this.emailButton = (RadioButton) this.limitDialogView.findViewById(R.id.radioButtonEmail);
        this.pushButton = (RadioButton) this.limitDialogView.findViewById(R.id.radioButtonPush);
        TextView textView = (TextView) this.limitDialogView.findViewById(R.id.userEmail);
        // With a logged-in user, push is preselected only when nfDestination equals
        // "app.stockmarkets"; any other destination selects email.
        if (GlobalSettings.getCurrentUser() != null) {
            this.userEmail = GlobalSettings.getCurrentUser().email;
            String nfDestination = this.limit.nfDestination;
            if (this.limit.nfDestination.equals("app.stockmarkets")) {
                this.pushButton.setChecked(true);
            } else {
                this.emailButton.setChecked(true);
            }
        } else {
            // Without a user, the email choice and its label are hidden but keep their layout
            // space, and push is preselected.
            this.limitDialogView.findViewById(R.id.radioButtonEmail).setVisibility(View.INVISIBLE);
            this.limitDialogView.findViewById(R.id.emailLabel).setVisibility(View.INVISIBLE);
            this.pushButton.setChecked(true);
        }
        String email = this.userEmail;
        if (email != null) {
            textView.setText(email);
        }
        // Attached after the initial checks, so only user changes set alertDestination.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId != R.id.radioButtonEmail) {
                    if (checkedId == R.id.radioButtonPush) {
                        EditLimitDialogFragment.this.alertDestination = LimitDialogFragment.AlertDestination.PUSH;
                    }
                } else {
                    EditLimitDialogFragment.this.alertDestination = LimitDialogFragment.AlertDestination.EMAIL;
                }
            }
        });
    }

    public void onDestroy() {
        // A dialog closed by back, by delete or by any other dismissal without save starts
        // BackgroundLimitsAsyncTask with the application context stored at attach time; this needs
        // both a holder and an attached activity.
        if (!this.saved && this.mHolder != null && getActivity() != null) {
            new BackgroundLimitsAsyncTask(this.mHolder, this.mContext).executeParallel(new Void[0]);
        }
        super.onDestroy();
    }
}
