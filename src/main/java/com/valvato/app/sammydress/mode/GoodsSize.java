/*
 * Immutable pair holding the id of a size and its name, set once in the constructor and read back
 * through two getters.
 */
package com.valvato.app.sammydress.mode;

/**
 * A size a goods item comes in.
 */
public class GoodsSize {
    private final String sizeId;
    private final String sizeName;

    public GoodsSize(String sizeId, String sizeName) {
        this.sizeId = sizeId;
        this.sizeName = sizeName;
    }

    public String getSizeId() {
        return sizeId;
    }

    public String getSizeName() {
        return sizeName;
    }
}
