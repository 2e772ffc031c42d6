package com.CallaVan.CallaVan.bean;

/**
 * One day of the sign-in calendar; state is 0 for a past day, 1 for today, 2 for a later day.
 */
public class SignLog {
    private String date;
    private String day;
    private int state;
    private boolean signIn;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isSignIn() {
        return signIn;
    }
}
