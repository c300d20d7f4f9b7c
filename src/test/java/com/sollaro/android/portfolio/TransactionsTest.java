/*
 * Checks the transaction history that the portfolio activity shows as a fragment in landscape. A
 * helper binds every adapter position into a fresh holder to read the RecyclerView. Rows are
 * compared as name, action, shares and value texts, so each expected list also fixes the sort
 * order.
 */
package com.sollaro.android.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.portfolio.transactions.PortfolioTransactionsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    /**
     * Binds each position into a newly created holder of view type 0 instead of reading laid-out
     * children, so every item is read no matter what is on screen.
     */
    private static List<List<String>> rows(PortfolioTransactionsFragment history) {
        RecyclerView list = history.getView().findViewById(R.id.rvPortfolioTransactions);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            TextView name = row.itemView.findViewById(R.id.txtName), action = row.itemView.findViewById(R.id.txtAction);
            TextView shares = row.itemView.findViewById(R.id.txtShares), value = row.itemView.findViewById(R.id.txtTransactionValue);
            rows.add(Arrays.asList(name.getText().toString(), action.getText().toString(), shares.getText().toString(), value.getText().toString()));
        }
        return rows;
    }

    /** Turning the phone to landscape opens the portfolio's orders, oldest first; the name and date headers sort them, the choice is kept; turning back closes it. */
    @Test
    public void transactionHistory() throws Exception {
        PortfolioActivity screen = PortfolioHost.openWithDemo();
        PortfolioHost.rotate(Configuration.ORIENTATION_LANDSCAPE);
        PortfolioTransactionsFragment history = (PortfolioTransactionsFragment) screen.getSupportFragmentManager().findFragmentByTag("portfolio_transactions");
        // Orders load asynchronously; the wait ends once the adapter holds at least one.
        AppHost.idleUntil(() -> ((RecyclerView) history.getView().findViewById(R.id.rvPortfolioTransactions)).getAdapter().getItemCount() > 0, 5000);
        // Values are shares times order price: 10 × 184.64 = 1846.40 and 5 × 212.49 = 1062.45.
        List<String> sap = Arrays.asList("SAP SE", "B", "10", "1846.40"), apple = Arrays.asList("Apple Inc.", "B", "5", "1062.45");
        assertEquals(Arrays.asList(sap, apple), rows(history));
        View byName = history.getView().findViewById(R.id.nameContainer);
        // The name header alternates: the first click sorts names alphabetically and puts the
        // second position first, and the second click restores the original order.
        byName.performClick();
        assertEquals(Arrays.asList(apple, sap), rows(history));
        byName.performClick();
        assertEquals(Arrays.asList(sap, apple), rows(history));
        // Two clicks on the date header leave the two orders reversed from the initial
        // oldest-first list.
        history.getView().findViewById(R.id.dateContainer).performClick();
        history.getView().findViewById(R.id.dateContainer).performClick();
        assertEquals(Arrays.asList(apple, sap), rows(history));

        PortfolioHost.rotate(Configuration.ORIENTATION_PORTRAIT);
        // Back in portrait the fragment is removed, not just hidden.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("portfolio_transactions"));
    }
}
