/*
 * Ranks coins by market cap and trims the currency and crypto view lists so each keeps no more
 * crypto symbols than its coinsCount. Three separate fetches report in, in any order, through
 * setCoinsFetched, setCurrenciesFetched and setCryptosFetched. Each sets its flag and calls
 * removeNotNeededCoins, which does nothing until all three flags are set. setCoinsFetched needs
 * the TTConfig.coins map filled, because it assigns the 1-based positionAfterSorting that
 * removeSurplus compares against. reset clears the flags for a new round, and getInstance shares
 * one instance.
 */
package com.sollaro.android.configuration;

import com.sollaro.android.model.Coin;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Vector;

public class CoinsSortingUtility {
    private static CoinsSortingUtility thisRef;
    private boolean currenciesFetched = false;
    private boolean cryptosFetched = false;
    private boolean coinsFetched = false;
    private CoinsSortingUtility() {
    }
    /**
     * Clears the flags so trimming again waits for all three fetches to report.
     */
    public void reset(){
        currenciesFetched = false;
        cryptosFetched = false;
        coinsFetched = false;
    }

    public static CoinsSortingUtility getInstance(){
        if (thisRef == null){
            thisRef = new CoinsSortingUtility();
        }
        return thisRef;
    }
    public void setCoinsFetched(){


        Vector<Coin> cointList = new Vector<Coin>();
        for (Map.Entry<String, Coin> entry : TTConfig.getInstance().coins.entrySet()) {
            cointList.add(entry.getValue());
        }
        Collections.sort(cointList, new Comparator<Coin>() {
            @Override
            public int compare(final Coin coin, final Coin otherCoin) {
                // The arguments are swapped to sort descending: caps "500" and "900" put the 900
                // coin first. A marketCapUSD that does not parse throws out of setCoinsFetched
                // before any flag is set.
                return Double.compare(Double.parseDouble(otherCoin.marketCapUSD), Double.parseDouble(coin.marketCapUSD));
            }
        });
        for (int i = 0 ; i < cointList.size(); i++){
            Coin coin = cointList.elementAt(i);
            // Position 1 is the largest cap; removeSurplus keeps a crypto only if its coin's
            // position is at most the list's coinsCount.
            coin.positionAfterSorting = i + 1;
        }
        coinsFetched = true;
        removeNotNeededCoins();
    }

    public void setCurrenciesFetched(){
        currenciesFetched = true;
        removeNotNeededCoins();
    }

    public void setCryptosFetched(){
        cryptosFetched = true;
        removeNotNeededCoins();
    }

    /**
     * Holds the instance lock, so setter calls from different threads trim the lists one at a
     * time.
     */
    private synchronized void removeNotNeededCoins(){
        if (currenciesFetched && cryptosFetched && coinsFetched){
            removeSurplus(TTConfig.getInstance().currenciesViewList);
            removeSurplus(TTConfig.getInstance().cryptoViewList);
        }
    }

    /**
     * Walks the symbols front to back and removes each crypto whose coin is unknown or ranked past
     * coinsCount, stopping as soon as the crypto count fits. Example: coinsCount 2 with cryptos
     * ranked 1, 5, 2 removes only the rank-5 one. Non-crypto symbols are never removed.
     */
    private void removeSurplus(SymbolsList sl){
            Vector<Symbol> sv = sl.symbolsVector;
            int coinsCount = sl.coinsCount;
            int cryptosCount = countCryptoCoins(sv);
            if (cryptosCount <= coinsCount) {
                return;
            }


            for (int i = 0; i < sv.size(); i++) {
                Symbol sym = sv.elementAt(i);
                if (sym.isCrypto == false){
                    continue;
                }
                String cryptoTicker = sym.cryptoTicker;
                Coin c = TTConfig.getInstance().coins.get(cryptoTicker);
                if (c == null || (c != null && c.positionAfterSorting > coinsCount)){
                    sv.remove(sym);
                    cryptosCount = countCryptoCoins(sv);
                    if (cryptosCount <= coinsCount) {
                        sl.createSubordinateLists();
                        return;
                    }
                    // Steps back because the removal shifted the next symbol into index i.
                    i--;
                }
            }
            sl.createSubordinateLists();
    }

    private int countCryptoCoins(Vector<Symbol> symbolsVector){
        int ret = 0;

        for (int i = 0; i < symbolsVector.size(); i++) {
            if (symbolsVector.elementAt(i).isCrypto){
                ret++;
            }
        }
        return ret;
    }
}
