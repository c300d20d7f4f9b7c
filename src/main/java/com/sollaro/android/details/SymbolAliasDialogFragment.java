/*
 * Lets the user edit a symbol's display alias. The symbol's current name is prefilled. On OK the
 * typed text is saved in preferences under "Alias" plus the symbol's id. The result is then
 * published to the parent fragment manager under ALIAS_CHANGED, in a bundle whose "New Alias" key
 * holds the new alias. If the alias was left empty, the key holds the symbol's name field instead.
 */
package com.sollaro.android.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.TTPreferenceManager;

public class SymbolAliasDialogFragment extends DialogFragment {
    /**
     * This key is used with setFragmentResult, and a listener must be registered under the same
     * string to receive the new alias.
     */
    public static final String ALIAS_CHANGED = "Alias Changed";
    Symbol symbolForAlias;
    EditText inputField;
    public static SymbolAliasDialogFragment newInstance (Symbol symbol){
        SymbolAliasDialogFragment newAliasDialog = new SymbolAliasDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("symbolForAlias", symbol);
        newAliasDialog.setArguments(args);
        return newAliasDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        symbolForAlias = getArguments().getParcelable("symbolForAlias");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.symbol_alias_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).setPositiveButton(R.string.tt_ok,
                (DialogInterface dialog1, int whichButton) -> {
                    // An empty input is still saved, which stores an empty alias. Only the result
                    // bundle falls back to symbolForAlias.name.
                    String newAlias = inputField.getText().toString();
                    saveUserAlias(newAlias);
                    Bundle bundle = new Bundle();
                    if (!newAlias.isEmpty())
                        bundle.putString("New Alias", newAlias);
                    else
                        bundle.putString("New Alias", symbolForAlias.name);
                    getParentFragmentManager().setFragmentResult(ALIAS_CHANGED, bundle);
                }).setNegativeButton(R.string.tt_cancel,
                (DialogInterface dialog12, int whichButton) -> {
                }).create();
        dialog.setTitle(getString(R.string.tt_symbol_alias));

        String existingAlias = symbolForAlias.getName();
        // inputField is assigned here, after the button lambdas are built. This works because the
        // lambdas read it only when OK is pressed.
        inputField = view.findViewById(R.id.alias_edit_text);
        if (!existingAlias.isEmpty())
            inputField.setText(existingAlias);

        return dialog;
    }

    private void saveUserAlias (String alias){
            // The value is written under "Alias" plus the symbol's id, and commit() is called
            // right after putString to persist it.
            if (alias != null) {
                TTPreferenceManager tt = TTPreferenceManager.getPreferences(
                        getContext());
                tt.putString("Alias" + symbolForAlias.id, alias);
                tt.commit();
            }
        }
}
