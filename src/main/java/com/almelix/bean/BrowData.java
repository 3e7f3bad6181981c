/*
 * Serializable holder for one int and four strings, each stored and returned unchanged, with a
 * toString that prints all five values.
 */
package com.almelix.bean;

import java.io.Serializable;

public class BrowData  implements Serializable {
    /**
     * A primitive, so an Id that was never set reads as 0 rather than null.
     */
    private int Id;
    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    private String img;
    private String imgb;
    private String The;


    public void setImg(String img) {
        this.img = img;
    }

    public void setImgb(String imgb) {
        this.imgb = imgb;
    }

    public void setThe(String The) {
        this.The = The;
    }

    public void setStyleId(String StyleId) {
        this.StyleId = StyleId;
    }

    public String getImg() {
        return img;
    }

    public String getImgb() {
        return imgb;
    }

    public String getThe() {
        return The;
    }

    public String getStyleId() {
        return StyleId;
    }

    /**
     * Declared below the accessors that use it, which Java allows for fields; like the other
     * strings it starts null.
     */
    private String StyleId;
    @Override
    public String toString() {
        return "BrowData{" +
                "Id=" + Id +
                ", img='" + img + '\'' +
                ", imgb='" + imgb + '\'' +
                ", The='" + The + '\'' +
                ", StyleId='" + StyleId + '\'' +
                '}';
    }
}
