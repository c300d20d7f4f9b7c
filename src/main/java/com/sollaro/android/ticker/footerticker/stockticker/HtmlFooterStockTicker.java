/*
 * Builds and caches an HTML page that runs the jQuery webTicker plugin over 35 list items, each
 * holding a placeholder token. The page is built on the first call and stored in a static field,
 * and later calls return that cached string. An embedded script function setValue(elementName,
 * elementValue) lets the host page replace one element's innerHTML by id.
 */
package com.sollaro.android.ticker.footerticker.stockticker;

public class HtmlFooterStockTicker {
/**
 * Cache of the built page; the empty string means it has not been built yet.
 */
private static String stockTickerHtmlCode="";
	
	public static String getStockTickerHtmlCode(String baseURL){
		// baseURL only matters on the first call; once the cache is filled, a different baseURL
		// has no effect.
		if (stockTickerHtmlCode.equals("")){
			buildStockTickerHtmlCode(baseURL);
		}
		return stockTickerHtmlCode;
	}
	
	private static void buildStockTickerHtmlCode(String baseURL){
		StringBuffer htmlCode = new StringBuffer();
		htmlCode.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		htmlCode.append(
				"<head>"+
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">"+
				"<title>jQuery webTicker 2.1.1 - Sample Author</title>"+
				"<meta name=\"description\" content=\" \">"+
				"<meta name=\"keywords\" content=\" \">"
				);
		htmlCode.append("<script type=\"text/javascript\" src=\"" + baseURL);
		htmlCode.append("js/jquery.min.js\"></script>");
		htmlCode.append("<script type=\"text/javascript\" src=\"" + baseURL);
		htmlCode.append("js/jquery.webticker.js\"></script>");
		htmlCode.append("<link rel=\"stylesheet\" href=\"" + baseURL);
		htmlCode.append("css/webticker.css\" type=\"text/css\" media=\"screen\"> ");
		// On document ready this starts the ticker on the #webticker list. setValue finds an
		// element by id and sets its innerHTML, and does nothing if no element has that id.
		htmlCode.append(
				"<script type=\"text/javascript\">" +
				"$(function(){" +
					"\t$(\"#webticker\").webTicker();"+
				"});" +
				"function setValue(elementName, elementValue){" +
					"const el = document.getElementById(elementName);" +
					"if(el){" +
						"el.innerHTML=elementValue;" +
					"}" +
				"}" +
				"</script>"
				);
		// The item ids run from item1 to item35 while the tokens are zero-based, so item1 holds
		// __TICKER_STRING_00__ and item35 holds __TICKER_STRING_34__.
		htmlCode.append(
				"</head>"+
				"<body>"+
					"<ul id=\"webticker\" >" +
						"\t<li id='item1'>__TICKER_STRING_00__ </li>" +
						"<li id='item2'>__TICKER_STRING_01__ </li>" +
						"<li id='item3'>__TICKER_STRING_02__ </li>" +
						"<li id='item4'>__TICKER_STRING_03__ </li>" +
						"<li id='item5'>__TICKER_STRING_04__ </li>" +
						"<li id='item6'>__TICKER_STRING_05__ </li>" +
						"<li id='item7'>__TICKER_STRING_06__ </li>" +
						"<li id='item8'>__TICKER_STRING_07__ </li>" +
						"<li id='item9'>__TICKER_STRING_08__ </li>" +
						"<li id='item10'>__TICKER_STRING_09__ </li>" +
						"<li id='item11'>__TICKER_STRING_10__ </li>" +
						"<li id='item12'>__TICKER_STRING_11__ </li>" +
						"<li id='item13'>__TICKER_STRING_12__ </li>" +
						"<li id='item14'>__TICKER_STRING_13__ </li>" +
						"<li id='item15'>__TICKER_STRING_14__ </li>" +
						"<li id='item16'>__TICKER_STRING_15__ </li>" +
						"<li id='item17'>__TICKER_STRING_16__ </li>" +
						"<li id='item18'>__TICKER_STRING_17__ </li>" +
						"<li id='item19'>__TICKER_STRING_18__ </li>" +
						"<li id='item20'>__TICKER_STRING_19__ </li>" +
						"<li id='item21'>__TICKER_STRING_20__ </li>" +
						"<li id='item22'>__TICKER_STRING_21__ </li>" +
						"<li id='item23'>__TICKER_STRING_22__ </li>" +
						"<li id='item24'>__TICKER_STRING_23__ </li>" +
						"<li id='item25'>__TICKER_STRING_24__ </li>" +
						"<li id='item26'>__TICKER_STRING_25__ </li>" +
						"<li id='item27'>__TICKER_STRING_26__ </li>" +
						"<li id='item28'>__TICKER_STRING_27__ </li>" +
						"<li id='item29'>__TICKER_STRING_28__ </li>" +
						"<li id='item30'>__TICKER_STRING_29__ </li>" +
						"<li id='item31'>__TICKER_STRING_30__ </li>" +
						"<li id='item32'>__TICKER_STRING_31__ </li>" +
						"<li id='item33'>__TICKER_STRING_32__ </li>" +
						"<li id='item34'>__TICKER_STRING_33__ </li>" +
						"<li id='item35'>__TICKER_STRING_34__ </li>" +
					"</ul>"+
				"</body>"+
				"</html>"
				);
		
		// The cache is assigned only once the whole page has been built.
		stockTickerHtmlCode=htmlCode.toString();
	}
}
