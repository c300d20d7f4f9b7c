/*
 * Downloads a symbol's financial XML, parses it with SAX into a new Edgar object on that symbol,
 * and builds a "TTM" EdgarYearly entry. fetchData drives the flow: it requests the data and calls
 * saxParse. It then removes the entry returned by getLastEdgarYearlyData, puts the parsed TTM
 * entry at index 0 of the yearly vector, and fills TTM ratios from the removed entry. The parser's
 * anonymous handler writes into the fields currentSymbol, hasQuarterlyDataString and edgarTTM. So
 * saxParse must run after currentSymbol is set and before those fields are read.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.model.Edgar;
import com.sollaro.android.model.EdgarYearly;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EdgarDataFetcher {

	/**
	 * Symbol being fetched; fetchData sets it, and saxParse replaces its edgar with a fresh Edgar.
	 */
	private Symbol currentSymbol;
	/**
	 * Raw hasQuarterlyData attribute of the Symbol element; it stays empty when the element or
	 * attribute is absent, which later counts as false.
	 */
	private String hasQuarterlyDataString = "";
	private boolean hasQuarterlyData = false;
	
	/**
	 * TTM entry built by the parser when a TTMFigures element appears inside FinancialFigures;
	 * null on a fresh instance until then, and fetchData does not clear it before parsing.
	 */
	EdgarYearly edgarTTM;

	/**
	 * Returns the HTTP status after parsing and merging, or -1 when the request, parsing setup or
	 * vector handling throws; requestType and symbol.identification go to HttpsDataServer as
	 * given.
	 */
	public int fetchData(Context activity, Symbol symbol, String requestType) {
		currentSymbol = symbol;

		String urlString = activity.getString(R.string.tt_leading_server_url) + activity.getString(R.string.tt_symbol_edgar_data_url);
		// String.replace swaps every occurrence of the placeholder in the combined URL for the
		// symbol id.
		urlString = urlString.replace("__SYMBOL_HOLDER__", currentSymbol.id);
		try {
			HttpsDataServer httpsDataserver = new HttpsDataServer(activity);
			HttpResponse httpResponse = httpsDataserver.connectAndGetInputStream(urlString, requestType, symbol.identification);
			saxParse(httpResponse.getContent());
			
			// The entry taken here is removed from the vector and kept only as the source of the
			// fallback values copied into the TTM entry below.
			EdgarYearly tempLastYear = currentSymbol.edgar.getLastEdgarYearlyData();
			currentSymbol.edgar.removeLastEdgarYearlyData();
			
			if(edgarTTM!=null){
				//put edgarTTM on top of the vector / do not replace last year
				currentSymbol.edgar.edgarYearlyVector.add(0, edgarTTM);
			}
			else{
				// Without TTM figures a blank entry is still created so the copy below has a
				// target, but this entry is not added to the vector.
				edgarTTM = new EdgarYearly(); //to set the variables correctly
				edgarTTM.year = "TTM"; //saves the TTM data    
			}
			
			// Only the value "E", in any case, counts as having quarterly data; any other value,
			// including the empty default, gives false, and then all ratios come from last year.
			hasQuarterlyData = hasQuarterlyDataString.equalsIgnoreCase("E");
			// Any exception from the copy is discarded, so the response status is still returned.
			try{
				copyLastYearToEdgarTTM(tempLastYear, edgarTTM, hasQuarterlyData);
			}
			catch(Exception e){
				
			}
			
			return httpResponse.getStatus();
			
		} catch (Exception e) {
			TTHandledException.action(getClass().getName()+" fetchData", e);
			return -1;
		}
	}
		
	/**
	 * Attaches the new Edgar to currentSymbol before parsing starts, so the symbol holds an empty
	 * Edgar if parsing fails. Parse errors are reported and not rethrown, so callers continue with
	 * whatever entries the handler had added.
	 */
	public void saxParse(InputStream inStream)throws Exception {
		Edgar edgar = new Edgar();
		currentSymbol.edgar = edgar;
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			// do not resolve external entities where the parser supports it
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser sp = spf.newSAXParser();
			// The handler tracks its position with flags that are set on start tags and cleared on
			// some end tags; each branch checks the flags of its enclosing elements, so same-named
			// elements elsewhere are ignored.
			sp.parse(inStream, new DefaultHandler() {
				Edgar currentEdgar = edgar;
				
				boolean isFinancials = false;
				boolean isFinancialFigures = false;
				boolean isTTMFigures = false;
				boolean isCurrentCalculatedFigures = false;
				boolean isBasedOnTTM = false;
				boolean isBasedOnLastQuarters = false;
										
				@Override
				public void startElement(String namespaceURI,
						String localName, String qName, Attributes atts)
						throws SAXException {										

					//<Symbol id="QTRBS-DE0007930822" isin="GB0032836487" identification="VmxaNDEy" hasQuarterlyData="True">
					if (localName.equalsIgnoreCase("Symbol")) {
						hasQuarterlyDataString = getAttributeValue(atts, "hasQuarterlyData", "");
					}
					
					if (localName.equalsIgnoreCase("Financials")) {
						isFinancials = true;
					}
					
					if (localName.equalsIgnoreCase("Yearly") && isFinancials) {
						EdgarYearly currentEdgarYear = buildEdgarYearly(atts);	
						// Inserting at index 0 reverses document order: for Yearly elements listed
						// 2019, 2020, 2021, the vector reads 2021, 2020, 2019.
						currentEdgar.edgarYearlyVector.add(0, currentEdgarYear);
					}
					
					if (localName.equalsIgnoreCase("FinancialFigures")) {
						isFinancialFigures = true;
					}
					
					if (localName.equalsIgnoreCase("TTMFigures") && isFinancialFigures) {
						isTTMFigures = true;
						
						// Each TTMFigures element starts a new entry, replacing any earlier one.
						edgarTTM = new EdgarYearly(); //to set the variables correctly
						edgarTTM.year = "TTM"; //saves the TTM data
					}
					
					if (localName.equalsIgnoreCase("CashFlowStatement") && isFinancialFigures && isTTMFigures) {
						edgarTTM.cashFlowTotal = getAttributeValue(atts, "cashFlowTotal", "-");
					}
					
					if (localName.equalsIgnoreCase("IncomeStatement") && isFinancialFigures && isTTMFigures) {
						edgarTTM.incomeBeforeTaxes = getAttributeValue(atts, "incomeBeforeTaxes", "-");
						edgarTTM.sales = getAttributeValue(atts, "sales", "-");
						edgarTTM.netIncome = getAttributeValue(atts, "netIncome", "-");
					}
					
					if (localName.equalsIgnoreCase("FundamentalsPerShare") && isFinancialFigures && isTTMFigures) {
						edgarTTM.epsBasic = getAttributeValue(atts, "epsBasic", "-");
						edgarTTM.epsDiluted = getAttributeValue(atts, "epsDiluted", "-");
					}
					
					if (localName.equalsIgnoreCase("Profitability") && isFinancialFigures && isTTMFigures) {
						edgarTTM.netProfitMargin = getAttributeValue(atts, "netMargin", "-");
					}
					
					if (localName.equalsIgnoreCase("CurrentCalculatedFigures")) {
						isCurrentCalculatedFigures = true;
					}
								
					if (localName.equalsIgnoreCase("BasedOnTTM") && isCurrentCalculatedFigures) {
						isBasedOnTTM = true;
					}
					
					// Requires edgarTTM to have been created by an earlier TTMFigures element;
					// these four ratios come from the BasedOnTTM block.
					if (localName.equalsIgnoreCase("ValuationRatios") && isCurrentCalculatedFigures && isBasedOnTTM) {
						
						edgarTTM.priceCashFlowRatio = getAttributeValue(atts, "priceCashFlowRatio", "-");
						// The sales ratio is read from the priceRevenuesRatio attribute here,
						// while yearly entries use priceSalesRatio.
						edgarTTM.priceSalesRatio = getAttributeValue(atts, "priceRevenuesRatio", "-");
						edgarTTM.setPriceEarningsRatioCompany(getAttributeValue(atts, "priceEarningsRatioCompany", "-"));
						edgarTTM.dividendYield = getAttributeValue(atts, "dividendYield", "-");
					}
					
					// A BasedOnLastQuarter block counts only outside BasedOnTTM; this flag and
					// isCurrentCalculatedFigures are never cleared, so they stay set for the rest
					// of the document.
					if (localName.equalsIgnoreCase("BasedOnLastQuarter") && isCurrentCalculatedFigures && !isBasedOnTTM) {
						isBasedOnLastQuarters = true;
					}
					
					if (localName.equalsIgnoreCase("ValuationRatios") && isCurrentCalculatedFigures && isBasedOnLastQuarters) {
						
						edgarTTM.priceBookValueRatio = getAttributeValue(atts, "priceBookValueRatio", "-");
					}
					
				}
				
				@Override
				public void endElement(String namespaceURI,
						String localName, String qName) throws SAXException {
					
					if (localName.equalsIgnoreCase("Financials")) {
						isFinancials = false;
					}
					
					// Leaving FinancialFigures also ends TTMFigures, since TTMFigures has no end
					// handler of its own.
					if (localName.equalsIgnoreCase("FinancialFigures")) {
						isFinancialFigures = false;
						isTTMFigures = false;
					}
					
					if (localName.equalsIgnoreCase("BasedOnTTM")) {
						isBasedOnTTM = false;
					}
				}
				
			});
			// The stream is closed in finally, whether or not the parse succeeds.
		} catch(Exception e){
			TTHandledException.action("EdgarDataFetcher "+" saxParse", e);
		} finally {
			try {
				inStream.close();
			} catch (Exception ignored) {
			}
		}
	}
	
	/**
	 * Builds one yearly entry from a Yearly element's attributes, and every absent attribute
	 * becomes "-". Two attributes map to fields with other names: netMargin to netProfitMargin and
	 * liquidityIIICurrentRatio to liquidityIII.
	 */
	private EdgarYearly buildEdgarYearly(Attributes atts){
		EdgarYearly eY = new EdgarYearly();

		eY.year = getAttributeValue(atts, "year", "-");
		eY.balanceSheetTotal = getAttributeValue(atts, "balanceSheetTotal", "-");
		eY.totalShareholdersEquity = getAttributeValue(atts, "totalShareholdersEquity", "-");
		eY.liabilitiesTotal = getAttributeValue(atts, "liabilitiesTotal", "-");
		eY.sales = getAttributeValue(atts, "sales", "-");
		eY.netIncome = getAttributeValue(atts, "netIncome", "-");
		eY.operatingResult = getAttributeValue(atts, "operatingResult", "-");
		eY.cashFlow = getAttributeValue(atts, "cashFlow", "-");
		eY.cashFlowInvesting = getAttributeValue(atts, "cashFlowInvesting", "-");
		eY.cashFlowFinancing = getAttributeValue(atts, "cashFlowFinancing", "-");
		eY.cashFlowTotal = getAttributeValue(atts, "cashFlowTotal", "-");
		eY.liquidityI = getAttributeValue(atts, "liquidityI", "-");
		eY.liquidityII = getAttributeValue(atts, "liquidityII", "-");
		eY.netProfitMargin = getAttributeValue(atts, "netMargin", "-");
		eY.roe = getAttributeValue(atts, "roe", "-");
		eY.roa = getAttributeValue(atts, "roa", "-");
		eY.epsBasic = getAttributeValue(atts, "epsBasic", "-");
		eY.epsDiluted = getAttributeValue(atts, "epsDiluted", "-");
		eY.incomeBeforeTaxes = getAttributeValue(atts, "incomeBeforeTaxes", "-");
		eY.liquidityIII = getAttributeValue(atts, "liquidityIIICurrentRatio", "-");	
		
		eY.setPriceEarningsRatioCompany(getAttributeValue(atts, "priceEarningsRatioCompany", "-"));
		eY.priceCashFlowRatio = getAttributeValue(atts, "priceCashFlowRatio", "-");
		eY.dividendYield = getAttributeValue(atts, "dividendYield", "-");
		
		eY.priceBookValueRatio = getAttributeValue(atts, "priceBookValueRatio", "-");
		eY.dividendsPerShare = getAttributeValue(atts, "dividendsPerShare", "-");
		eY.priceSalesRatio = getAttributeValue(atts, "priceSalesRatio", "-");
		
		return eY;
	}
	
	/**
	 * SAX getValue yields null only for an absent attribute; a present but empty attribute is
	 * returned as the empty string, not as the replacement.
	 */
	private String getAttributeValue(Attributes atts, String attKey, String replacement){
		String ret = atts.getValue(attKey);
		if(ret!=null)
			return ret;
		else
			return replacement;
	}
	
	/**
	 * Without quarterly data, the price ratios and dividend yield are overwritten with last year's
	 * values; with quarterly data, only fields still equal to "-" are filled. Example: TTM
	 * priceBookValueRatio "-" and last year "1.8" gives "1.8" either way, but a TTM value "2.1" is
	 * kept only with quarterly data. netProfitMargin is filled only when it is "-", in both cases.
	 */
	private void copyLastYearToEdgarTTM(EdgarYearly tempLastYear, EdgarYearly tempEdgarTTM, boolean hasQuarterlyData){
		
		if(!hasQuarterlyData){
			//all ratios are taken from last year
			tempEdgarTTM.setPriceEarningsRatioCompany(tempLastYear.getPriceEarningsRatioCompany());
			tempEdgarTTM.priceBookValueRatio = tempLastYear.priceBookValueRatio;
			tempEdgarTTM.priceSalesRatio = tempLastYear.priceSalesRatio;
			tempEdgarTTM.priceCashFlowRatio = tempLastYear.priceCashFlowRatio;
			tempEdgarTTM.dividendYield = tempLastYear.dividendYield;
			if(tempEdgarTTM.netProfitMargin.equals("-"))
			tempEdgarTTM.netProfitMargin = tempLastYear.netProfitMargin;
			
		}
		else{
			//fill the "-" values with last year data
			if(tempEdgarTTM.getPriceEarningsRatioCompany().equals("-"))
			tempEdgarTTM.setPriceEarningsRatioCompany(tempLastYear.getPriceEarningsRatioCompany());
			if(tempEdgarTTM.priceBookValueRatio.equals("-"))
			tempEdgarTTM.priceBookValueRatio = tempLastYear.priceBookValueRatio;
			if(tempEdgarTTM.priceSalesRatio.equals("-"))
			tempEdgarTTM.priceSalesRatio = tempLastYear.priceSalesRatio;
			if(tempEdgarTTM.priceCashFlowRatio.equals("-"))
			tempEdgarTTM.priceCashFlowRatio = tempLastYear.priceCashFlowRatio;
			if(tempEdgarTTM.dividendYield.equals("-"))
			tempEdgarTTM.dividendYield = tempLastYear.dividendYield;
			if(tempEdgarTTM.netProfitMargin.equals("-"))
			tempEdgarTTM.netProfitMargin = tempLastYear.netProfitMargin;
			
		}
		
		
	}
	
	
}
