/*
 * Shows one shareholder's holdings list in a dialog opened from the shareholders tab. newInstance
 * puts the CIK and name into the fragment arguments, and onCreate reads them back and picks a
 * style. onCreateView inflates the layout and wires the back button, headline and list.
 * onActivityCreated then starts a cache fetch. The fetch task calls dataFetched with the holder
 * items, which fill the list through a new adapter. Only one fetch task is kept at a time, and
 * starting another cancels the one before it.
 */
package com.sollaro.android.details.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTExpandableHeightListView;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.details.adapters.ShareHoldersViewAdapter;
import com.sollaro.android.details.datafetching.BackgroundShareHoldersHoldingsFetcherAsyncTask;
import com.sollaro.android.model.ShareHolder;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.Vector;

public class ShareHoldersDialogFragment extends DialogFragment implements IShareHoldersCaller {

	private View mainView;
	private BackgroundShareHoldersHoldingsFetcherAsyncTask backgroundShareHoldersHoldingsFetcherAsyncTask;
	private ShareHoldersViewAdapter shareHoldersViewAdapter;
	private TTExpandableHeightListView listView;
	private Activity mActivity;
	private String mCik;
	private String mShareHolderName;

	/**
	 * Null values are left out of the bundle, so onCreate's getString returns null for that key,
	 * and the headline is then left unset.
	 */
	public static ShareHoldersDialogFragment newInstance(String cik, String shareHolderName) {
		ShareHoldersDialogFragment f = new ShareHoldersDialogFragment();

		Bundle args = new Bundle(0);
		if (cik != null)
			args.putString("cik", cik);

		if (shareHolderName != null)
			args.putString("shareHolderName", shareHolderName);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCik = getArguments().getString("cik");
		mShareHolderName = getArguments().getString("shareHolderName");

		// Frameless style; 10-inch tablets get a part-screen dialog theme, all other devices a
		// full-screen black theme without a title bar.
		int style = STYLE_NO_FRAME, theme;
		theme = TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog : android.R.style.Theme_Black_NoTitleBar;
		setStyle(style, theme);
	}

	/**
	 * Cancels any running task first, so an older request is asked to stop before the new one
	 * takes its place. Cache requests start with execute(), every other request type with
	 * executeParallel().
	 */
	public void fetchShareHoldersData(String requestType) {
		if (backgroundShareHoldersHoldingsFetcherAsyncTask != null) {
			backgroundShareHoldersHoldingsFetcherAsyncTask.cancel(true);
		}
		backgroundShareHoldersHoldingsFetcherAsyncTask = new BackgroundShareHoldersHoldingsFetcherAsyncTask(this, requestType, mCik, mainView);
		if (requestType.equals(HttpsDataServer.REQUEST_TYPE__CACHE))
			backgroundShareHoldersHoldingsFetcherAsyncTask.execute();
		else
			backgroundShareHoldersHoldingsFetcherAsyncTask.executeParallel();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mainView is assigned in onCreateView, which runs before this callback; the fetch starts
		// only if inflation produced a view, since the task is handed mainView.
		if (mainView != null)
			fetchShareHoldersData(HttpsDataServer.REQUEST_TYPE__CACHE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.tt_share_holders_dialog, container, true);
		if (mainView != null) {
			ImageButton backButton = (ImageButton) mainView.findViewById(R.id.buttonBack);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareHoldersDialogFragment.this.getDialog().dismiss();
				}
			});
			TextView headlineText = (TextView) mainView.findViewById(R.id.headlineText);
			if (mShareHolderName != null)
				headlineText.setText(Util.fixName(mShareHolderName, 26));
			listView = (TTExpandableHeightListView) mainView.findViewById(R.id.tt_shareHoldersListView);
			Util.setListView(mActivity, listView);
			// Touches outside the dialog do not close it; the back button wired above dismisses
			// it.
			getDialog().setCanceledOnTouchOutside(false);

		}
		return mainView;

	}

	/**
	 * Callback from the fetch task. It first asks the host TTActivity to show its token-expired
	 * dialog. Any exception, including a failed cast, is logged through TTHandledException and
	 * swallowed, so the list is still filled. A null or empty vector leaves the list untouched.
	 */
	public void dataFetched(Vector<ShareHolder> items) {
		try {
			if (((TTActivity) getActivity()) != null)
				((TTActivity) this.getActivity()).showTokenExpiredDialog();
		} catch (Exception ex) {
			TTHandledException.action(this.getClass().getName() + " newsFetched", ex);
		}

		if (items != null && items.size() > 0) {
			// A new adapter is built on each call, using the application context.
			shareHoldersViewAdapter = new ShareHoldersViewAdapter(mActivity.getApplicationContext(), listView, items, this);
			listView.setAdapter(shareHoldersViewAdapter);
			listView.setExpanded(true);
			shareHoldersViewAdapter.notifyDataSetChanged();
		}
	}

}
