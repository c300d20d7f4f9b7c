/*
 * Shows an onboarding walkthrough of eight swipeable pages in a ViewPager, with a strip of dots
 * that follows the current page and a skip control. The window is part-screen on 10-inch tablets
 * and full-screen otherwise. onCreateView builds each page through setThePage and adds it to a
 * TTPagerAdapter in index order, so the adapter position equals the page number that
 * onPageChangeListener later switches on. The shared GlobalSettings.onBoardingActive flag is
 * raised in onAttach and lowered on each of three exits: skip, cancel, or selecting the blank last
 * page. The skip and last-page exits then also show TermsOfUse.
 */
package com.sollaro.android.onboarding;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.termsofuse.TermsOfUse;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

public class OnBoardingDialog extends DialogFragment {

	/**
	 * Takes no arguments, because all page content comes from resources.
	 */
	static OnBoardingDialog newInstance() {
		return new OnBoardingDialog();
	}

	private ViewPager pager;
	private ImageView tabs;
	private View skip;

	protected TTPagerAdapter pagerAdapter;

	/**
	 * Analytics page names indexed by pager position. onCreateView reports index 0 and
	 * onPageSelected reports every later position, so the array must hold an entry for each
	 * position from 0 to pagesCount - 1.
	 */
	private String[] pageNamesForMatomo = {"Hello_and_welcome", "Personalize", "Monitor", "Analyze", "Advanced_Search", "Research", "Stay_updated", ""};

	/**
	 * Number of pages built in onCreateView. It bounds the loop that indexes layoutPage, so that
	 * array must have at least this many slots.
	 */
	private int pagesCount = 8;

	private View[] layoutPage = new View[8];  // fill with the same amount of slides as pageCount

	@Override
	public void onAttach(Activity activity) {

		// Set before the dialog shows. It is cleared by the skip button, by cancelling the dialog
		// or by reaching page 7.
		GlobalSettings.onBoardingActive = true;

		super.onAttach(activity);
	}

	/**
	 * Picks the window style before the view is created: the part-screen dialog style on 10-inch
	 * tablets, otherwise a black theme with no title bar.
	 */
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		if (SollaRoStartActivity.is10inchTablet)
			setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Part_Screen_Dialog);
		else
			setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated layout holds the pager, the dot strip and the skip control that are looked
		// up below.
		View layout = inflater.inflate(R.layout.tt_onboarding_dialog, container, true);

		pager = (ViewPager) layout.findViewById(R.id.pager);

		pagerAdapter = new TTPagerAdapter();

		pager.setAdapter(pagerAdapter);

		// The listener updates the dots and analytics as pages change, and it closes the
		// walkthrough when position 7 is selected.
		pager.addOnPageChangeListener(onPageChangeListener);

		tabs = (ImageView) layout.findViewById(R.id.tabs);

		skip = layout.findViewById(R.id.skip);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follows the same order as the last-page path: dismiss, clear the shared flag,
				// let a listening activity react, then show the terms of use. Any exception goes
				// to TTHandledException.action, so a failure does not escape the click handler.
				try {

					dismiss();

					GlobalSettings.onBoardingActive = false;

					FragmentActivity activity = getActivity();

					if (activity instanceof MyDialogCloseListener) {
						((MyDialogCloseListener) activity).handleOnBoardingClose();
					}

					TermsOfUse tou = new TermsOfUse((TTActivity) getActivity(), 1);
				} catch (Exception e) {
					TTHandledException.action(this.getClass().getName() + " onCreateView ", e);
				}
			}
		});
		// Each page is inflated without a parent because the pager adapter attaches it. Adding
		// pages in loop order makes adapter position i show page i.
		for (int i = 0; i < pagesCount; i++) {
			layoutPage[i] = inflater.inflate(R.layout.tt_onboarding_dialog_page, null, false);
			setThePage(i, layoutPage[i]);
			pagerAdapter.addPage(layoutPage[i]);
		}

		// The first page is on screen before any page-selected callback fires, so it is reported
		// here.
		MatomoAnalytics.trackOnBoarding(getContext(),"OnBoarding", pageNamesForMatomo[0]);

		return layout;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancel runs when the dialog is cancelled, for example by back. It clears the flag and
		// notifies the activity as the other exits do, but it does not show the terms of use.
		super.onCancel(dialog);
		GlobalSettings.onBoardingActive = false;
		FragmentActivity activity = getActivity();
		if (activity instanceof MyDialogCloseListener) {
			((MyDialogCloseListener) activity).handleOnBoardingClose();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fills the four views of one page from resources picked by its number. Pages 0 to 6 each get
	 * their own welcome text, image and two messages. Page 7 is blanked with an empty image and
	 * empty texts, since selecting it closes the dialog. A number outside 0 to 7 leaves the page
	 * as inflated.
	 */
	private void setThePage(int pageNumber, View pageLayout) {

		TextView welcomeMessage = (TextView) pageLayout.findViewById(R.id.welcome_message);
		ImageView image = (ImageView) pageLayout.findViewById(R.id.image);
		TextView message_1 = (TextView) pageLayout.findViewById(R.id.message_1);
		TextView message_2 = (TextView) pageLayout.findViewById(R.id.message_2);

		switch (pageNumber) {
			case 0:
				welcomeMessage.setText(R.string.on_boarding_welcome_0);
				image.setImageResource(R.drawable.on_boarding_0);
				message_1.setText(R.string.on_boarding_message_1_0);
				message_2.setText(R.string.on_boarding_message_2_0);
				break;
			case 1:
				welcomeMessage.setText(R.string.on_boarding_welcome_1);
				image.setImageResource(R.drawable.on_boarding_1);
				message_1.setText(R.string.on_boarding_message_1_1);
				message_2.setText(R.string.on_boarding_message_2_1);
				break;
			case 2:
				welcomeMessage.setText(R.string.on_boarding_welcome_2);
				image.setImageResource(R.drawable.on_boarding_2);
				message_1.setText(R.string.on_boarding_message_1_2);
				message_2.setText(R.string.on_boarding_message_2_2);
				break;
			case 3:
				welcomeMessage.setText(R.string.on_boarding_welcome_3);
				image.setImageResource(R.drawable.on_boarding_3);
				message_1.setText(R.string.on_boarding_message_1_3);
				message_2.setText(R.string.on_boarding_message_2_3);
				break;
			case 4:
				welcomeMessage.setText(R.string.on_boarding_welcome_4);
				image.setImageResource(R.drawable.on_boarding_4);
				message_1.setText(R.string.on_boarding_message_1_4);
				message_2.setText(R.string.on_boarding_message_2_4);
				break;
			case 5:
				welcomeMessage.setText(R.string.on_boarding_welcome_5);
				image.setImageResource(R.drawable.on_boarding_5);
				message_1.setText(R.string.on_boarding_message_1_5);
				message_2.setText(R.string.on_boarding_message_2_5);
				break;
			case 6:
				welcomeMessage.setText(R.string.on_boarding_welcome_6);
				image.setImageResource(R.drawable.on_boarding_6);
				message_1.setText(R.string.on_boarding_message_1_6);
				message_2.setText(R.string.on_boarding_message_2_6);
				break;
			case 7:
				welcomeMessage.setText("");
				image.setImageResource(R.drawable.tt_empty_image);
				message_1.setText("");
				message_2.setText("");
				break;

		}

	}

	/**
	 * Handles each newly selected page. It reports the page name to analytics, then swaps the dot
	 * image for positions 0 to 6, or ends the walkthrough at position 7.
	 */
	protected final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		// This method will be invoked when a new page becomes selected.
		@Override
		public void onPageSelected(int position) {

			if (pageNamesForMatomo[position] != null) {
				MatomoAnalytics.trackOnBoarding(getContext(), "OnBoarding", pageNamesForMatomo[position]);
			}

			// For example, swiping from the first page to the second gives position 1, which shows
			// tt_7dots_2. The seven dot images cover positions 0 to 6.
			switch (position) {
				case 0:
					tabs.setImageResource(R.drawable.tt_7dots_1);
					break;
				case 1:
					tabs.setImageResource(R.drawable.tt_7dots_2);
					break;
				case 2:
					tabs.setImageResource(R.drawable.tt_7dots_3);
					break;
				case 3:
					tabs.setImageResource(R.drawable.tt_7dots_4);
					break;
				case 4:
					tabs.setImageResource(R.drawable.tt_7dots_5);
					break;
				case 5:
					tabs.setImageResource(R.drawable.tt_7dots_6);
					break;
				case 6:
					tabs.setImageResource(R.drawable.tt_7dots_7);
					break;
				case 7:
					// Like the skip button, this path calls handleOnBoardingClose on the
					// activity before the terms of use are shown.
					GlobalSettings.onBoardingActive = false;
					if (getActivity() instanceof MyDialogCloseListener) {
						((MyDialogCloseListener) getActivity()).handleOnBoardingClose();
					}
					TermsOfUse tou = new TermsOfUse((TTActivity) getActivity(), 1);
					dismiss();
					break;
			}
		}

		// This method will be invoked when the scroll state of the pager changes.
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		// This method will be invoked when the current page is scrolled,
		// either as part of a programmatically initiated smooth scroll or a user initiated touch scroll.
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	};

}
