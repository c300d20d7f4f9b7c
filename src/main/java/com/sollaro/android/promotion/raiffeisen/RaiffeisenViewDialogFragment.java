/*
 * Dialog fragment that shows a symbol's name with a score and links to an external score page for
 * that symbol. newInstance packs the symbol and the score into arguments. onCreate unpacks them
 * into public fields and picks a style by tablet size. onCreateView wires a back button that
 * dismisses the dialog and a footer that opens the score page for the symbol's ISIN.
 */
package com.sollaro.android.promotion.raiffeisen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.model.Symbol;

public class RaiffeisenViewDialogFragment extends DialogFragment {
    public Symbol currentSymbol = null;
    public String score = "";

    public static RaiffeisenViewDialogFragment newInstance() {
        return new RaiffeisenViewDialogFragment();
    }

    /**
     * The symbol is stored as a Parcelable, so it is rebuilt from the arguments when the fragment
     * is recreated.
     */
    public static RaiffeisenViewDialogFragment newInstance(Symbol symbol , String score) {
        RaiffeisenViewDialogFragment modelViewFragment = new RaiffeisenViewDialogFragment();
        Bundle bundle = new Bundle(2);
        bundle.putParcelable("symbol", symbol);
        bundle.putString("score", score);
        modelViewFragment.setArguments(bundle);
        return modelViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments, as with the no-argument newInstance, raise an exception that is
        // ignored, leaving currentSymbol null and score empty.
        try {
            if (getArguments().containsKey("symbol")) {
                currentSymbol = (Symbol) getArguments().getParcelable("symbol");
            }
            if (getArguments().containsKey("score")) {
                score = getArguments().getString("score");
            }
        } catch (Exception ignore) {
        }
        // 10-inch tablets get a partial-screen dialog style, and other devices get a full-screen
        // theme without a title bar.
        setStyle(DialogFragment.STYLE_NO_FRAME, (TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog : android.R.style.Theme_Black_NoTitleBar));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.raiffeisen_view_dialog, container, true);
        if (v == null)
            return v;

        ImageButton buttonBack = v.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        TextView headerText = v.findViewById(R.id.symbolName);
        // The header shows the name, a dash and then the score; for example, a symbol named X with
        // score 7 shows "X - 7".
        headerText.setText(currentSymbol.getName() + " - " + score);



        TextView footerText = v.findViewById(R.id.footerText);
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ISIN is appended to a fixed base path. Unlike the trade buttons, this uses
                // the fragment's own startActivity, sets no new-task flag and makes no tracking
                // call.
                String addressToAdd = "https://promo-score.example/score/" + currentSymbol.isin;
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(addressToAdd));
                startActivity(myIntent);
            }
        });
        // Besides the back button, tapping outside the dialog also closes it.
        getDialog().setCanceledOnTouchOutside(true);
        return v;
    }

}
