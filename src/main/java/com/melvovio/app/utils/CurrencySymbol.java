/*
 * Pairs each currency code with its symbol. all() lists the offered choices, getLabel builds the
 * text shown for one, and toString yields the code that is stored.
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;

/**
 * The currencies prices are shown in; the user picks one in the settings.
 */
public class CurrencySymbol {

    private final String code;

    private final String symbol;

    public CurrencySymbol(String code, String symbol) {
        this.code = code;
        this.symbol = symbol;
    }

    /**
     * Builds a new list on every call, in the fixed order EUR, USD, GBP; getAll returns the same.
     */
    public static ArrayList<CurrencySymbol> all() {
        ArrayList<CurrencySymbol> all = new ArrayList<CurrencySymbol>();
        all.add(new CurrencySymbol("EUR", "\u20ac"));
        all.add(new CurrencySymbol("USD", "$"));
        all.add(new CurrencySymbol("GBP", "\u00a3"));
        return all;
    }

    public static ArrayList<CurrencySymbol> getAll() {
        return all();
    }

    public String getSymbol(Context context) {
        return symbol;
    }

    /** e.g. "€ Euro" */
    public String getLabel(Context context) {
        // The key is built from the lower-cased code, so USD gives settings_label_currency_usd;
        // the code itself is passed as the default text.
        return symbol + " " + LocalizedText.getLocalizedOrDefault("settings_label_currency_" + code.toLowerCase(), code);
    }

    /** The code, as the choice is stored. */
    @Override
    public String toString() {
        return code;
    }
}
