package com.melrelix.radar.frames;

/**
 * Peripheral information carried by the static info frame; only the product ID is read.
 */
public class PeripheralSupportInfo {
    /**
     * Four uppercase hex digits, e.g. "0005".
     */
    private String productID;

    public PeripheralSupportInfo() {
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    @Override
    public String toString() {
        return "PeripheralSupportInfo{productID='" + productID + "'}";
    }
}
