/*
 * Shows a portfolio's transactions as RecyclerView rows. onCreateViewHolder inflates the row
 * layout, and ViewHolder looks up its text views once per row. onBindViewHolder then fills them
 * from the list entry at the bound position. Deposit, redemption, cost and yield rows show dashes
 * in the share fields and have no click listener. Other rows show shares, currency and buying
 * rate, and on a tap pass the position to the callback if the item's symbol is visible.
 */
package com.sollaro.android.portfolio.transactions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollaro.android.R
import com.sollaro.android.model.PortfolioPosition

/**
 * onItemClicked receives the row's index into dataSet, not the item itself. The list is only read
 * by index, and getItemCount follows its size.
 */
class PortfolioTransactionsAdapter(private val dataSet: List<PortfolioPosition>, private val onItemClicked: (Int) -> Unit) :
    RecyclerView.Adapter<PortfolioTransactionsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtName: TextView = view.findViewById(R.id.txtName)
        val txtDate: TextView = view.findViewById(R.id.txtDate)
        val txtAction: TextView = view.findViewById(R.id.txtAction)
        val txtShares: TextView = view.findViewById(R.id.txtShares)
        val txtCurrency: TextView = view.findViewById(R.id.txtCurrency)
        val txtBuyingRate: TextView = view.findViewById(R.id.txtBuyingRate)
        val txtCurrencyQuote: TextView = view.findViewById(R.id.txtCurrencyQuote)
        val txtFees: TextView = view.findViewById(R.id.txtFees)
        val txtValue: TextView = view.findViewById(R.id.txtTransactionValue)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.portfolio_transactions_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = dataSet.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataItem = dataSet[position]
        val decimals = dataItem.decimalsValue
        holder.txtName.text = dataItem.name
        holder.txtDate.text = dataItem.dateTrade.asShortDateString()
        // Only the first character of the action type is shown, so "DEPOSIT" displays as "D".
        holder.txtAction.text = dataItem.actionType[0].toString()

        // The currency quote and fee always use two decimals, while the value and buying rate use
        // the item's own decimalsValue.
        holder.txtCurrencyQuote.text = dataSet[position].currencyQuote.asFormatedString(2)
        holder.txtFees.text = dataSet[position].fee.asFormatedString(2)
        holder.txtValue.text = dataSet[position].value.asFormatedString(decimals)

        // The comparisons ignore case, so "deposit" and "Deposit" also take the dash branch.
        if (dataItem.actionType.equals("DEPOSIT", true) ||
            dataItem.actionType.equals("REDEMPTION", true) ||
            dataItem.actionType.equals("COST", true) ||
            dataItem.actionType.equals("YIELD", true)
        ) {
            holder.txtShares.text = "-"
            holder.txtCurrency.text = "-"
            holder.txtBuyingRate.text = "-"
            // Recycled rows may still carry a listener from a previous binding
            holder.itemView.setOnClickListener(null)
        }
        else
        {
            holder.txtShares.text = dataSet[position].shares.asFormatedStringNoDecimals()
            holder.txtCurrency.text = dataSet[position].currency
            holder.txtBuyingRate.text = dataSet[position].buyQuote.asFormatedString(decimals)

            // The lambda captures this binding's position and item, and symbolIsVisible is checked
            // when the row is tapped rather than when it is bound.
            holder.itemView.setOnClickListener {
                if (dataItem.symbolIsVisible) {
                    onItemClicked(position)
                }
            }
        }
    }
}
