package com.cybevel.responseVO;

import com.cybevel.service.vo.BaseVO;

/**
 * Holds one gallery product's details, with a price string and an image array for each metal, plus
 * separate Metals and Prices arrays. Every field is public, and its getter and setter read or
 * write it directly. Arrays are stored and returned by reference, so changing an element of an
 * array passed to a setter or taken from a getter changes this object's data. Prices are kept as
 * strings throughout.
 */
public class GalleryInfoResponse extends BaseVO {

    /**
     * The scalar fields default to null and change only through their setters or by direct
     * assignment.
     */
    public String product_id;
    public String item_name;
    public String ring_size;
    public String setting_type;
    public String item_description;
    /**
     * Each metal has its own price field, apart from the Prices array, and nothing keeps the two
     * in step.
     */
    public String white_price;
    public String yellow_price;
    public String rose_price;
    public String platinum_price;
    public String palladium_price;

    /**
     * Metals and Prices start with a capital letter, while their accessors are getMetals,
     * setMetals, getPrices and setPrices.
     */
    public String[] Prices;
    public String[] yellow_images;
    public String[] rose_images;
    public String[] platinum_images;
    public String[] palladium_images;
    public String[] Metals;
    /**
     * white_images is declared last, but its accessors come first in the images group.
     */
    public String[] white_images;

    /**
     * Returns the stored array itself, not a copy, so a caller that edits it edits this object.
     */
    public String[] getPalladium_images() {
        return palladium_images;
    }

    public void setPalladium_images(String[] palladium_images) {
        this.palladium_images = palladium_images;
    }

    public String getPalladium_price() {
        return palladium_price;
    }

    /**
     * The scalar setters take a final parameter, which only stops the parameter being reassigned
     * inside the method.
     */
    public void setPalladium_price(final String _palladium_price) {
        this.palladium_price = _palladium_price;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(final String _item_name) {
        this.item_name = _item_name;
    }

    public String getSetting_type() {
        return setting_type;
    }

    public void setSetting_type(final String _setting_type) {
        this.setting_type = _setting_type;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(final String _product_id) {
        this.product_id = _product_id;
    }

    public String getRing_size() {
        return ring_size;
    }

    public void setRing_size(final String _ring_size) {
        this.ring_size = _ring_size;
    }

    public String getItem_description() {
        return item_description;
    }

    public void setItem_description(final String _item_description) {
        this.item_description = _item_description;
    }


    //Product price
    public String[] getMetals() {
        return Metals;
    }

    /**
     * Stores the caller's array by reference, so later changes to that array show through
     * getMetals.
     */
    public void setMetals(final String[] _metals) {
        this.Metals = _metals;
    }

    /**
     * Returns Prices as stored, or null if it was never set.
     */
    public String[] getPrices() {
        return Prices;
    }

    public void setPrices(final String[] _prices) {
        this.Prices = _prices;
    }


    //Product images
    public String[] getWhite_images() {
        return white_images;
    }

    public void setWhite_images(final String[] _white_images) {
        this.white_images = _white_images;
    }

    public String[] getYellow_images() {
        return yellow_images;
    }

    public void setYellow_images(final String[] _yellow_images) {
        this.yellow_images = _yellow_images;
    }

    public String[] getRose_images() {
        return rose_images;
    }

    public void setRose_images(final String[] _rose_images) {
        this.rose_images = _rose_images;
    }

    public String[] getPlatinum_images() {
        return platinum_images;
    }

    /**
     * Like the other image setters, this stores the array by reference without copying or checking
     * it.
     */
    public void setPlatinum_images(final String[] _platinum_images) {
        this.platinum_images = _platinum_images;
    }

    //Product images price

    public String getWhite_price() {
        return white_price;
    }

    public void setWhite_price(final String _white_price) {
        this.white_price = _white_price;
    }

    public String getYellow_price() {
        return yellow_price;
    }

    public void setYellow_price(final String _yellow_price) {
        this.yellow_price = _yellow_price;
    }

    public String getRose_price() {
        return rose_price;
    }

    public void setRose_price(final String _rose_price) {
        this.rose_price = _rose_price;
    }

    public String getPlatinum_price() {
        return platinum_price;
    }

    /**
     * Each metal's price is set on its own; no setter touches the prices of the other metals.
     */
    public void setPlatinum_price(final String _platinum_price) {
        this.platinum_price = _platinum_price;
    }




}
