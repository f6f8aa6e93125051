/*
 * Holds one recognized product on an image, read from a DbIrApp cursor, along with the boxes where
 * it was found. The box list starts empty and is replaced through setRecognizedBoxes once the
 * boxes have been loaded for this product's result id.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.data_models;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RecognizedProduct {
    private String resultId;
    private String productId;
    private String productName;
    private int skuCount;
    private int facingCount;
    private String productPrice;
    private boolean priceType;
    private double shareOfShelfM;
    /**
     * This list is public, so code outside the class can change it directly as well as through the
     * setter.
     */
    public List<RecognizedBox> recognizedBoxes;

    public String getResultId() {
        return resultId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getSkuCount() {
        return skuCount;
    }

    public int getFacingCount() {
        return facingCount;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public boolean getPriceType() {
        return priceType;
    }

    public double getShareOfShelfM() {
        return shareOfShelfM;
    }

    public List<RecognizedBox> getRecognizedBoxes() {
        return recognizedBoxes;
    }

    public int getSceneNo() {
        return sceneNo;
    }

    /**
     * Always holds a value after construction, because it is boxed from getInt.
     */
    public Integer getQtyInPack() {
        return qtyInPack;
    }

    private int sceneNo;
    private Integer qtyInPack;

    public void setRecognizedBoxes(List<RecognizedBox> recognizedBoxes) {
        this.recognizedBoxes = recognizedBoxes;
    }

    /**
     * Columns are read by position: 0 result id, 1 product id, 2 name, 3 SKU count, 4 facing
     * count, 5 price, 6 price type, 7 shelf share, 8 scene number, 9 quantity per pack. Changing
     * the order of the query breaks this mapping.
     */
    public RecognizedProduct(Cursor cursor) {
        this.resultId = cursor.getString(0);
        this.productId = cursor.getString(1);
        this.productName = cursor.getString(2);
        this.skuCount = cursor.getInt(3);
        this.facingCount = cursor.getInt(4);
        this.productPrice = cursor.getString(5);
        // Only the stored value 1 gives true; 0 or 2 both give false.
        this.priceType = cursor.getInt(6) == 1;
        this.shareOfShelfM = cursor.getDouble(7);
        this.sceneNo = cursor.getInt(8);
        this.qtyInPack = cursor.getInt(9);

        this.recognizedBoxes = new ArrayList<>();
    }

    /**
     * Leaves out resultId.
     */
    @Override
    public String toString() {
        return "RecognizedProduct{" +
                "productId=" + productId +
                ", productName='" + productName + '\'' +
                ", skuCount=" + skuCount +
                ", facingCount=" + facingCount +
                ", productPrice=" + productPrice +
                ", priceType=" + priceType +
                ", shareOfShelfM=" + shareOfShelfM +
                ", recognizedBoxes=" + recognizedBoxes +
                ", sceneNo=" + sceneNo +
                ", QtyInPack=" + qtyInPack +
                '}';
    }
}
