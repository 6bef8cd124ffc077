/*
 * Maps deep-link action codes and type words to a fixed set of action types. Each constant pairs a
 * numeric code with a space-separated word list, and both finders scan the constants in
 * declaration order, returning the first match or null when nothing matches.
 */
package com.valvato.app.sammydress.enums;

public enum
DeepLinkActionType {
    HOME_CHANNEL(1, "home channel"),
    CATEGORY(2, "category new_arrival"),
    PRODUCT_DETAIL(3, "product"),
    SEARCH_RESULT(4, "search"),
    HTML5(5, "html5 article embedPage embedPageWithUserInfo"),
    COMMUNITY(6, "community"),
    LINK(7, "link"),
    STORE(8, "store"),
    SPECIAL(9, "special"),
    PROMO_PAGE_GOOGLE(10, "promoPageGoogle"),
    PROMO_PAGE_NUMBER_LIMIT(11, "promoPageNumberLimit"),
    PROMO_PAGE_MEETING(12, "promoPageMeeting"),
    PROMO_PAGE_CHANNEL(13, "promoPageChannel");
    private int position;
    /**
     * Space-separated words matched by substring in findByPositionOrName, not the constant's own
     * name().
     */
    private String name;

    DeepLinkActionType(int position, String name) {
        this.name = name;
        this.position = position;
    }

    /**
     * 根据位置和跳转类型来进行查找
     */
    public static DeepLinkActionType findByPositionOrName(int position, String name) {
        DeepLinkActionType[] values = DeepLinkActionType.values();
        for (DeepLinkActionType val : values) {
            // Whichever constant matches first by code or by substring wins: code 3 with name
            // search returns PRODUCT_DETAIL, and code 0 with name article returns HTML5.
            if (position == val.position
                    || (name != null && !name.isEmpty() && val.getName().contains(name))) {
                return val;
            }
        }
        return null;
    }

    /**
     * 根据位置来进行查找
     */
    public static DeepLinkActionType findByPosition(int position) {
        DeepLinkActionType[] values = DeepLinkActionType.values();
        for (DeepLinkActionType val : values) {
            if (position == val.position) {
                return val;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }
}
