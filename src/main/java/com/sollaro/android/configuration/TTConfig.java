/*
 * Loads the app's market configuration XML and exposes it as one shared object holding symbol
 * lists, lookup maps and promotion settings. getInstance creates the object once.
 * parseConfiguration first tries a fresh download saved to a file in the app's files directory,
 * then that saved file, then the bundled raw resource. Each attempt rebuilds the lists through one
 * SAX handler, which switches sections on and off by element name and language. After parsing,
 * stored preferences pick the visible symbols in each list and fixed ticker entries are added; the
 * lookup helpers then search the parsed lists and the remap and pairing tables.
 */
package com.sollaro.android.configuration;

import android.content.Context;
import android.content.res.Resources;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.model.Coin;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsGroup;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.model.lists.InterestRatesSymbolsList;
import com.sollaro.android.promotion.PromotionConfig;
import com.sollaro.android.promotion.raiffeisen.Participant;
import com.sollaro.android.promotion.traderepublic.Action;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.IconsTable;
import com.sollaro.android.util.Once;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The constructor is private, so instances exist only through getInstance(Context), which also
 * runs all setup steps.
 */
public class TTConfig {
	public static final boolean 	USE_CONFIGURATION_FROM_PROJECT_FOR_DEVELOPMENT_PURPOSE = false;
	public static final boolean 	TEST = false;
	/**
	 * Null until getInstance(Context) first runs, and null again after clearInstance.
	 */
	private static TTConfig ttConfigSingleton;
	/**
	 * Neither etfsViewList nor defaultStockTickerList is touched by the XML handler; getInstance
	 * assigns both after parsing.
	 */
	public SymbolsList 				etfsViewList;
	public SymbolsList 				defaultStockTickerList;
	/**
	 * Filled by etf elements. parseConfigurationInputStream does not recreate it, so each parse on
	 * the same object appends to it.
	 */
	public Vector<SymbolsGroup> 	etfSymbolsGroupVector = new Vector<SymbolsGroup>();
	public SymbolsList 				marketOverviewList;
	public SymbolsList 				commoditiesViewList;
	public SymbolsList 				indicesViewList;
	public SymbolsList 				currenciesViewList;
	public InterestRatesSymbolsList	interestRatesViewList;
	public SymbolsList 				hotStocksViewList;
	public SymbolsList 				hotStocksMarketsList;
	public SymbolsList				bondsViewList;
	public SymbolsList				cryptoViewList;
	public SymbolsList				inflationRatesList;
	/**
	 * getInstance replaces this with an empty table as the last setup step.
	 */
	public Hashtable <String, Coin> coins = new Hashtable <String, Coin>();
	/**
	 * Holds the decorativeName attribute of each item element inside a DemoWatchList element, in
	 * document order.
	 */
	public ArrayList<String>		prefilledWLSymbols = new ArrayList<String>();
	
	/**
	 * Static, so it keeps its entries after clearInstance. Maps a configured fromId to the toId
	 * that getRemapedSymbolGroupId returns.
	 */
	public static Hashtable 	<String, String>			remapedSymbolsGroup = new Hashtable <String, String>();
	/**
	 * Only the keys carry meaning; each MetalsStockExchange Id is stored with an empty value.
	 */
	public static Hashtable 	<String, String>			metalsStockExchanges = new Hashtable <String, String>();
	/**
	 * Each pair is stored in both directions, so a lookup works from either id. getBahaIndicesPair
	 * also adds pairs it resolves at run time.
	 */
	public Hashtable 	<String, String>			bahaIndicesIDHash = new Hashtable<String, String>();
	/**
	 * Takes the ver attribute of the Configuration element, which is null when that attribute is
	 * absent; until then it is the empty string.
	 */
	public static String version = "";
	/**
	 * Overwritten by the german_news element, which also writes the value to preferences.
	 */
	public static boolean germanNewsEnabled = true;
	private DefaultHandler handler;
	
	private static final String VERSION = "configuration_version";
	
	/**
	 * Fetched at the start of each parse; the handler pushes partner promotion settings into it.
	 */
	private PromotionConfig promoConfig;
	
	/**
	 * fullPathFileName is the files directory, then folderName, then fileName, joined with nothing
	 * in between. With these defaults that gives "<filesDir>/data_conf", because fileName carries
	 * its own leading slash.
	 */
	public String folderName = "";
	public String fileName = "/data_conf";
	public String fullPathFileName;
	
	private TTConfig() {
	}
	
	/**
	 * Only the instance reference is dropped. The static maps keep their entries, and the next
	 * getInstance(Context) builds and parses a new object.
	 */
	public static void clearInstance() {
		ttConfigSingleton = null;
	}
	
	public static TTConfig getInstance(Context context)
	{
		return getInstance( context, true);
	}

	/**
	 * Creates nothing. Returns null before the first getInstance(Context) call and after
	 * clearInstance.
	 */
	public static TTConfig getInstance() {
		return ttConfigSingleton;
	}
	
	public static TTConfig getInstance(Context context, boolean parse)
	{
		// The order is required. The visibility setup calls methods on lists that
		// parseConfiguration creates, and initDefaultStockTickerList adds to the list made just
		// before it.
		if (ttConfigSingleton == null) {
			ttConfigSingleton = new TTConfig();
			
			ttConfigSingleton.parseConfiguration(context, parse);
				
			ttConfigSingleton.initSymbolsVisibilityInLists(context);
			ttConfigSingleton.initHotStocksMarketsVisibilityInList(context);
				
			ttConfigSingleton.etfsViewList = new SymbolsList("ETFs");
			ttConfigSingleton.defaultStockTickerList = new SymbolsList("DefaultStockTickerList");
			ttConfigSingleton. initDefaultStockTickerList(context);
			
			ttConfigSingleton.coins = new Hashtable <String, Coin> ();
		}	
		return ttConfigSingleton;

	}
	
	/**
	 * Must run before any read or write of the configuration file, since every file operation uses
	 * fullPathFileName.
	 */
	public void createConfigurationFileNamePath(Context context){
		fullPathFileName = context.getFilesDir().toString() + folderName + fileName;
	}
	
	private void parseConfiguration(Context context, boolean parse) {
		InputStream is = null;
		// Coin sorting state is reset before any parse, so every one of the three attempts starts
		// from a clean state.
		CoinsSortingUtility.getInstance().reset();
		createConfigurationFileNamePath(context);
		
		try {
			
			// On the success path the response is copied to the file first and the file is then
			// parsed. The saved copy is what a later run falls back to when its download fails.
			InputStream isConfigurationServer = getConfigurationFromServer(context);						
			saveConfigurationToFile(context, isConfigurationServer);		
			is = new FileInputStream(new File(fullPathFileName));
			parseConfigurationInputStream(context, is);	
			
		} catch (Exception e) {
			// First fallback: parse whatever file an earlier run saved. The download failure is
			// reported only after that cached copy has parsed.
			try {	
				// load configuration from server failed
				is = new FileInputStream(new File(fullPathFileName));
				parseConfigurationInputStream(context, is);		
				TTHandledException.action( this.getClass().getName() + "parseConfiguration", e);
			} catch (Exception e2) {
				// load configuration from resource body				
				parseConfigurationResourceRawFile( context );
				// Runs after the bundled resource has been parsed.
				// parseConfigurationResourceRawFile reports and swallows its own failures, so
				// nothing escapes parseConfiguration.
				TTHandledException.action( this.getClass().getName() + "parseConfiguration", e2);
			}
		}    
	}
	
	
	
	private void callGetConfigurationFromServer(Context context)
	{
		// Starts a background fetch with this object and a ConfigurationRequester as callback,
		// asking for no-cache.
		BATGetConfigurationFromServer t = new BATGetConfigurationFromServer(context, this , new ConfigurationRequester( context), true, "no-cache");
		t.executeParallel();
	}
	

	private InputStream getConfigurationFromServer( Context context) throws Exception {
		InputStream response = null;

		
		// The check URL is two string resources joined together.
		String serverUrl = context.getResources().getString(R.string.tt_leading_server_url);
    	String urlPrefix = context.getResources().getString(R.string.tt_check_configuration_url);
    	String checkConfigurationUrl = serverUrl + urlPrefix;
		
		// replaceAll reads its first argument as a regex. The placeholder holds only letters and
		// underscores, so it matches literally, and the URL always reports "0.0" as the current
		// configuration.
		checkConfigurationUrl = checkConfigurationUrl.replaceAll("__CURRENT_CONFIGURATION_HOLDER__", "0.0" );
		HttpsDataServer httpsDataServer = new HttpsDataServer( context );
		HttpResponse resp = httpsDataServer.connectAndGetInputStream (checkConfigurationUrl, // target url
        		"no-cache", 														// cache control
        		"Configuration");																					// response type
		response = resp.getContent();		

		// Only content served from the server or from the cache is accepted. Any other status
		// throws, and parseConfiguration catches that to start its fallbacks.
		int connectionStatus = resp.getStatus();							
										
		if (connectionStatus != HttpResponse.FROM_SERVER && connectionStatus != HttpResponse.FROM_CACHE) 
		{
			throw new Exception("Error fetching configuration from server");
		}
		
		return response;
	}

	private void saveConfigurationToFile( Context context, InputStream response) throws IOException{
		File configurationFile = new File(this.fullPathFileName);
		// The folder is created first so the output stream can open. createNewFile leaves an
		// existing file alone, and FileOutputStream then truncates it before the copy.
		File dir = new File(context.getFilesDir(), this.folderName );
		dir.mkdirs();		
		configurationFile.createNewFile();					
		
		FileOutputStream fos  = new FileOutputStream(configurationFile) ;
		Util.copyStream( response, fos);
	}
	
	/**
	 * Copies the bundled raw configuration to the same path a download uses. Any failure is
	 * reported through TTHandledException and not thrown.
	 */
	private void copyResourceToDevice(Context context){
		// prepare data output stream
		try {
			File configurationFile = new File(this.fullPathFileName);
			File dir = new File(context.getFilesDir(), this.folderName );
			dir.mkdirs();		
			configurationFile.createNewFile();					
			
			// prepare data input stream
			Resources res = context.getResources();
			InputStream is = res.openRawResource(R.raw.tt_configuration);		
			
			FileOutputStream fos  = new FileOutputStream(configurationFile) ;
			Util.copyStream(is,fos);			
		} catch (Exception e) {
			TTHandledException.action( this.getClass().getName() +" doInBackground.doTheJob()", e);
		} 
	}
		
	/**
	 * Each category reads two preferences: a ";"-separated list of all ids and a language-keyed
	 * "__"-separated list of visible ids. Both go to setVisibleSymbolsByIds. An empty visible
	 * string means no saved choice, so the visibility from the configuration's shown attributes
	 * stays.
	 */
	private void initSymbolsVisibilityInLists(final Context context){
		//*** copy all market overview symbols to vector from preferences
		String allMarketOverview = TTPreferenceManager.getPreferences(context).getString("allMarketOverview_");
		Vector allMarketOverviewList = new Vector( Arrays.asList(allMarketOverview.split(";")) );	
				
		//*** get visible market overview symbols		
		String visibleMarketOverview = TTPreferenceManager.getPreferences(context).getString( "visibleMarketOverview_"+GlobalSettings.getCurrentLanguageSettingsString(context), ""); 		
		if( !visibleMarketOverview.equals("") )
		{
		    String original = visibleMarketOverview;
		    // Legacy ids in the saved string are converted. The converted string is written back
		    // only when it differs, so later starts skip the rewrite. Only market overview and
		    // commodities do this step.
		    visibleMarketOverview = Once.checkForLegacySymbols(original);
    		if(!visibleMarketOverview.equals(original)) {
                TTPreferenceManager.getPreferences(context).putString( "visibleMarketOverview_"+GlobalSettings.getCurrentLanguageSettingsString(context), visibleMarketOverview);
    		}
    				
			// For example, a saved value "a__b" yields the ids [a, b].
			Vector visibleMarketOverviewList = new Vector( Arrays.asList(visibleMarketOverview.split("__")) );
			try {
				if( visibleMarketOverviewList.size() > 0 ){
						marketOverviewList.setVisibleSymbolsByIds( visibleMarketOverviewList, allMarketOverviewList);					
				}
			} catch (Exception e) {
				// the id of the symbol has changed -> we will use all the symbols
			}
		}
		
		
		String allCommodities = TTPreferenceManager.getPreferences(context).getString("allCommodities_");	
		Vector allCommoditiesList = new Vector( Arrays.asList(allCommodities.split(";")) );	
		String visibleCommodities = TTPreferenceManager.getPreferences(context).getString( "visibleCommodities_"+GlobalSettings.getCurrentLanguageSettingsString(context), "");		
		if( !visibleCommodities.equals(""))
    	{
            String original = visibleCommodities;
            visibleCommodities = Once.checkForLegacySymbols(original);
            if(!visibleCommodities.equals(original)) {
                TTPreferenceManager.getPreferences(context).putString( "visibleCommodities_"+GlobalSettings.getCurrentLanguageSettingsString(context), visibleCommodities);
            }
			Vector visibleCommditiesList = new Vector( Arrays.asList(visibleCommodities.split("__")) );
			try {
				if (visibleCommditiesList.size() > 0) {
					commoditiesViewList.setVisibleSymbolsByIds(
							visibleCommditiesList, allCommoditiesList);
				}
			} catch (Exception e) {
				// the id of the symbol has changed -> we will use all the symbols
			}
		}		
		
		// Indices, currencies, bonds and crypto follow the same pattern without the legacy
		// conversion.
		String allIndices = TTPreferenceManager.getPreferences(context).getString("allIndices_");	
		Vector allIndicesList = new Vector( Arrays.asList(allIndices.split(";")) );	
		String visibleIndices = TTPreferenceManager.getPreferences(context).getString( "visibleIndices_"+GlobalSettings.getCurrentLanguageSettingsString(context), "");		
		if( !visibleIndices.equals(""))
    	{
			Vector visibleIndicesList = new Vector( Arrays.asList(visibleIndices.split("__")) );
			try {
				if (visibleIndicesList.size() > 0) {
					indicesViewList.setVisibleSymbolsByIds(
							visibleIndicesList, allIndicesList);
				}
			} catch (Exception e) {
				// the id of the symbol has changed -> we will use all the symbols
			}
		}
		
		String allCurrencies = TTPreferenceManager.getPreferences(context).getString("allCurrencies_");	
		Vector allCurrenciesList = new Vector( Arrays.asList(allCurrencies.split(";")) );	
		String visibleCurrencies = TTPreferenceManager.getPreferences(context).getString( "visibleCurrencies_"+GlobalSettings.getCurrentLanguageSettingsString(context), "");		
		if( !visibleCurrencies.equals(""))
    	{
			Vector visibleCurrenciesList = new Vector( Arrays.asList(visibleCurrencies.split("__")) );
			try {
				if (visibleCurrenciesList.size() > 0) {
					currenciesViewList.setVisibleSymbolsByIds(
							visibleCurrenciesList, allCurrenciesList);
				}
			} catch (Exception e) {
				// the id of the symbol has changed -> we will use all the symbols
			}
		}
		
		String allBonds = TTPreferenceManager.getPreferences(context).getString("allBonds_");	
		Vector allBondsList = new Vector( Arrays.asList(allBonds.split(";")) );	
		String visibleBonds = TTPreferenceManager.getPreferences(context).getString( "visibleBonds_"+GlobalSettings.getCurrentLanguageSettingsString(context), "");		
		if( !visibleBonds.equals(""))
    	{
			Vector visibleBondsList = new Vector( Arrays.asList(visibleBonds.split("__")) );
			try {
				if (visibleBondsList.size() > 0) {
					bondsViewList.setVisibleSymbolsByIds(
							visibleBondsList, allBondsList);
				}
			} catch (Exception e) {
				// the id of the symbol has changed -> we will use all the symbols
			}
		}
		
		String allCrypto = TTPreferenceManager.getPreferences(context).getString("allCrypto_");	
		Vector allCryptoList = new Vector( Arrays.asList(allCrypto.split(";")) );	
		String visibleCrypto = TTPreferenceManager.getPreferences(context).getString( "visibleCrypto_"+GlobalSettings.getCurrentLanguageSettingsString(context), "");		
		if( !visibleCrypto.equals(""))
    	{
			Vector visibleCryptoList = new Vector( Arrays.asList(visibleCrypto.split("__")) );
			try {
				if (visibleCryptoList.size() > 0) {
					cryptoViewList.setVisibleSymbolsByIds(
							visibleCryptoList, allCryptoList);
				}
			} catch (Exception e) {
				// the id of the symbol has changed -> we will use all the symbols
			}
		}
	}
	
	/**
	 * Fixed entries, added in the order written, to the list getInstance has just created.
	 */
	private void initDefaultStockTickerList( Context context ){
		Symbol s;
		s = new Symbol("INDU","",true,false);
		defaultStockTickerList.addSymbol( s);
		
		s = new Symbol("Nasdaq100","",true,false);
		defaultStockTickerList.addSymbol( s);
		
		s = new Symbol("TT_STOXX50","",true,false);
		defaultStockTickerList.addSymbol( s);
		
		s = new Symbol("Bund","",true,false);
		defaultStockTickerList.addSymbol( s);
		
		s = new Symbol("TNote","",true,false);
		defaultStockTickerList.addSymbol( s);
		
		s = new Symbol("TT_GOLD","",true,false);
		defaultStockTickerList.addSymbol( s);
		
		s = new Symbol("WTI-OIL_ICE","",true,false);
		defaultStockTickerList.addSymbol( s);
			
		s = new Symbol("WTI-OIL_ICE","",true,false);
		defaultStockTickerList.addSymbol( s);
		
		s = new Symbol("EURUSD_FXDirekt","",true,false);
		defaultStockTickerList.addSymbol( s);
	}
			
	/**
	 * Same scheme as the other categories, but with no try/catch. An exception from
	 * setVisibleSymbolsByIds here propagates out of getInstance.
	 */
	private void initHotStocksMarketsVisibilityInList(Context context)
	{
		String allHotStocksMarkets = TTPreferenceManager.getPreferences(context).getString("allHotStocksMarkets_");

		Vector allHotStocksMarketsList = new Vector( Arrays.asList(allHotStocksMarkets.split(";")) );	
				
		//*** get visible hot stocks markets		
		String visibleHotStocksMarkets = TTPreferenceManager.getPreferences(context).getString( "visibleHotStocksMarkets_"+GlobalSettings.getCurrentLanguageSettingsString(context), ""); 
		if( !visibleHotStocksMarkets.equals("") )
		{
			Vector visibleHotStocksMarketsList = new Vector( Arrays.asList(visibleHotStocksMarkets.split("__")) );			
			if( visibleHotStocksMarketsList.size() > 0 ){
				hotStocksMarketsList.setVisibleSymbolsByIds( visibleHotStocksMarketsList, allHotStocksMarketsList);					
			}
		}
		
		
	}
	
	
	/**
	 * Last fallback. A failure is reported, not thrown, which leaves the lists in whatever state
	 * the handler reached before the error.
	 */
	private void parseConfigurationResourceRawFile(Context context){
		InputStream is = getResourceConfigurationInputStream( context );
		try {
			parseConfigurationInputStream(context, is);
			is.close();
		} catch (Exception e) {
			TTHandledException.action( this.getClass().getName() + " parseConfigurationResourceRawFile" , e);
		}
	}
	
	private InputStream getResourceConfigurationInputStream( Context context ){
		return context.getResources().openRawResource(R.raw.tt_configuration);
	}
	
	private void parseConfigurationInputStream(final Context context, InputStream is) throws Exception{
		
		// Filled by flag elements, and published to GlobalSettings only when the whole parse
		// finishes without an exception.
		final IconsTable iconsTable = new IconsTable( context );
		
		// initialize symbols lists
		marketOverviewList = new SymbolsList( "MarketOverview" );	
		commoditiesViewList  = new SymbolsList( "Commodities" );
		indicesViewList  = new SymbolsList( "Indices" );
		currenciesViewList = new SymbolsList( "Currencies" );
		interestRatesViewList = new InterestRatesSymbolsList( "InterestRates" );	
		bondsViewList = new SymbolsList( "Bonds" );
		inflationRatesList = new SymbolsList( "InflationRates" );	
		
		cryptoViewList = new SymbolsList("Crypto");
		
		hotStocksViewList = new SymbolsList("HotStocksView");
		hotStocksMarketsList = new SymbolsList("HotStocksMarkets");
		// hotStocksMarketsList is marked on creation, before any of its symbols are built.
		hotStocksMarketsList.setNamesFetched();

		promoConfig = PromotionConfig.getInstance(context);

		//*** creating the parser and handling symbols
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		// do not resolve external entities from the downloaded configuration
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();	
		// Section flags are set at a start tag when the section applies and cleared at its end
		// tag. Entries are not checked against nesting, so an entry element is added to every
		// section whose flag is set.
		DefaultHandler h = new DefaultHandler()
		{
			boolean bMarketoverview = false; 
			boolean bCommodities = false;
			boolean bIndices = false;
			boolean bMainCurrencies = false;
			boolean skipCurrenciesGroup = false;
			boolean bInterestRates = false;
			boolean bBonds = false;	
			boolean bInflationRates = false;
			boolean bCrypto = false;
			boolean bLiborOverview = false;
			boolean bLibors = false;
			boolean bEtfs = false;
			boolean bHotStocks = false;
			boolean prefillWL = false;
			boolean bahaIndices = false;
			boolean mountainViewFooter = false;

			// An item's position string is the items added so far plus the groups added so far in
			// that section. For example, the first group takes group counter 0, and the first item
			// after it gets 0 + 1 = 1.
			int marketoverviewCount = 0,
				commoditiesCount = 0,
				indicesCount = 0,
				mainCurrenciesCount = 0,
				interestRatesCount = 0,
				bondsCount = 0,
				inflationRatesCount = 0,
				cryptoCount = 0,
				liborCount = 0;
			// groups variables
			int commoditiesGroupCount = 0,
				indicesGroupCount = 0,
				mainCurrenciesGroupCount = 0,
				hotStocksCount = 0,
				bondsGroupsCount = 0,
				inflationRatesGroupsCount = 0,
				cryptoGroupsCount = 0;
			
			// Name of the most recent group. It is not cleared at the group's end tag, so a symbol
			// after a closed group still carries that group's name.
			String separatorGroup = "";
			
			// Only the exact value "1" makes a symbol visible; null or any other value hides it.
			private boolean readVisiblity( String visible ){
				boolean isVisible = false;
				if( visible == null )
					isVisible = false;
				else
				if( visible.equals("1"))
					isVisible = true;
				return isVisible;
			}

			// show="0"
			private boolean shouldSkipCurrenciesGroup( String strSkip ){
				boolean skipGroup;
				if( strSkip == null )
					skipGroup = false;
				else
				if( strSkip.equals("0"))
					skipGroup = true;
				else
					skipGroup = false;
				return skipGroup;
			}
						
			// Compares the lang attribute with the current language setting, ignoring case. A
			// missing lang gives false, so sections that use this check never activate without
			// one.
			private boolean equalsCurrentLanguageSettings( String xmlLang ){
				if( xmlLang == null )
					return false;
				return xmlLang.equalsIgnoreCase( GlobalSettings.getCurrentLanguageSettingsForSymbolsListBuild( context ) );
			}
			
			@Override
			public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) throws org.xml.sax.SAXException 
			{
				String attrVal;
				if( localName.equalsIgnoreCase("Configuration"))
					{attrVal = attributes.getValue( "ver"); version = attrVal;}
				
				// Each flag element registers one icon, keyed by id, in the table that is
				// published after the parse.
				if( localName.equalsIgnoreCase("flag") ){
					String flagId = attributes.getValue("id");
					String flagFileName = attributes.getValue("fileName");
					iconsTable.addIcon( context,flagId, flagFileName); 
				}

				if( localName.equalsIgnoreCase("marketoverview")){
					attrVal = attributes.getValue( "lang"); 
					if( equalsCurrentLanguageSettings(attrVal))
						bMarketoverview = true;
				}
				
				if( localName.equalsIgnoreCase("Commodities")){
					attrVal = attributes.getValue( "lang"); 
					if( equalsCurrentLanguageSettings(attrVal))
						bCommodities = true;
				}
				if( localName.equalsIgnoreCase("indices")){
					attrVal = attributes.getValue( "lang"); 
					if( equalsCurrentLanguageSettings(attrVal))
						bIndices = true;
				}
					
				// While the currencies list is empty, a block with no lang or with a matching lang
				// is taken, and its language is recorded. If the list came from a block with no
				// lang, a later block whose lang matches replaces it. A block with no lang
				// followed by a matching one therefore ends with only the matching block's
				// entries.
				if( localName.equalsIgnoreCase("MainCurrencies2")){
					bMainCurrencies = false;
					String lang = attributes.getValue( "lang");
					lang = lang==null ? "" : lang;
					if( currenciesViewList.getSymbolsCount() == 0 ){
						bMainCurrencies = lang.isEmpty() || equalsCurrentLanguageSettings(lang);
						currenciesViewList.listLanguage = lang;
					}
					else{
						if( currenciesViewList.listLanguage.isEmpty() && equalsCurrentLanguageSettings(lang)){
							// recreate list
							currenciesViewList = new SymbolsList("Currencies");
							currenciesViewList.listLanguage = lang;
							bMainCurrencies = true;
						}
					}
				}
				if( localName.equalsIgnoreCase("InterestRates")){
					attrVal = attributes.getValue( "lang"); 
					if( equalsCurrentLanguageSettings(attrVal))
						bInterestRates = true;
				}
				
				if( localName.equalsIgnoreCase("Bonds")){
					attrVal = attributes.getValue( "lang"); 
					if( equalsCurrentLanguageSettings(attrVal))
						bBonds = true;
				}
				
				if( localName.equalsIgnoreCase("InflationRates")){
					attrVal = attributes.getValue( "lang"); 
					if( equalsCurrentLanguageSettings(attrVal))
						bInflationRates = true;
				}
				
				// Unlike the other sections, the crypto section has no language check.
				if( localName.equalsIgnoreCase("CryptoCurrencies2"))
					bCrypto = true;
				
				// Libor entries count only inside both InterestRates and Libors. Each becomes a
				// symbol group whose index string comes from liborCount, in document order.
				if( localName.equalsIgnoreCase("Libors") && bInterestRates ){
					interestRatesViewList.setGroupDriven(true); // set as grouped list
					bLibors = true;
				}
				if( localName.equalsIgnoreCase("Libor") && bInterestRates && bLibors ){
					String symbolNature = attributes.getValue( "type");
					String name = attributes.getValue( "name");
					String symbolGroupId = attributes.getValue( "symbolGroupID");
					interestRatesViewList.buildSymbolGroup( symbolNature, symbolGroupId, name, Integer.toString( liborCount++ ) );
				} 
				if( localName.equalsIgnoreCase("LiborOverview") && bInterestRates ){
					bLiborOverview = true;
				}
				
				if( localName.equalsIgnoreCase("Etfs")){
					attrVal = attributes.getValue( "lang"); 
					if( equalsCurrentLanguageSettings(attrVal))
						bEtfs = true;
				}
				
				if( localName.equalsIgnoreCase("HotStocks")){
					attrVal = attributes.getValue( "lang"); 
					if( equalsCurrentLanguageSettings(attrVal))
						bHotStocks = true;
				}

				if( localName.equalsIgnoreCase("group")){
					try {
						String groupName = attributes.getValue("name");
						// Only a group with exactly this name sets coinsCount: on the currencies
						// list inside MainCurrencies2, otherwise on the crypto list inside
						// CryptoCurrencies2. The empty catch ignores a missing name or a
						// non-numeric count.
						if(groupName.equals("Top 20 coins [USD]")) {
							String strCount = attributes.getValue("coinsCount");
							if(strCount != null) {
								if( bMainCurrencies )
									currenciesViewList.coinsCount = Integer.parseInt(strCount);
								else
								if( bCrypto )
									cryptoViewList.coinsCount = Integer.parseInt(strCount);
							}
						}
					} catch(Exception ex) { }
					
					String groupName = attributes.getValue("name");
					separatorGroup = groupName;
					// Separator entries are built with both boolean flags true, and their position
					// string comes from the section's group counter.
					if( bCommodities ){
						// add separator item
						Symbol symbol = commoditiesViewList.buildSymbol( groupName, Util.toThreeDigitString(commoditiesGroupCount++), true, true);						
						symbol.separatorGroup = separatorGroup;
					}
						
					if( bIndices ){
						// add separator item
						Symbol symbol = indicesViewList.buildSymbol( groupName, Util.toThreeDigitString(indicesGroupCount++), true, true);						
						symbol.separatorGroup = separatorGroup;
					}
					
					if( bMainCurrencies ){
						// With show="0" no separator is added, and skipCurrenciesGroup drops every
						// currency entry until this group's end tag.
						boolean skipVisible = shouldSkipCurrenciesGroup( attributes.getValue("show") );
						if( !skipVisible ){
							// add separator item
							Symbol symbol = currenciesViewList.buildSymbol( groupName, Util.toThreeDigitString(mainCurrenciesGroupCount++), true, true);						
							symbol.separatorGroup = separatorGroup;
						}
						else
							skipCurrenciesGroup = true; 
					}
					
					if( bCrypto ){
						Symbol symbol = cryptoViewList.buildSymbol( groupName, Util.toThreeDigitString(cryptoGroupsCount++), true, true);
						symbol.separatorGroup = separatorGroup;
					}
				}

				// Symbol, Item and Currency elements are handled alike, and each one is added to
				// every section whose flag is currently set.
				if( localName.equalsIgnoreCase("Symbol") || localName.equalsIgnoreCase("Item") || localName.equalsIgnoreCase("Currency")){
						String decorativeName = attributes.getValue("decorativeName");
						// symbols without a decorative name are ignored and not added to lists
						if( decorativeName != null ){
						boolean visible = readVisiblity( attributes.getValue("shown") );
						
							if( bMarketoverview ){
								// The market overview position uses only its own item counter,
								// because that section adds no group separators.
								Symbol symbol = marketOverviewList.buildSymbol( 
											decorativeName, 
											Util.toThreeDigitString(marketoverviewCount), 
											visible, 
											false);
								symbol.separatorGroup = separatorGroup;
								marketoverviewCount++;
							}
							if( bCommodities ){
								Symbol symbol = commoditiesViewList.buildSymbol( 
										decorativeName, 
										Util.toThreeDigitString(commoditiesCount + commoditiesGroupCount), 
										visible, 
										false);
								symbol.separatorGroup = separatorGroup;
								commoditiesCount++;
							}
							if( bIndices ){
								Symbol symbol = indicesViewList.buildSymbol( 
										decorativeName, 
										Util.toThreeDigitString(indicesCount + indicesGroupCount), 
										visible, 
										false);
								symbol.separatorGroup = separatorGroup;
								indicesCount++;
							}
							if( bMainCurrencies && !skipCurrenciesGroup ){
								Symbol symbol = currenciesViewList.buildSymbol( 
										decorativeName, 
										Util.toThreeDigitString(mainCurrenciesCount + mainCurrenciesGroupCount), 
										visible, 
										false);
								symbol.separatorGroup = separatorGroup;
								// create crypto currency
								String cryptoName = attributes.getValue("cryptoName");
								String cryptoTicker = attributes.getValue("ticker");
								String cryptoIcon = attributes.getValue("cryptoIcon");
								if(cryptoName != null && cryptoIcon != null && cryptoTicker != null) {		
									symbol.isCrypto = true;
									symbol.cryptoName = cryptoName;
									symbol.cryptoTicker = cryptoTicker;
									symbol.cryptoIcon = cryptoIcon;
									mountainViewFooter = true;
								}
								mainCurrenciesCount++;
							}
							// Each LiborOverview entry goes into both the normal interest rate
							// list and the overview, with the same position string.
							if( bLiborOverview ){
								interestRatesViewList.buildSymbol( 
										decorativeName, 
										Util.toThreeDigitString(interestRatesCount), 
										visible, 
										false).separatorGroup = separatorGroup;	
								
								interestRatesViewList.buildSymbolForLiborOverview(
										decorativeName, 
										Util.toThreeDigitString(interestRatesCount), 
										visible, 
										false); 
								interestRatesCount++;
							}	
							if( bBonds ){
								Symbol symbol = bondsViewList.buildSymbol( 
										decorativeName, 
										Util.toThreeDigitString(bondsCount + bondsGroupsCount), 
										visible, 
										false);
								symbol.separatorGroup = separatorGroup;
								bondsCount++;
							}
							
							if( bInflationRates ){
								// Inflation rate entries are always built visible, whatever their
								// shown attribute says.
								Symbol symbol = inflationRatesList.buildSymbol( 
										decorativeName, 
										Util.toThreeDigitString(inflationRatesCount + inflationRatesGroupsCount), 
										true, 
										false);
								symbol.separatorGroup = separatorGroup;
								inflationRatesCount++;
							}

							if( bCrypto ){
								Symbol symbol =cryptoViewList.buildSymbol(
										decorativeName,
										Util.toThreeDigitString(cryptoCount + cryptoGroupsCount),
										visible,
										false);
								symbol.separatorGroup = separatorGroup;

								// create crypto currency
								String cryptoName = attributes.getValue("cryptoName");
								String cryptoTicker = attributes.getValue("ticker");
								String cryptoIcon = attributes.getValue("cryptoIcon");
								if(cryptoName != null && cryptoIcon != null && cryptoTicker != null) {
									symbol.isCrypto = true;
									symbol.cryptoName = cryptoName;
									symbol.cryptoTicker = cryptoTicker;
									symbol.cryptoIcon = cryptoIcon;
									mountainViewFooter = true;
								}

								// use ttsId based icon
								String forcedIcon = attributes.getValue("Icon");
								if(forcedIcon != null) {
									symbol.forcedCryptoIcon = forcedIcon;
								}

								cryptoCount++;
							}

							// Hot stock market entries are numbered by their own counter alone and
							// keep their marketId attribute.
							if( bHotStocks ){
								String marketID = attributes.getValue("marketId");
								Symbol symbol = hotStocksMarketsList.buildSymbol( 
										decorativeName, 
										Util.toThreeDigitString(hotStocksCount++), 
										visible, 
										false);	
								symbol.marketID = marketID;
							}	
						}					
				}	
				
				if( localName.equalsIgnoreCase("etf")){
					if( bEtfs ){
						String groupName = attributes.getValue("name");
						String groupID = attributes.getValue("symbolGroupID");
						// A group's index is the vector size before it is added, so the third etf
						// element gets "2".
						SymbolsGroup symbolGroup = new SymbolsGroup( groupID, groupName, "ETF", String.valueOf(etfSymbolsGroupVector.size() ) );  
						etfSymbolsGroupVector.addElement( symbolGroup );	
					}
				}
				
				if( localName.equalsIgnoreCase("RemapedSymbolGroup"))
				{
					String fromId = attributes.getValue("fromId");
					String toId = attributes.getValue("toId");
					// A later element with the same fromId overwrites the earlier mapping.
					remapedSymbolsGroup.put( fromId,  toId);
				}
				
				if( localName.equalsIgnoreCase("MetalsStockExchange"))
				{
					String Id = attributes.getValue("Id");					
					metalsStockExchanges.put(Id,  ""); //keys
				}
				
				if(localName.equalsIgnoreCase("DemoWatchList")) {
					prefillWL = true;
				}

				if(localName.equalsIgnoreCase("baha_indices")) {
					bahaIndices = true;
				}
				// The tag comparison ignores case, so an item element also passes the check above
				// and can enter an open list section too. Inside a DemoWatchList it feeds the
				// prefill list and is not read as an index pair.
				if(localName.equalsIgnoreCase("item")) {
					if(prefillWL) {
						String ttsId = attributes.getValue("decorativeName");
						prefilledWLSymbols.add(ttsId);


					} else if(bahaIndices) {
						String bahaID = attributes.getValue("id_1");
						String tradetickID = attributes.getValue("id_2");

						// Storing both directions lets getBahaIndicesPair find the pair from
						// either id.
						bahaIndicesIDHash.put(bahaID, tradetickID);
						bahaIndicesIDHash.put(tradetickID, bahaID);
					}
				}
				// Only show="1" enables the promotion. The three image attributes fill the fixed
				// slots 0 to 2, and the same values are kept in handler fields for endDocument.
				if(localName.equalsIgnoreCase("partner_promo")){
					tradeRepublicPartnerPromo = true;
					showPromotion = attributes.getValue("show").equals("1")?true:false;

					promotionImageUrl[0] = attributes.getValue("image1");
					promotionImageUrl[1] = attributes.getValue("image15");
					promotionImageUrl[2] = attributes.getValue("image2");
					promoConfig.getPromoPartners().getTraderRepublicPromo().setShow(showPromotion);
					promoConfig.getPromoPartners().getTraderRepublicPromo().setImageSmall(promotionImageUrl[0]);
					promoConfig.getPromoPartners().getTraderRepublicPromo().setImageMedium(promotionImageUrl[1]);
					promoConfig.getPromoPartners().getTraderRepublicPromo().setImageLarge(promotionImageUrl[2]);
				}
				// action elements count only between the partner_promo start and end tags. Each
				// adds a country-to-URL entry.
				if(tradeRepublicPartnerPromo && localName.equalsIgnoreCase("action")){
					String countryId = attributes.getValue("countryID");
					String actionUrl = attributes.getValue("url");
					promotionActionUrl.put(countryId, actionUrl);
					promoConfig.getPromoPartners().getTraderRepublicPromo().addAction(new Action(countryId, actionUrl));
				}

				if(localName.equalsIgnoreCase("raiffeisen_promo")){
					raiffeisenPartnerPromo = true;
					boolean showRaiffeisen = attributes.getValue("show").equals("1")?true:false;
					promoConfig.getPromoPartners().getRaiffeisenPromoPartner().setShow(showRaiffeisen);
				}
				if(raiffeisenPartnerPromo && localName.equalsIgnoreCase("participants")){
					participantsPartnerPromo = true;
				}
				// Participants count only inside participants within raiffeisen_promo, and each is
				// registered under its name attribute.
				if(raiffeisenPartnerPromo  &&  participantsPartnerPromo  && localName.equalsIgnoreCase("participant")){
					participantPartnerPromo = true;
					String name = attributes.getValue("name");
					String logoUrl = attributes.getValue("logoUrl");
					String tradeUrl = attributes.getValue("tradeUrl");
					HashMap participant = new HashMap<>();
					participant.put("name", name);
					participant.put("logoUrl", logoUrl);
					participant.put("tradeUrl", tradeUrl);
					Participant newParticipant = new Participant(name, logoUrl, tradeUrl);
					promoConfig.getPromoPartners().getRaiffeisenPromoPartner().addParticipant(name, newParticipant);
				}

				if(localName.equalsIgnoreCase("german_news")){
					// Only "1" enables German news. The value is written and committed to
					// preferences immediately, while parsing is still going on.
					TTConfig.germanNewsEnabled = attributes.getValue("enabled").equals("1")?true:false;
					TTPreferenceManager.getPreferences().putBoolean("germanNewsEnabled", germanNewsEnabled);
					TTPreferenceManager.getPreferences().commit(true);
				}

			}
			
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException 
			{
				// End tags clear the matching section flags, comparing names while ignoring case,
				// the same as the start tags.
				if( localName.equalsIgnoreCase("marketoverview"))
					bMarketoverview = false;
				if( localName.equalsIgnoreCase("commodities"))
					bCommodities = false;
				if( localName.equalsIgnoreCase("indices"))
					bIndices = false;
				if( localName.equalsIgnoreCase("MainCurrencies2"))
					bMainCurrencies = false;
				if( localName.equalsIgnoreCase("InterestRates"))
					bInterestRates = false;
				if( localName.equalsIgnoreCase("Bonds"))
					bBonds = false;
				if( localName.equalsIgnoreCase("InflationRates"))
					bInflationRates = false;
				if( localName.equalsIgnoreCase("CryptoCurrencies2"))
					bCrypto = false;
				if( localName.equalsIgnoreCase("libors"))
					bLibors = false;
				if( localName.equalsIgnoreCase("LiborOverview"))
					bLiborOverview = false;
				if( localName.equalsIgnoreCase("etfs"))
					bEtfs = false;
				if( localName.equalsIgnoreCase("HotStocks"))
					bHotStocks = false;
				if(localName.equalsIgnoreCase("DemoWatchList")) {
					prefillWL = false;
				}

				if(localName.equalsIgnoreCase("baha_indices"))
					bahaIndices = false;

				// At the end of a currencies group that held at least one crypto-tagged entry, a
				// footer entry is appended. Its position string uses mainCurrenciesCount alone,
				// without the group count. The skip flag is cleared here so the next group starts
				// unskipped.
				if( localName.equalsIgnoreCase("group")  &&  bMainCurrencies ){
					if( mountainViewFooter ) {
						currenciesViewList.buildSymbol(true, Util.toThreeDigitString( mainCurrenciesCount), context );
						mountainViewFooter = false;
					}
					skipCurrenciesGroup = false;
				}

				if( localName.equalsIgnoreCase("group")  &&  bCrypto ){
					if( mountainViewFooter ){
						cryptoViewList.buildSymbol(true, Util.toThreeDigitString(cryptoCount), context);
						mountainViewFooter = false;
					}
				}
				if(localName.equalsIgnoreCase("partner_promo")){
					tradeRepublicPartnerPromo = false;
				}
				// Any end tag inside a participants block clears participantPartnerPromo, not only
				// a participant end tag.
				if(raiffeisenPartnerPromo  && participantsPartnerPromo ) {
					participantPartnerPromo = false;
				}
				if(raiffeisenPartnerPromo && localName.equalsIgnoreCase("participants")){
					participantsPartnerPromo = false;
				}
				if(localName.equalsIgnoreCase("raiffeisen_promo")){
					raiffeisenPartnerPromo = false;
				}
			}
			
			@Override
			public void endDocument() throws SAXException {
				super.endDocument();
				promoConfig.setPromotionData(showPromotion, promotionActionUrl, promotionImageUrl);
			}
			
			@Override
			public void characters( char[] ch, int start, int length ) throws SAXException 
			{
			}		
			
			// These fields are declared after the methods, but they are still handler instance
			// fields, set when the handler is created.
			boolean tradeRepublicPartnerPromo = false;
			boolean showPromotion = false;
			String[] promotionImageUrl = new String[3];
			Hashtable<String, String> promotionActionUrl = new Hashtable<String, String>();
			boolean raiffeisenPartnerPromo = false;
			boolean participantsPartnerPromo = false;
			boolean participantPartnerPromo = false;
		};
		
		// If the parse throws, the next line is skipped and GlobalSettings keeps its previous icon
		// table.
		saxParser.parse(is, h);
		GlobalSettings.iconsTable = iconsTable;
	}

	/**
	 * Returns the input unchanged for a null symbol, for a symbol whose group quality is
	 * "RealTime", or when no remapping exists. Otherwise it returns the mapped id, and an
	 * unexpected lookup error is reported with the input returned.
	 */
	public static String getRemapedSymbolGroupId(String symbolGroupId, Symbol symbol)
	{
		if (symbol == null) return symbolGroupId;

		if (symbol.symbolGroupQuality != null && symbol.symbolGroupQuality.equals("RealTime"))
			return symbolGroupId;

		try {
			if (remapedSymbolsGroup.containsKey(symbolGroupId))
			{
				return remapedSymbolsGroup.get(symbolGroupId);
			}
		} catch (Exception e) {
			TTHandledException.action(" TTConfig.getRemapedSymbolGroupId " +symbolGroupId, e);
		}
		return symbolGroupId;
	}

	/**
	 * Resolves the paired id in stages. First the pairing table is looked up by tts. If that
	 * misses and decorativeName is empty, the name is taken from the symbol with that tts in the
	 * market overview or indices list. The pairing table is then looked up by that name. A result
	 * that does not start with "tts" is resolved through the two lists to a symbol id that does.
	 * Returns "" when nothing matches.
	 */
	public String getBahaIndicesPair(String tts, String decorativeName) {
		String pairId = "";

		if(bahaIndicesIDHash.containsKey(tts)) pairId = bahaIndicesIDHash.get(tts);
		else {

			if (decorativeName.isEmpty()) {
				Symbol symbol = getInstance().marketOverviewList.getSymbolByTTS(tts);
				if (symbol == null) {
					symbol = getInstance().indicesViewList.getSymbolByTTS(tts);
				}

				if (symbol != null) {
					decorativeName = symbol.decorativeName;
				}
			}

			if( bahaIndicesIDHash.containsKey(decorativeName)) pairId = bahaIndicesIDHash.get(decorativeName);

			// When nothing has matched, pairId is "", which does not start with "tts", so the
			// lists are also searched for an empty identification.
			if(!pairId.startsWith("tts")) {
				Symbol pair=getInstance().marketOverviewList.getSymbolByIdentification(pairId);

				Symbol indexPair = getInstance().indicesViewList.getSymbolByIdentification(pairId);

				// When both lists hold a match, the indices match is checked last and wins.
				if(pair!=null && pair.id.startsWith("tts")) {
					pairId = pair.id;
				}
				if(indexPair!=null && indexPair.id.startsWith("tts")){
                     pairId = indexPair.id;
				}
			}
		}

		// Only a non-empty "tts" result for a non-empty tts is cached, in both directions, so the
		// next call with either id hits the table directly.
		if(!pairId.isEmpty() && !tts.isEmpty() && pairId.startsWith("tts")) {
			bahaIndicesIDHash.put(pairId, tts);
			bahaIndicesIDHash.put(tts, pairId);
		}
		return  pairId;
	}

    /**
     * Searches the lists in this fixed order and returns the first match. Lists not yet created
     * are skipped, and inflation rates and hot stocks are not searched. Returns null when no list
     * holds the id.
     */
    public Symbol findSymbol(String symbolId) {
        Symbol retval = null;

        if(marketOverviewList != null) {
            retval = marketOverviewList.getSymbolByIdentification(symbolId);
            if(retval != null) { return retval;}
        }
        if(commoditiesViewList != null) {
            retval = commoditiesViewList.getSymbolByIdentification(symbolId);
            if(retval != null) { return retval;}
        }
        if(indicesViewList != null) {
            retval = indicesViewList.getSymbolByIdentification(symbolId);
            if(retval != null){ return retval;}
        }
        if(currenciesViewList != null) {
            retval = currenciesViewList.getSymbolByIdentification(symbolId);
            if( retval != null) {return retval;}
        }
        if(interestRatesViewList !=null ) {
            retval = interestRatesViewList.getSymbolByIdentification(symbolId);
            if(retval != null) { return retval;}
        }
        if(bondsViewList != null) {
            retval = bondsViewList.getSymbolByIdentification(symbolId);
            if(retval != null) { return retval;}
        }
        if(cryptoViewList != null) {
            retval = cryptoViewList.getSymbolByIdentification(symbolId);
            if(retval != null) {return retval;}
        }
        if(etfsViewList != null) {
            retval = etfsViewList.getSymbolByIdentification(symbolId);
            if(retval != null) { return retval;}
        }

        return  retval;
    }

    /**
     * Builds a new array on every call, so a caller can change it without affecting later calls.
     * Each entry is a display label and an id separated by a comma.
     */
    public static String[] buildDefaultChartComparisonsArray() {

	    String result[] ={
                    "Dow Jones, tts-394917",
                    "S&P 500, tts-898974",
                    "NASDAQ, tts-751307",
                    "Gold, tts-78738373",
                    "Silver, tts-78738433",
                    "EUR/USD, tts-949843",
                    "GBP/USD, tts-949850",
                    "CHF/EUR, tts-998306",
                    "baha us 30, tts-224420090",
                    "baha euro 50, tts-225146254",
                    "baha germany 40,  tts-223970834",
                    "BTC, tts-75667213",
                    "Ethereum, tts-119608161"
            };

	    return  result;
    }


	/**
	 * Callback object handed to the background fetch in callGetConfigurationFromServer. It keeps
	 * the Context it was built with.
	 */
	class ConfigurationRequester implements IConfigurationRequester
	{
		Context context;

		ConfigurationRequester(Context context )
		{
			this.context = context;
		}

		@Override
		public void configurationFetched() 
		{
			boolean enableTTActivity = false;
			
			if( SollaRoStartActivity.BUILD_TYPE == SollaRoStartActivity.BuildType.DEV )
				enableTTActivity = true;
		}
	}

}
