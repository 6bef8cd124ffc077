/*
 * Immutable pair holding the id of a colour and its name, set once in the constructor and read
 * back through two getters.
 */
package com.valvato.app.sammydress.mode;

/**
 * A colour a goods item comes in.
 */
public class GoodsColor {
    private final String colorId;
    private final String name;

    public GoodsColor(String colorId, String name) {
        this.colorId = colorId;
        this.name = name;
    }

    public String getColorId() {
        return colorId;
    }

    public String getName() {
        return name;
    }
}
