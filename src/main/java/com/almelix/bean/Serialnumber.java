/*
 * Serializable holder for four string values, an id, a sorting value, an equipment value and a
 * user id, with plain accessors and a toString.
 */
package com.almelix.bean;

import java.io.Serializable;

public class Serialnumber implements Serializable {
    private String Id;
    /**
     * Kept as text, so comparing two values follows string order, where "10" precedes "2".
     */
    private String sorting;
    private String equipment;
    private String UserId;

    @Override
    public String toString() {
        return "Serialnumber{" +
                "Id='" + Id + '\'' +
                ", sorting='" + sorting + '\'' +
                ", equipment='" + equipment + '\'' +
                ", UserId='" + UserId + '\'' +
                '}';
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setSorting(String sorting) {
        this.sorting = sorting;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getId() {
        return Id;
    }

    public String getSorting() {
        return sorting;
    }

    public String getEquipment() {
        return equipment;
    }

    public String getUserId() {
        return UserId;
    }
}
