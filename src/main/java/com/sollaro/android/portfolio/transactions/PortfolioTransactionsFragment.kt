/*
 * Shows a portfolio's transaction history in a full-screen dialog-styled fragment with a list that
 * can be sorted by name or date. newInstance stores the portfolio id and currency in the
 * arguments, and onCreate reads them back. onCreateView wires the list, header labels and sort
 * buttons, then calls fetchData. fetchData loads the transactions on an IO coroutine, appends them
 * to the list the adapter was built with, restores the saved sort preference and sorts. Sort
 * buttons advance sortingPreference, re-sort in place, swap the arrow icons and persist the
 * choice, while tapping a row forwards its symbol to the hosting activity.
 */
package com.sollaro.android.portfolio.transactions

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollaro.android.R
import com.sollaro.android.SollaRoStartActivity
import com.sollaro.android.customcomponents.TTFragment
import com.sollaro.android.market.IMarketFragmentHolder
import com.sollaro.android.model.PortfolioPosition
import com.sollaro.android.model.Symbol
import com.sollaro.android.model.SymbolsList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PortfolioTransactionsFragment : TTFragment() {

    companion object {

        /**
         * The "portfolioId" and "portfolioCurrency" keys must match the ones onCreate reads, or
         * the fragment starts with a null id and loads nothing.
         */
        @JvmStatic
        fun newInstance(portfolioId: String, portfolioCurrency: String): PortfolioTransactionsFragment {
            val fragment = PortfolioTransactionsFragment()
            val args = Bundle()
            args.putString("portfolioId", portfolioId)
            args.putString("portfolioCurrency", portfolioCurrency)
            fragment.arguments = args
            return fragment
        }
    }


    private lateinit var rvPortfolioTransactions: RecyclerView
    /**
     * The list is handed to the adapter below and is only changed in place, by addAll and the
     * sorts, each followed by notifyDataSetChanged so the rows redraw.
     */
    private val portfolioTransactions = mutableListOf<PortfolioPosition>()
    private var portfolioId: String?=null
    private var portfolioCurrency: String? = ""
    private lateinit var btnSortName:LinearLayout
    private lateinit var btnSortDate:LinearLayout
    private lateinit var imgSortName:ImageView
    private lateinit var imgSortDate:ImageView
    private lateinit var txtTransactionValue: TextView
    private lateinit var txtCurrencyQuote: TextView


    /**
     * Created as a property initializer, so the adapter exists before onCreateView attaches it;
     * the lambda routes a tapped row's position to itemClicked.
     */
    var adapter = PortfolioTransactionsAdapter(portfolioTransactions) { position ->
        itemClicked(position)
    }
    /**
     * DATE_ASC applies only until fetchData replaces it with the value from getSortingPreferences.
     */
    internal var sortingPreference: SortingPreferences = SortingPreferences.DATE_ASC

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the fragment dismisses itself and portfolioId stays null, so fetchData
        // returns without loading.
        if (arguments != null) {
            portfolioId = requireArguments().getString("portfolioId")
            portfolioCurrency =  requireArguments().getString("portfolioCurrency")
        }else{
            dismiss()
        }
        setStyle(
                DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.portfolio_transactions_fragment, container, false)

        rvPortfolioTransactions = view.findViewById(R.id.rvPortfolioTransactions)
        val layoutManager = LinearLayoutManager(context)
        val dividerItemDecoration = DividerItemDecoration(
                context,
                layoutManager.orientation)
        rvPortfolioTransactions.addItemDecoration(dividerItemDecoration)
        rvPortfolioTransactions.layoutManager = layoutManager
        rvPortfolioTransactions.adapter = adapter


        btnSortName = view.findViewById(R.id.nameContainer)
        btnSortDate = view.findViewById(R.id.dateContainer)
        imgSortName = view.findViewById(R.id.imgSortName)
        imgSortDate = view.findViewById(R.id.imgSortDate)
        txtTransactionValue = view.findViewById(R.id.txtTransactionValue)
        // Appends the currency to the layout's label text, so "Value" with "EUR" reads
        // "Value(EUR)".
        txtTransactionValue.text = txtTransactionValue.text.toString() + "("+portfolioCurrency + ")"
        txtCurrencyQuote = view.findViewById(R.id.txtCurrencyQuote)
        txtCurrencyQuote.text = getString(R.string.curr) + " " + getString(R.string.quote)

        btnSortName.setOnClickListener {sortByName()}
        btnSortDate.setOnClickListener {sortByDate()}


        // Only when the device is not a 10-inch tablet; keyCode 4 is KEYCODE_BACK, and any other
        // key returns false and keeps its default handling.
        if (!SollaRoStartActivity.is10inchTablet) {
            // the back key is consumed by the dialog
            dialog?.setOnKeyListener { v, keyCode, event ->
                return@setOnKeyListener keyCode == 4
            }
        }
        fetchData()
        return view
    }

    /**
     * The name button cycles through NAME_ASC, NAME_DESC, then DATE_ASC; from either date order it
     * jumps to NAME_ASC, so three taps starting at DATE_DESC give NAME_ASC, NAME_DESC, DATE_ASC.
     */
    private fun sortByName() {
        when (sortingPreference) {
            SortingPreferences.DATE_ASC -> sortingPreference = SortingPreferences.NAME_ASC
            SortingPreferences.DATE_DESC -> sortingPreference = SortingPreferences.NAME_ASC
            SortingPreferences.NAME_ASC -> sortingPreference = SortingPreferences.NAME_DESC
            SortingPreferences.NAME_DESC -> sortingPreference = SortingPreferences.DATE_ASC
        }
        sortList()
        saveSortingPreferences(sortingPreference)
    }

    /**
     * The date button toggles between DATE_ASC and DATE_DESC, and from either name order it resets
     * to DATE_ASC.
     */
    private fun sortByDate() {
        when (sortingPreference) {
            SortingPreferences.NAME_ASC -> sortingPreference = SortingPreferences.DATE_ASC
            SortingPreferences.NAME_DESC -> sortingPreference = SortingPreferences.DATE_ASC
            SortingPreferences.DATE_ASC -> sortingPreference = SortingPreferences.DATE_DESC
            SortingPreferences.DATE_DESC -> sortingPreference = SortingPreferences.DATE_ASC
        }
        sortList()
        saveSortingPreferences(sortingPreference)
    }

    /**
     * The active column shows an up or down arrow for its direction, and the other column shows
     * the neutral no-sort icon.
     */
    private fun setUpSortingIndicators() {
        when(sortingPreference){
            SortingPreferences.DATE_ASC ->{
                imgSortDate.setImageResource(R.drawable.tt_sort_arrow_up)
                imgSortName.setImageResource(R.drawable.tt_no_sort)
            }
            SortingPreferences.DATE_DESC -> {
                imgSortDate.setImageResource(R.drawable.tt_sort_arrow_down)
                imgSortName.setImageResource(R.drawable.tt_no_sort)
            }
            SortingPreferences.NAME_ASC -> {
                imgSortName.setImageResource(R.drawable.tt_sort_arrow_up)
                imgSortDate.setImageResource(R.drawable.tt_no_sort)
            }
            SortingPreferences.NAME_DESC -> {
                imgSortName.setImageResource(R.drawable.tt_sort_arrow_down)
                imgSortDate.setImageResource(R.drawable.tt_no_sort)
            }
        }
    }

    /**
     * Sorts the shared list in place by parsed trade date or by name. Lists of 0 or 1 items skip
     * the sort, but the icons and the adapter refresh still run.
     */
    internal fun sortList() {
        when (sortingPreference) {
            SortingPreferences.DATE_ASC -> if (portfolioTransactions.size > 1) {
                portfolioTransactions.sortBy { it.dateTrade.asDate() }
            }
            SortingPreferences.DATE_DESC -> if (portfolioTransactions.size > 1) {
                portfolioTransactions.sortByDescending { it.dateTrade.asDate() }
            }
            SortingPreferences.NAME_ASC -> if (portfolioTransactions.size > 1)
            portfolioTransactions.sortBy { it.name }
            SortingPreferences.NAME_DESC -> if (portfolioTransactions.size > 1)
            portfolioTransactions.sortByDescending { it.name }
        }
        setUpSortingIndicators()
        adapter.notifyDataSetChanged()
    }

    /**
     * Rotating to portrait closes the fragment.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dismiss()
        }
    }

    override fun goingOffLine() {

    }

    override fun goingOnLine() {

    }

    /**
     * A null id means onCreate found no arguments, so nothing is fetched.
     */
    fun fetchData(){
        if(portfolioId == null){
            return
        }else{
            lifecycleScope.launch(Dispatchers.IO) {
                val portfolioTransactionsFetcher = PortfolioTransactionsFetcher()
                // Runs on the IO dispatcher, so the fetch does not block the UI thread.
                val fetched = portfolioTransactionsFetcher.fetchPortfolioTransactionsHistory(requireContext(), portfolioId!!)
                // The list and adapter are touched only on the main dispatcher. addAll must come
                // before sortList so the restored order also covers the new rows.
                launch(Dispatchers.Main) {
                    portfolioTransactions.addAll(fetched)
                    adapter.notifyDataSetChanged()
                    sortingPreference = getSortingPreferences()
                    sortList()
                }
            }
        }
    }

    /**
     * Acts only when the host activity implements IMarketFragmentHolder; otherwise the tap is
     * ignored.
     */
    private fun itemClicked(position: Int){
            if (activity != null && activity is IMarketFragmentHolder) {
                val symbol = Symbol()
                symbol.id = portfolioTransactions[position].symbolName
                // Rows with an empty symbol name give no symbol to open, so nothing is selected.
                if (symbol.id == "") {
                    return
                }
                (activity as IMarketFragmentHolder).symbolSelected(symbol, SymbolsList("PortfolioTransactionsSymbolsList"), false)
                // On 10-inch tablets the fragment closes after the symbol is handed on.
                if (SollaRoStartActivity.is10inchTablet) {
                    this@PortfolioTransactionsFragment.dismiss()
                }
            }
    }

   override fun startPopupMenu(v: View) {}

}
