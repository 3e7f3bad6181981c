/*
 * Serializable holder for eight string values, among them MAC, ip and ssid, each set and read
 * through plain accessors with no parsing or checks.
 */
package com.almelix.bean;

import java.io.Serializable;

public class McottData  implements Serializable {
    private String id;
    /**
     * Kept exactly as given, so two spellings of one address that differ in case or separators are
     * different strings.
     */
    private String MAC;
    private String created;
    private String alias;
    /**
     * Text rather than a boolean, so a caller has to compare it as a string.
     */
    private String online;
    private String ip;
    private String ssid;
    /**
     * Declared last but printed second by toString, right after id.
     */
    private String serial;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public String toString() {
        // A new instance prints every field as 'null'.
        return "McottData{" +
                "id='" + id + '\'' +
                ", serial='" + serial + '\'' +
                ", MAC='" + MAC + '\'' +
                ", created='" + created + '\'' +
                ", alias='" + alias + '\'' +
                ", online='" + online + '\'' +
                ", ip='" + ip + '\'' +
                ", ssid='" + ssid + '\'' +
                '}';
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getId() {
        return id;
    }

    public String getMAC() {
        return MAC;
    }

    public String getCreated() {
        return created;
    }

    public String getAlias() {
        return alias;
    }

    public String getOnline() {
        return online;
    }

    public String getIp() {
        return ip;
    }

    public String getSsid() {
        return ssid;
    }
}
