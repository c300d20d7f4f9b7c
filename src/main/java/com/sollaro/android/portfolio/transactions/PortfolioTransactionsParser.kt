/*
 * Turns an XML response into a list of PortfolioPosition objects, one for each PortfolioAction
 * element. parse owns the stream, sets up a pull parser and hands it to parseResponse.
 * parseResponse walks every event and maps each matching element's attributes onto a new position.
 * Missing attributes get fixed defaults, and the decimals attribute sets the precision passed to
 * the quote and value numbers.
 */
package com.sollaro.android.portfolio.transactions

import android.util.Xml
import com.sollaro.android.model.PortfolioPosition
import com.sollaro.android.model.TTWSDateTime
import com.sollaro.android.model.TTWSNumber
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class PortfolioTransactionsParser {
    /**
     * The use block closes the stream after parsing, also when parsing throws, so callers cannot
     * reuse it afterwards.
     */
    fun parse(inputStream: InputStream): List<PortfolioPosition> = inputStream.use {
        val parser = Xml.newPullParser().apply {
            // Namespace processing is off, so tag and attribute names are matched exactly as
            // written.
            setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            setInput(inputStream, null)
        }
        parseResponse(parser)
    }

    /**
     * Scans the whole document in one pass and skips elements other than PortfolioAction; an input
     * without any yields an empty list.
     */
    private fun parseResponse(parser: XmlPullParser): List<PortfolioPosition> {
        val positionsList = mutableListOf<PortfolioPosition>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            val tag = parser.name
            when (tag) {
                TAG_PORTFOLIO_ACTION -> {
                    PortfolioPosition().apply {
                        positionid = parser.getAttributeValue(null, KEY_ACTION_ID) ?: ""
                        name = parser.getAttributeValue(null, KEY_ACTION_NAME) ?: "-"
                        actionType = parser.getAttributeValue(null, KEY_ACTION_TYPE) ?: ""
                        dateTrade = TTWSDateTime(parser.getAttributeValue(null,KEY_ACTION_DATE) ?: "")
                        shares = TTWSNumber(parser.getAttributeValue(null, KEY_ACTION_SHARES) ?: "0")
                        // A missing decimals attribute falls back to DECIMALS_DEFAULT, and
                        // toIntOrNull turns a non-integer into 2 as well: decimals="4" gives 4,
                        // decimals="x" gives 2.
                        val decimals = parser.getAttributeValue(null, KEY_ACTION_DECIMALS) ?: DECIMALS_DEFAULT
                        val decimalsCount = decimals.toIntOrNull() ?: DECIMALS_DEFAULT.toInt()
                        setDecimalsValue(decimalsCount)
                        // Only buyQuote and value receive decimalsCount; shares, currencyQuote and
                        // fee are built from the string alone.
                        buyQuote = TTWSNumber(parser.getAttributeValue(null, KEY_ACTION_QUOTE) ?: "0", decimalsCount)
                        currencyQuote = TTWSNumber(parser.getAttributeValue(null, KEY_ACTION_QUOTE_CURRENCY) ?: "0")
                        currency = parser.getAttributeValue(null, KEY_ACTION_CURRENCY) ?: ""
                        value = TTWSNumber(parser.getAttributeValue(null, KEY_ACTION_VALUE) ?: "0", decimalsCount)
                        fee = TTWSNumber(parser.getAttributeValue(null, KEY_ACTION_FEE) ?: "0")
                        symbolName = parser.getAttributeValue(null, KEY_ACTION_SYMBOL_NAME) ?: ""
                        // Only the value 1 marks the symbol visible, and a missing attribute reads
                        // as 0; a non-integer value makes toInt throw, which ends the whole parse.
                        symbolIsVisible =  (parser.getAttributeValue(null, KEY_ACTION_SYMBOL_IS_VISIBLE) ?: "0").toInt() == 1
                    }.also(positionsList::add)
                }
            }
        }
        return positionsList
    }

    /**
     * ```
     * <PortfolioAction id="" name="" symbolName="" symbolIsVisible="" quote="" currencyQuote="" currency="" value="" date="" shares="" fee="" transactionTypeName="" decimals=""/>
     * ```
     */
    private companion object {
        const val DECIMALS_DEFAULT = "2"
        const val TAG_PORTFOLIO_ACTION = "PortfolioAction"
        const val KEY_ACTION_ID = "id"
        const val KEY_ACTION_NAME = "name"
        const val KEY_ACTION_SYMBOL_NAME = "symbolName"
        const val KEY_ACTION_SYMBOL_IS_VISIBLE = "symbolIsVisible"
        const val KEY_ACTION_QUOTE = "quote"
        const val KEY_ACTION_QUOTE_CURRENCY = "currencyQuote"
        const val KEY_ACTION_CURRENCY = "currency"
        const val KEY_ACTION_VALUE = "value"
        const val KEY_ACTION_DATE = "date"
        const val KEY_ACTION_SHARES = "shares"
        const val KEY_ACTION_FEE = "fee"
        const val KEY_ACTION_TYPE = "transactionTypeName"
        const val KEY_ACTION_DECIMALS = "decimals"
    }
}
