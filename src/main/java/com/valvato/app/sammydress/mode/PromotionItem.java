package com.valvato.app.sammydress.mode;

/**
 * A promotion picture of the home page: its image name and its type.
 */
public class PromotionItem {
    private final String imageName;
    private final String type;

    public PromotionItem(String imageName, String type) {
        this.imageName = imageName;
        this.type = type;
    }

    public String getImageName() {
        return imageName;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "PromotionItem{imageName='" + imageName + "', type='" + type + "'}";
    }
}
