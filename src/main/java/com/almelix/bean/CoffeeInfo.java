/*
 * Assembles a space-separated command string from fixed constants and settable fields. Each field
 * holds one token with a leading space, by default " 00", and getCommand joins them in a fixed
 * order after "FF", ending with " FD". Setters only store values and check nothing, so a caller
 * must pass the same space-prefixed two-character form to keep the layout of the string.
 */
package com.almelix.bean;

import java.io.Serializable;

public class CoffeeInfo implements Serializable {
    public static final String start = "FF";
    public static final String coffice_work_times_low = " 00";
    public static final String coffice_work_times_high = " 00";
    private String mode = " 00";
    private String hotwater = " 00";
    private String coffee = " 00";
    private String coffeeTemp = " 00";
    private String waterTemp = " 00";
    /**
     * Together with command_bit, the only settable field whose default is not " 00".
     */
    private String userID = " 53";
    private String Boiler = " 00";
    public static final String cool_water = " 00";
    private String milk = " 00";
    public static final String expansion = " 00";
    private String alarm = " 00";
    private String command_bit = " 01";
    private String command = "";
    private static final String expression = " 00";
    public static final String check = " FD";

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getCommand_bit() {
        return command_bit;
    }

    public void setCommand_bit(String command_bit) {
        this.command_bit = command_bit;
    }

    public String getCommand() {
        // Rebuilt from the fields on every call into 17 tokens; cool_water fills three slots and
        // the two work-times constants fill two more. With every default the result is "FF 01 00
        // 00 00 00 00 00 00 00 00 00 00 00 53 00 FD".
        command = start + getCommand_bit() + getMode() + getAlarm() + getHotwater() + coffice_work_times_low +
                getMilk() + getCoffee() + getBoiler() + getCoffeeTemp() + getWaterTemp() + coffice_work_times_high +
                cool_water + cool_water + getUserID() + cool_water + check;
        return command;
    }

    public String getCoffeeTemp() {
        return coffeeTemp;
    }

    public void setCoffeeTemp(String coffeeTemp) {
        this.coffeeTemp = coffeeTemp;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getHotwater() {
        return hotwater;
    }

    public void setHotwater(String hotwater) {
        this.hotwater = hotwater;
    }

    public String getCoffee() {
        return coffee;
    }

    public void setCoffee(String coffee) {
        this.coffee = coffee;
    }

    public String getWaterTemp() {
        return waterTemp;
    }

    public void setWaterTemp(String waterTemp) {
        this.waterTemp = waterTemp;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getMilk() {
        return milk;
    }

    public void setMilk(String milk) {
        this.milk = milk;
    }

    public String getBoiler() {
        return Boiler;
    }

    public void setBoiler(String boiler) {
        Boiler = boiler;
    }

    /**
     * getCommand reassigns this field on its next call, so a value stored here is not what
     * getCommand returns.
     */
    public void setCommand(String command) {
        this.command = command;
    }
}
