/*
 * Mutable bean for one ad entry, filled by AdConfigLoader.parseAdConfig from a JSON object and
 * grouped into adCache by its type. Every field is a raw string copied from the JSON, so
 * numeric-looking values such as chance or time are not parsed here.
 */
package com.sytavik.ads;

public class AdConfigItem {
    /**
     * Key under which the item is grouped in AdConfigLoader.adCache; entries sharing a type land
     * in the same list.
     */
    public String type;
    public String adName;
    public String appName;
    /**
     * Target app package; the loader drops entries whose package is already installed when the
     * config is parsed.
     */
    public String packageName;
    /**
     * The loader compares this with "1".
     */
    public String preload;
    public String chance;
    public String icon;
    public String img;
    public String offerUrl;
    public String desc;
    public String btnText;
    public String time;
    /**
     * The raw country filter from the JSON, for example "us,gb"; an empty value meant the entry
     * matched any device country.
     */
    public String country;
    /**
     * Empty string, not null, when the JSON key is missing or null, so callers can test it with
     * TextUtils.isEmpty.
     */
    public String apk;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPreload() {
        return preload;
    }

    public void setPreload(String preload) {
        this.preload = preload;
    }

    public String getChance() {
        return chance;
    }

    public void setChance(String chance) {
        this.chance = chance;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getOfferUrl() {
        return offerUrl;
    }

    public void setOfferUrl(String offerUrl) {
        this.offerUrl = offerUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }
}
