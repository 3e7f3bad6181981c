/*
 * Serializable record for one entry, holding thirteen strings, each set through a plain setter.
 * OperaAdapter reads cofeId as the row title, how to show or hide an image, and rationName to
 * choose the visible amount fields. It also shows the five amounts and CreateTime as text. The
 * remaining fields are carried along and printed by toString.
 */
package com.almelix.bean;

import java.io.Serializable;

public class OperaData implements Serializable {
    private String Id;
    /**
     * Held apart from Id; OperaAdapter shows this one as the row title.
     */
    private String cofeId;
    /**
     * Dereferenced by OperaAdapter through equals, so it must be non-null for a shown record, and
     * it has to match a drink name exactly.
     */
    private String rationName;
    private String hotwater;
    private String water;
    private String temperature;
    private String CreateTime;
    private String powder;
    /**
     * Shown by OperaAdapter with only an "ml" suffix, e.g. "250" as "250ml".
     */
    private String beiliang;
    /**
     * Lowercase here, unlike How in CollectData. OperaAdapter calls equals on it, so it must be
     * non-null, and only "0" hides the image.
     */
    private String how;
    private String categoryName;
    private String coffeeName;
    private String rationId;

    @Override
    public String toString() {
        return "OperaData{" +
                "Id='" + Id + '\'' +
                ", cofeId='" + cofeId + '\'' +
                ", rationName='" + rationName + '\'' +
                ", hotwater='" + hotwater + '\'' +
                ", water='" + water + '\'' +
                ", temperature='" + temperature + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                ", powder='" + powder + '\'' +
                ", beiliang='" + beiliang + '\'' +
                ", how='" + how + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", coffeeName='" + coffeeName + '\'' +
                ", rationId='" + rationId + '\'' +
                '}';
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setCofeId(String cofeId) {
        this.cofeId = cofeId;
    }

    public void setRationName(String rationName) {
        this.rationName = rationName;
    }

    public void setHotwater(String hotwater) {
        this.hotwater = hotwater;
    }

    public void setWater(String water) {
        this.water = water;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setPowder(String powder) {
        this.powder = powder;
    }

    public void setBeiliang(String beiliang) {
        this.beiliang = beiliang;
    }

    public void setHow(String how) {
        this.how = how;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCoffeeName(String coffeeName) {
        this.coffeeName = coffeeName;
    }

    public void setRationId(String rationId) {
        this.rationId = rationId;
    }

    public String getId() {
        return Id;
    }

    public String getCofeId() {
        return cofeId;
    }

    public String getRationName() {
        return rationName;
    }

    public String getHotwater() {
        return hotwater;
    }

    public String getWater() {
        return water;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getPowder() {
        return powder;
    }

    public String getBeiliang() {
        return beiliang;
    }

    public String getHow() {
        return how;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCoffeeName() {
        return coffeeName;
    }

    public String getRationId() {
        return rationId;
    }
}
