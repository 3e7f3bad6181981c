/*
 * Serializable holder for six string values, each stored and returned unchanged through a plain
 * setter and getter, with a toString that prints all six.
 */
package com.almelix.bean;

import java.io.Serializable;

public class InviteData implements Serializable {
    /**
     * Ids and numbers are kept as text, so comparing or sorting them follows string order, where
     * "10" comes before "9".
     */
    private String Id;
    private String number;
    private String UserName;
    private String categoryId;
    private String peration;
    private String UserStyle;

    /**
     * A new instance prints each value as 'null', since nothing gives the fields a default, e.g.
     * InviteData{Id='null', ...}.
     */
    @Override
    public String toString() {
        return "InviteData{" +
                "Id='" + Id + '\'' +
                ", number='" + number + '\'' +
                ", UserName='" + UserName + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", peration='" + peration + '\'' +
                ", UserStyle='" + UserStyle + '\'' +
                '}';
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setPeration(String peration) {
        this.peration = peration;
    }

    public void setUserStyle(String UserStyle) {
        this.UserStyle = UserStyle;
    }

    public String getId() {
        return Id;
    }

    public String getNumber() {
        return number;
    }

    public String getUserName() {
        return UserName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getPeration() {
        return peration;
    }

    public String getUserStyle() {
        return UserStyle;
    }
}
