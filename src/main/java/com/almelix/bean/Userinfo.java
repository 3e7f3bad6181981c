/*
 * Two Serializable data holders. Userinfo carries a single boolean status flag, set through the
 * constructor or setStatus and read through isStatus. The static nested ResultsEntity stores
 * fifteen fields, all as String, each with a plain getter and setter that do no checks or
 * conversion. Values are kept exactly as given, and numeric-looking fields such as Age or Score
 * are never converted here.
 */
package com.almelix.bean;

import java.io.Serializable;

public class Userinfo implements Serializable {

    /**
     * Every Userinfo gets this value from the only constructor, so the default of false is always
     * overwritten at creation.
     */
    private boolean Status;

    @Override
    public String toString() {
        return "Userinfo{" +
                "Status=" + Status +
                '}';
    }

    /**
     * The only constructor, so every Userinfo must be created with an explicit status; there is no
     * no-argument form.
     */
    public Userinfo(boolean status) {
        Status = status;
    }

    public void setStatus(boolean Status) {
        this.Status = Status;
    }

    public boolean isStatus() {
        return Status;
    }

    /**
     * Static, so an instance holds no reference to an enclosing Userinfo and can be created
     * without one.
     */
    public static class ResultsEntity implements Serializable {

        private String OpenId;
        private String Mobile;
        private String longtimes;
        private String NickName;
        /**
         * Kept as text like every other field, so callers compare or parse IsStop, Age and Score
         * themselves.
         */
        private String IsStop;
        private String Age;
        private String Sex;
        private String JoinTime;
        private String Email;
        private String Photo;
        private String Score;
        private String LV;
        private String MobileType;
        private String City;
        private String longtimes1;

        @Override
        public String toString() {
            return "ResultsEntity{" +
                    "OpenId='" + OpenId + '\'' +
                    ", Mobile='" + Mobile + '\'' +
                    ", longtimes='" + longtimes + '\'' +
                    ", NickName='" + NickName + '\'' +
                    ", IsStop='" + IsStop + '\'' +
                    ", Age='" + Age + '\'' +
                    ", Sex='" + Sex + '\'' +
                    ", JoinTime='" + JoinTime + '\'' +
                    ", Email='" + Email + '\'' +
                    ", Photo='" + Photo + '\'' +
                    ", Score='" + Score + '\'' +
                    ", LV='" + LV + '\'' +
                    ", MobileType='" + MobileType + '\'' +
                    ", City='" + City + '\'' +
                    ", longtimes1='" + longtimes1 + '\'' +
                    '}';
        }

        /**
         * The setters and getters below only store and return the reference; null and empty
         * strings pass through unchanged.
         */
        public void setOpenId(String OpenId) {
            this.OpenId = OpenId;
        }

        public void setMobile(String Mobile) {
            this.Mobile = Mobile;
        }

        public void setLongtimes(String longtimes) {
            this.longtimes = longtimes;
        }

        public void setNickName(String NickName) {
            this.NickName = NickName;
        }

        public void setIsStop(String IsStop) {
            this.IsStop = IsStop;
        }

        public void setAge(String Age) {
            this.Age = Age;
        }

        public void setSex(String Sex) {
            this.Sex = Sex;
        }

        public void setJoinTime(String JoinTime) {
            this.JoinTime = JoinTime;
        }

        public void setEmail(String Email) {
            this.Email = Email;
        }

        public void setPhoto(String Photo) {
            this.Photo = Photo;
        }

        public void setScore(String Score) {
            this.Score = Score;
        }

        public void setLV(String LV) {
            this.LV = LV;
        }

        public void setMobileType(String MobileType) {
            this.MobileType = MobileType;
        }

        public void setCity(String City) {
            this.City = City;
        }

        public void setLongtimes1(String longtimes1) {
            this.longtimes1 = longtimes1;
        }

        public String getOpenId() {
            return OpenId;
        }

        public String getMobile() {
            return Mobile;
        }

        public String getLongtimes() {
            return longtimes;
        }

        public String getNickName() {
            return NickName;
        }

        public String getIsStop() {
            return IsStop;
        }

        public String getAge() {
            return Age;
        }

        public String getSex() {
            return Sex;
        }

        public String getJoinTime() {
            return JoinTime;
        }

        public String getEmail() {
            return Email;
        }

        public String getPhoto() {
            return Photo;
        }

        public String getScore() {
            return Score;
        }

        public String getLV() {
            return LV;
        }

        public String getMobileType() {
            return MobileType;
        }

        public String getCity() {
            return City;
        }

        public String getLongtimes1() {
            return longtimes1;
        }
    }
}
