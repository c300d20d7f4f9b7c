/*
 * Downloads master data for one symbol over HTTPS and turns the XML reply into a list of display
 * items stored on that symbol. fetchData builds the URL, gets the response and hands its stream to
 * parse, which reads it fully into a string and runs a SAX handler over it. The handler builds
 * MasterDataItem objects as elements open and close, tracking the Items, PerformanceView and
 * PieChart sections with flags. setTheValue fills each item from ItemValue attributes according to
 * their type. The fields context, currentSymbol, items and cDataText are shared by these methods,
 * so fetchData must set context and symbol before parse runs.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.MasterDataItem;
import com.sollaro.android.model.MasterDataItem.MasterDataItemType;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.MasterDataPieChartColorsUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MasterDataFetcher {

	private Symbol currentSymbol;
	private String cDataText;
	private Context context;
	private String inputStreamString = "";
	private Vector<MasterDataItem> items;

	public int fetchData(Context c, Symbol symbol, String toUse_UID_Token) {
		this.context = c;
		this.currentSymbol = symbol;

		// The URL comes from two string resources, and the placeholder is then replaced by the
		// symbol id.
		String fid = context.getString(R.string.tt_leading_server_url) + context.getString(R.string.tt_master_data_url);
		String theFullUrl = fid.replace("__SYMBOL_HOLDER__", this.currentSymbol.id);

		// Stays -1 only if connecting or reading the response throws, because parse handles its
		// own exceptions and returns normally.
		int status = -1;

		try {

			HttpsDataServer httpsDataServer = new HttpsDataServer(c);

			HttpResponse r = httpsDataServer.connectAndGetInputStream(theFullUrl, toUse_UID_Token,symbol.identification);

			InputStream is = r.getContent();
			parse(c, is);

			// Read after parse, so a reply that fails to parse still yields the HTTP status.
			status = r.getStatus();

		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " fetchData", e);
		}

		return status;
	}

	public String parse(Context c, InputStream inputStream) throws Exception {
		try {

			// The whole body is buffered as a string first and turned back into a stream for the
			// parser.
			inputStreamString = Util.convertStreamToString(
					inputStream);

			cDataText = "";
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			SAXParser parser;

			parser = factory.newSAXParser();
			DefaultHandler handler = new DefaultHandler() {

				boolean isPerformance = false;
				boolean isPieChart = false;
				MasterDataItem currentItem = null;
				MasterDataItem currentPieChartItem = null;
				boolean isItems = false;

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					cDataText = "";
					// The list is created only when errorNumber is absent or "0"; otherwise items
					// keeps whatever it held before.
					if (localName.equalsIgnoreCase("Result")) {
						if (XMLDataParsing.getAttributeValue(attributes,
								"errorNumber", "0").equalsIgnoreCase("0")) {
							items = new Vector<MasterDataItem>();
						}
					}
					if (localName.equalsIgnoreCase("Items")) {
						isItems = true;

					}
					if (localName.equalsIgnoreCase("PerformanceView")) {
						isPerformance = true;

					}
					// The PieChart element gets one container item; its Item children go into
					// pieChartItems, and the container joins items when the PieChart element ends.
					if (localName.equalsIgnoreCase("PieChart")) {
						isPieChart = true;

						currentItem = new MasterDataItem("",
								MasterDataItemType.PIECHART, "", "", "");
						currentItem.pieChartItems = new Vector<MasterDataItem>();
					}
					if (localName.equalsIgnoreCase("Item")
							|| localName.equalsIgnoreCase("Header")) {
						// Inside a pie chart the name falls back to the name attribute when the
						// key gives nothing.
						String localNamePreSetted = getNameFromKey(attributes);
						if (isPieChart) {
							currentPieChartItem = new MasterDataItem();
							currentPieChartItem.name = localNamePreSetted == null
											|| localNamePreSetted.isEmpty() ? XMLDataParsing
											.getAttributeValue(attributes,
													"name", "")
											: localNamePreSetted;
						} else {
							MasterDataItemType type;
							if (isPerformance) {
								type = MasterDataItemType.PERFORMANCE;
							} else {
								type = MasterDataItemType.ITEM;
							}

							currentItem = new MasterDataItem("", type, "", "",
									"");
							// The key tt_rbiscore overrides the PERFORMANCE or ITEM type just
							// chosen.
							if (XMLDataParsing.getAttributeValue(attributes, "key", "").equals("tt_rbiscore")){
								currentItem.type = MasterDataItemType.RF_SCORE;
							}
							currentItem.name = localNamePreSetted;
						}
					}
					if (localName.equalsIgnoreCase("ItemValue")) {
						String value = XMLDataParsing.getAttributeValue(
								attributes, "value", "");
						String type = XMLDataParsing.getAttributeValue(
								attributes, "type", "");

						if (isPieChart) {
							setTheValue(value, type, currentPieChartItem,
									false, true);

						} else {
							setTheValue(value, type, currentItem,
									isPerformance, false);
						}
					}
					// A Header also passes the Item branch above, but that item is replaced here
					// by a HEADER item, which is added to items at once.
					if (localName.equalsIgnoreCase("Header")) {
						currentItem = new MasterDataItem("",
								MasterDataItemType.HEADER, "", "", "");
						currentItem.name = getNameFromKey(attributes);
						items.add(currentItem);
					}
				}

				public synchronized void characters(char[] ch, int start,
						int length) {
					// Collects all chunks of character data since the latest start tag, so a TEXT
					// item gets its whole text.
					cDataText += new String(ch, start, length);
				}

				public void endElement(String uri, String localName,
						String qName) throws SAXException {

					if (localName.equalsIgnoreCase("Item")
							&& currentItem != null) {

						// An item that received no values becomes a TEXT item holding the
						// character data gathered since the latest start tag.
						if (currentItem.hasNoValues() && !isPieChart) {
							currentItem.text = cDataText.trim();
							currentItem.type = MasterDataItemType.TEXT;
						}
						if (!isPieChart) {
							items.add(currentItem);
						}else {
							// Decimal commas become dots before formatting, so "12,5" is handled
							// as 12.5.
							if (currentPieChartItem.value.indexOf(",") > -1){
								currentPieChartItem.value = currentPieChartItem.value.replaceAll(",",".");
							}
							// The slice name is prefixed with the formatted percentage and " - ".
							currentPieChartItem.name = Formaters.parseAndFormatNumberAddPercent(currentPieChartItem.value, 2) + " - " + currentPieChartItem.name;
							currentItem.pieChartItems.add(currentPieChartItem);
						}
					}
					if (localName.equalsIgnoreCase("Items")) {
						isItems = false;
						// The symbol's list is replaced only when at least one item was parsed, so
						// an empty reply keeps the previous items.
						if (items != null && items.size() > 0){
							currentSymbol.mdItems = items;
						}
					}
					if (localName.equalsIgnoreCase("PerformanceView")) {
						isPerformance = false;
					}
					if (localName.equalsIgnoreCase("PieChart")) {
						isPieChart = false;
						items.add(currentItem);
					}

				}

			};
			parser.parse(Util.convertStringToStream(inputStreamString), handler);

			// The original stream is closed only when parsing succeeds.
			inputStream.close();

			// Holds only the text collected since the last start tag, not the whole document.
			return cDataText;

		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " parse", e);
		}

		return "";
	}

	/**
	 * Resolves the key attribute to the string resource of that name. An empty key returns "", and
	 * a failed lookup returns the key itself.
	 */
	private String getNameFromKey(Attributes attributes) {
		String localNamePreSetted = XMLDataParsing.getAttributeValue(
				attributes, "key", "");
		if (!localNamePreSetted.equals("")) {

			try {
				localNamePreSetted = TTActivity.getStringResourceByName(
						context, localNamePreSetted);
			} catch (Exception e) {
				TTHandledException.action(getClass().getName()
						+ " getNameFromKey", e);
			}

		}
		return localNamePreSetted;
	}

	/**
	 * Fills one item field according to the type attribute. Any exception, for example from
	 * Float.parseFloat on a non-numeric value, is logged, and the item keeps the fields it already
	 * had.
	 */
	private void setTheValue(String value, String type, MasterDataItem mItem,
			boolean isPerformance, boolean isPieChart) {
		try {

			if (type.equals("text")) {
				mItem.text = value;
			} else if (type.equals("currency")) {
				// Gives value a blank so it is no longer empty when only a currency arrives.
				if (mItem.value.isEmpty()){
					mItem.value = " ";
				}
				mItem.currency = value;
			} else if (type.equals("unsignedPercent")) {
				mItem.valuePercString = Formaters.parseAndFormatNumberAddPercent(value, 2);
			} else if (type.equals("percent")) {

				// Parsed before formatting; a non-numeric value throws here and reaches the outer
				// catch with value left untouched.
				mItem.valueFloat = Float.parseFloat(value);
				if (isPieChart) {
					try {
						mItem.value = Formaters.parseAndFormatNumber(value, 2);
					} catch (Exception e) {
						mItem.value = "-";
					}
					// Each pie slice gets its colour from the utility.
					mItem.color = MasterDataPieChartColorsUtil.getColorString();
				} else if (isPerformance) {
					try {
						mItem.value = Formaters.parseAndFormatNumber(value, 2);
					} catch (Exception e) {
						mItem.value = "-";
					}
				} else {
					try {
						// On failure "-" goes into value, while success fills valuePercString.
						mItem.valuePercString = Formaters.parseAndFormatNumberAddPercent(value, 2);
					} catch (Exception e) {
						mItem.value = "-";
					}
				}
			} else if (type.equals("numeric")) {
				mItem.valueFloat = Float.parseFloat(value);
				try {
					mItem.value = Formaters
							.parseAndFormatNumber(value, 2);
				} catch (Exception e) {
					mItem.value = "-";
				}
			} else if (type.equals("unit")) {
				try {
					// The UNIT type is set only when the number formats without error.
					mItem.value = Formaters.parseAndFormatNumber(value, 0);
					mItem.type = MasterDataItemType.UNIT;
				} catch (Exception e) {
					mItem.value = "-";
				}

			} else if (type.equals("year")) {
				// A year is used as the item's name, not as its value.
				mItem.name = value;
			} else if (type.equals("bool")) {
				// Only "0" maps to no; any other value maps to yes.
				if (value.equals("0")) {
					mItem.value = context.getString(R.string.tt_no);
				} else {
					mItem.value = context.getString(R.string.tt_yes);
				}

			} else if (type.equals("date")) {

				mItem.value = Formaters.formatToShortDateString(Formaters
						.parseISODateTimeString(value));
			} else if (type.equals("leverage")) {
				// "0" maps to no and "1" to yes; every other value maps to partially.
				if (value.equals("0")) {
					mItem.value = context.getString(R.string.tt_no);
				} else if (value.equals("1")) {
					mItem.value = context.getString(R.string.tt_yes);
				} else {
					mItem.value = context.getString(R.string.tt_partially);
				}

			} else {

				// Unknown types store the raw attribute value.
				mItem.value = value;
			}

		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " setTheValue", e);
		}
	}

}
