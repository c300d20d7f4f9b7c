/*
 * Builds the request URL from two string resources, fetches it through HttpsDataServer with a
 * no-cache setting, and parses the returned stream into positions. When the response has no
 * content, an empty list is returned.
 */
package com.sollaro.android.portfolio.transactions

import android.content.Context

import com.sollaro.android.R
import com.sollaro.android.datafetching.HttpsDataServer
import com.sollaro.android.model.PortfolioPosition

class PortfolioTransactionsFetcher
{
    fun fetchPortfolioTransactionsHistory(context: Context, portfolioId: String):
            List<PortfolioPosition> {

        val leadingServerUrl = context.getString(R.string.tt_leading_server_url)
        val portfolioTransactionsHistoryUrl = context.getString(R.string.tt_portfolio_transactions_history)
        // Every "__PORTFOLIO_ID__" in the path is replaced by portfolioId, and the result is
        // appended to the server base URL.
        var url = leadingServerUrl + portfolioTransactionsHistoryUrl.replace("__PORTFOLIO_ID__", portfolioId)

        val response = HttpsDataServer(context).connectAndGetInputStream(
            url,
            "no-cache",
            "Portfolio transactions"
        )

        return if (response.content != null)
            PortfolioTransactionsParser().parse(response.content!!)
        else
            listOf();
    }
}
