/*
 * Shows a dialog whose text comes from an HTML string resource that is loaded into a WebView. A
 * logo and a link open external pages. If a Symbol was passed in, the dialog also shows that
 * symbol's name with its icon and draws its crypto rating. The activity is kept from onAttach so
 * that the click listeners can read strings and start intents.
 */
package com.sollaro.android.details;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.MountainViewUtil;
import com.sollaro.android.util.SymbolIconsUtil;

import java.util.Locale;

public class MountainViewDialogFragment extends DialogFragment {
	/**
	 * Set in onAttach and used by the click listeners to read strings and start activities.
	 */
	private Activity mActivity;
    public Symbol currentSymbol = null;

    public static MountainViewDialogFragment newInstance() {
        return new MountainViewDialogFragment();
    }

    public static MountainViewDialogFragment newInstance(Symbol symbol) {
        MountainViewDialogFragment fragment = new MountainViewDialogFragment();
        Bundle args = new Bundle(1);
        args.putParcelable("symbol", symbol);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The argument-less newInstance leaves getArguments() null. The exception is swallowed,
        // currentSymbol stays null, and the symbol section is not filled in.
        try {
            if (getArguments().containsKey("symbol"))
                currentSymbol = getArguments().getParcelable("symbol");
        } catch (Exception e){
            // It seems this dialog can be called with no argument.
        }

        // Both branches use STYLE_NO_FRAME. Tablets use a partial-screen dialog style and other
        // devices a full-screen black theme.
        if (TTActivity.is10inchTablet) {
			setStyle(STYLE_NO_FRAME, R.style.Part_Screen_Dialog);
		} else {
		    setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.mountain_view_dialog, container, true);
		if (view != null) {
			ImageButton b = (ImageButton) view.findViewById(R.id.buttonBack);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
				}
			});

			WebView webView = (WebView) view.findViewById(R.id.ratingsText);
			String myHtmlString = "<html><head><style type=\"text/css\">" + "body, div, p, td  " +
					"{background-color:#000000;color:#FFFFFF;font-size:14px;font-family:Helvetica;" +
					"text-align:justify}" + "</style></head>";
			// The string resource writes its tags with square brackets, so each '[' and ']' is
			// turned into '<' and '>' before loading. For example, "[b]" becomes "<b>".
			String body = mActivity.getString(R.string.mountain_view).replace('[','<').replace(']', '>');
			myHtmlString += body + "</html>";
			webView.loadDataWithBaseURL("",myHtmlString, "text/html", "UTF-8", "");

			View v_link_image = view.findViewById(R.id.mountainViewLogo);
			v_link_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mActivity.getString(R.string.mountain_view_home)));
					// FLAG_ACTIVITY_NEW_TASK lets the external viewer start in its own task.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(i);

				}
			});

			getDialog().setCanceledOnTouchOutside(true);
		}

		// The symbol details view is made visible only when a symbol was supplied.
		if (currentSymbol != null) {
			view.findViewById(R.id.symbolDetails).setVisibility(View.VISIBLE);
			TextView symbolName = (TextView) view.findViewById(R.id.symbolName);
			symbolName.setText(currentSymbol.getName());
			SymbolIconsUtil.setIconDrawableToSymbolTextView(getActivity(), currentSymbol.secondaryFlagID, symbolName, null, false, currentSymbol.isCrypto);
			MountainViewUtil.setCoinRatings(view.findViewById(R.id.mountains), currentSymbol.cryptoRating, getActivity(), 20,20);
		}

		TextView fullDesc = (TextView) view.findViewById(R.id.viewFullDescription);
		fullDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				String url = mActivity.getString(R.string.crypto_rating_full_description_en);
				// A device language of "de" selects the German document, and every other language
				// gets the English one. The intent asks for a PDF viewer through a chooser with an
				// empty title.
				String locale = Locale.getDefault().getLanguage();
				if (locale.equals("de")) {
					url = mActivity.getString(R.string.crypto_rating_full_description_de);
				}
				intent.setDataAndType(Uri.parse(url), "application/pdf");
				intent = Intent.createChooser(intent, "");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
			}
		});

		return view;
	}
}
