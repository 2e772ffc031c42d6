package com.CallaVan.CallaVan.bean;

/**
 * The integral and coin earned by one sign-in, parsed by Gson.
 */
public class SignIn {
    private int integral;
    private int coin;

    public int getIntegral() {
        return integral;
    }

    public int getCoin() {
        return coin;
    }
}
