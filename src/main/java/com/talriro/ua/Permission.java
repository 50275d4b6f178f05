package com.talriro.ua;

/**
 * A permission, named by its symbol (for example Read, Write or Delete).
 */
public class Permission {

    private String symbol;

    public Permission(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * The symbol, as the fast login dialog shows it.
     */
    @Override
    public String toString() {
        return symbol;
    }
}
