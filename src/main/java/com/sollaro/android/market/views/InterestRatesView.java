/*
 * Interest-rates page of the market pager, page type 4. Its symbols are split into groups, one of
 * which is active. The constructor builds localized group names, then reads the saved group index
 * and activates it in the symbol list. getPagerControlName combines the title with the active
 * group's name and a drop-down icon. A separate method applies saved visible symbol ids to the
 * configuration's interest-rates list, and checkSeparators is overridden to do nothing.
 */
package com.sollaro.android.market.views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.SymbolsGroup;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.Arrays;
import java.util.Vector;

public class InterestRatesView extends MarketView
{
	/**
	 * Index of the active group. It stays -1 if reading the saved index fails, which leaves the
	 * group text in the header empty.
	 */
	public int selectedSymbolsGroup;
	
	public InterestRatesView(MarketFragment mf, SymbolsList symbolsList)
	{
		super(mf, symbolsList, 4);
		
		selectedSymbolsGroup = -1;
		// Both steps catch and report their own exceptions, so a failure here does not stop
		// construction.
		fillSymbolsGroupsListArray();
		initActiveSymbolGroup();
	}
	
	@Override
	protected void checkSeparators(boolean geoMaskChange)
	{
	}

	@Override
	public int getSelectedViewType()
	{
		if (selectedViewType < 0)
			initSelectedViewType(4);
		return selectedViewType;
	}

	@Override
	public int getPageTypeForSorting()
	{
		return getPageType();
	}
	
	@Override
	public int getPageType()
	{
		return 4;
	}
	
	/**
	 * Localized names of the symbol groups, in the list's group order. It stays null when there is
	 * no symbol list.
	 */
	public String symbolsGroupArray[];
	
	private void fillSymbolsGroupsListArray()
	{
		try
		{
			if (symbolsList != null)
			{
				int symbolsGroupsCount = symbolsList.getSymbolsGroupsCount();
				symbolsGroupArray = new String[symbolsGroupsCount];

				for (int i = 0; i < symbolsGroupsCount; i++)
				{

					SymbolsGroup group = symbolsList.getSymbolsGroupAt(i);
					symbolsGroupArray[i] = TTActivity.getStringResourceByName(context, group.name);

				}
			}
		}
		catch (Exception ex)
		{
			TTHandledException.action(getClass().getName() + " fillSymbolsGroupsListArray", ex);
		}

	}
	
	@Override
	public CharSequence getPagerControlName()
	{
		String title = context.getString(R.string.tt_interestrates_android);
		String textForActiveGroup =  " (" + getSecondHeaderTextForActiveGroup() +  "  )"; // the second space is replaced by the drop-down icon
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(title);
		SpannableString firstSpannedString = new SpannableString(textForActiveGroup);
		
		firstSpannedString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, firstSpannedString.length(), 0);
		builder.append(firstSpannedString);
		Drawable myIcon = context.getResources().getDrawable(R.drawable.tt_drop_down);
		
		
		myIcon.setBounds(0, 0, myIcon.getIntrinsicWidth(), myIcon.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(myIcon, ImageSpan.ALIGN_BASELINE);

		// This is the index just past the closing parenthesis, and the span covers the character
		// two before it. For example, title "Rates" and group "EUR" give "Rates (EUR  )", length
		// 13, so the icon replaces index 11. An empty group name still works because the suffix
		// has a fixed length.
		int fromInclusive = (title + textForActiveGroup).length();
		builder.setSpan(span, fromInclusive - 2,fromInclusive-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // span the triangle image (icon)
		
		return builder;
	}
	
	private void initActiveSymbolGroup()
	{
		try
		{
			selectedSymbolsGroup = TTPreferenceManager.getPreferences(context).getInt("INTEREST_RATES", 0);
			symbolsList.setActivesymbolsGroupIndex(selectedSymbolsGroup);
		}
		catch (Exception ex)
		{
			TTHandledException.action(getClass().getName() + " initActiveSymbolGroup ", ex);
		}

	}
	
	private String getSecondHeaderTextForActiveGroup()
	{
		String returnString = "";
		
		// Falls back to an empty string when the names are missing or the index is out of range,
		// such as -1.
		if(symbolsGroupArray != null && symbolsGroupArray.length > 0 && selectedSymbolsGroup >= 0 && selectedSymbolsGroup < symbolsGroupArray.length)
		{
			returnString = symbolsGroupArray[selectedSymbolsGroup];
		}
		return returnString;
	}
	
	@Override
	public void dataAreChanged(boolean isInierestRateOverviewRefresh)
	{
		super.dataAreChanged(isInierestRateOverviewRefresh);
	}

	public void setUserPreferredVisibleSymbolsForInterestRatesOverview()
	{
		String allSymbolIdsInString = TTPreferenceManager.getPreferences(context).getString("allInterestRates_");
		// All ids are stored separated by ';', and visible ids separated by '__' under a key per
		// language setting; for example, "a__b" gives a and b.
		String[] allSymbolIdsArray = allSymbolIdsInString.split(";");
		Vector<String> allSymbolIdsVector = new Vector<String>(Arrays.asList(allSymbolIdsArray));
		String visibleSymbolIdsInString = TTPreferenceManager.getPreferences(context).getString("visibleInterestRates_" + GlobalSettings.getCurrentLanguageSettingsString(context),"");
		
		// If no visible list is saved for this language, the configured list is left unchanged.
		if(visibleSymbolIdsInString.compareToIgnoreCase("") != 0)
		{
			String[] visibleSymbolIdsArray = visibleSymbolIdsInString.split("__");
			Vector<String> visibleSymbolIdsVector = new Vector<String>(Arrays.asList(visibleSymbolIdsArray));
			if(visibleSymbolIdsVector.size() > 0)
			{
				TTConfig.getInstance(context.getApplicationContext()).interestRatesViewList.setVisibleSymbolsByIds(visibleSymbolIdsVector, allSymbolIdsVector);			
			}
		}
		
	}
	
	@Override
	public String getPreferencesTag() {
		return "visibleInterestRates_";
	}
	
	@Override
	public String getAllPreferencesTag() {
		return "allInterestRates_";
	}
}
