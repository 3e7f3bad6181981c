/*
 * Serializable record for one list entry, holding twelve strings, each set through a setter that
 * checks nothing. CollectAdapter reads it: How decides whether a row is filled, rationName picks
 * which amount fields show, and coffeeName, falling back to rationName, becomes the row title.
 * toString prints every field, showing null for any that was never set.
 */
package com.almelix.bean;

import java.io.Serializable;

public class CollectData implements Serializable {
    private String Id;
    /**
     * Matched exactly against fixed drink names in CollectAdapter, so a value with extra spaces or
     * another spelling matches none of them.
     */
    private String rationName;
    /**
     * This and the other amount fields hold numbers as text, and the adapter only appends a label
     * and unit, so any text is shown exactly as given.
     */
    private String beiliang;
    private String water;
    private String powder;
    private String hotwater;
    private String temperature;
    private String categoryId;
    /**
     * CollectAdapter calls equals on it, so it must be non-null for every record shown, and "1" is
     * the only value that fills the row.
     */
    private String How;
    private String rationId;
    private String CreateTime;
    /**
     * When How is "1", CollectAdapter shows this as the row title unless it is empty or "test", so
     * it must then be non-null.
     */
    private String coffeeName;

    @Override
    public String toString() {
        return "CollectData{" +
                "Id='" + Id + '\'' +
                ", rationName='" + rationName + '\'' +
                ", beiliang='" + beiliang + '\'' +
                ", water='" + water + '\'' +
                ", powder='" + powder + '\'' +
                ", hotwater='" + hotwater + '\'' +
                ", temperature='" + temperature + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", How='" + How + '\'' +
                ", rationId='" + rationId + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                ", coffeeName='" + coffeeName + '\'' +
                '}';
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setRationName(String rationName) {
        this.rationName = rationName;
    }

    public void setBeiliang(String beiliang) {
        this.beiliang = beiliang;
    }

    public void setWater(String water) {
        this.water = water;
    }

    public void setPowder(String powder) {
        this.powder = powder;
    }

    public void setHotwater(String hotwater) {
        this.hotwater = hotwater;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setHow(String How) {
        this.How = How;
    }

    public void setRationId(String rationId) {
        this.rationId = rationId;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setCoffeeName(String coffeeName) {
        this.coffeeName = coffeeName;
    }

    public String getId() {
        return Id;
    }

    public String getRationName() {
        return rationName;
    }

    public String getBeiliang() {
        return beiliang;
    }

    public String getWater() {
        return water;
    }

    public String getPowder() {
        return powder;
    }

    public String getHotwater() {
        return hotwater;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getHow() {
        return How;
    }

    public String getRationId() {
        return rationId;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getCoffeeName() {
        return coffeeName;
    }
}
