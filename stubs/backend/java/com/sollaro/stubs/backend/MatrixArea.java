// Part of the replacement backend (see BackendServer): the metals and crypto matrices,
// each cell the asset's USD price from data/symbols.csv converted with the currency rates found there. A USD cell
// carries the asset's own symbol; the other cells are cross quotes with ids of their own (not in symbols.csv).
package com.sollaro.stubs.backend;

import java.util.Map;

public class MatrixArea implements BackendServer.Area {

    private static final String[] METALS = {"TT_GOLD", "TT_SILVER", "TT_PALLADIUM", "TT_PLATINUM"};
    private static final String[][] METAL_ROWS = {{"USD", "usa"}, {"EUR", "eur"}, {"GBP", "gbr"}, {"CHF", "che"}, {"JPY", "jpn"}, {"BTC", "btc"}};
    /** The crypto matrix's columns, in the order the app reads them. */
    private static final String[] CRYPTO_COLUMNS = {"USD", "EUR", "CHF", "GBP", "XAU", "BTC"};

    @Override
    public void register(BackendServer server) {
        MarketData market = server.store.market;
        server.handle("/srv/matrix/metals", request -> {
            StringBuilder sb = new StringBuilder("<R>").append(Xml.result(0));
            for (int r = 0; r < METAL_ROWS.length; r++) {
                sb.append("<Row").append(Xml.attrs("name", METAL_ROWS[r][0], "flagID", METAL_ROWS[r][1])).append(">");
                for (int m = 0; m < METALS.length; m++) {
                    sb.append(cell(market, market.find(METALS[m]), METAL_ROWS[r][0], 950000 + m * 10 + r));
                }
                sb.append("</Row>");
            }
            return Response.xml(sb.append("</R>").toString());
        });
        server.handle("/srv/matrix/crypto", request -> {
            StringBuilder sb = new StringBuilder("<R>").append(Xml.result(0));
            int coin = 0;
            for (Map<String, String> row : market.where("kind", "crypto")) {
                sb.append("<Row").append(Xml.attrs("name", row.get("name"), "flagID", row.get("tickerSymbol").toLowerCase())).append(">");
                for (int c = 0; c < CRYPTO_COLUMNS.length; c++) {
                    sb.append(cell(market, row, CRYPTO_COLUMNS[c], 960000 + coin * 10 + c));
                }
                sb.append("</Row>");
                coin++;
            }
            return Response.xml(sb.append("</R>").toString());
        });
    }

    private static String cell(MarketData market, Map<String, String> asset, String currency, int crossId) {
        double price = MarketData.last(asset) / usdPer(market, currency);
        String id = "USD".equals(currency) ? asset.get("id") : "tts-" + crossId;
        int decimals = price >= 1 ? 2 : price >= 0.01 ? 4 : 8;
        return "<Symbol" + Xml.attrs("id", id) + "><Quote" + Xml.attrs("last", MarketData.format(price, decimals)) + "/></Symbol>";
    }

    /** What one unit of the currency (or of an asset quoted in USD, by its ticker) is worth in USD. */
    static double usdPer(MarketData market, String currency) {
        if ("USD".equals(currency)) {
            return 1;
        }
        for (Map<String, String> row : market.byId.values()) {
            String ticker = row.getOrDefault("tickerSymbol", "");
            if (ticker.equals(currency + "USD") || ticker.equals(currency) && "USD".equals(row.get("currency"))) {
                return MarketData.last(row);
            }
            if (ticker.equals("USD" + currency)) {
                return 1 / MarketData.last(row);
            }
        }
        for (Map<String, String> row : market.where("tickerSymbol", "EUR" + currency)) {
            return usdPer(market, "EUR") / MarketData.last(row);
        }
        throw new IllegalArgumentException("no rate for " + currency);
    }
}
