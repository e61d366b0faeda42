package com.galsavel.oskar.warframeprices;

/**
 * One online buyer or seller of a part: in-game name, how many they trade and at what price.
 */
public class Trader {
    String name;
    int count;
    int price;

    public Trader(String n, int c, int p) {
        name = n;
        count = c;
        price = p;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getPrice() {
        return price;
    }
}
