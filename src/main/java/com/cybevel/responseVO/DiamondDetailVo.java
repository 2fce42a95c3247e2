/*
 * Holds one diamond's full detail record as String fields, from identification and links through
 * grading, prices and cut proportions. Every field is public and also has a getter and a setter
 * that read or write it directly, with no checks or conversion, so field access and accessor calls
 * are interchangeable. Numeric-looking values such as carat, price, table and depth stay text, so
 * code that sorts or compares them has to parse them first and handle null or non-numeric values
 * itself.
 */
package com.cybevel.responseVO;

public class DiamondDetailVo {

    /**
     * Fields are public, default to null until they are set, and none of them is validated.
     */
    public String aset;
    public String hearts;
    public String diamond;
    public String ideal_scope;
    public String sarin;
    public String lab_report;
    public String verify_lab_report;
    public String img_url;
    public String url;
    public String title;
    public String shape;
    public String report;
    /**
     * carat is text; a value such as "1.02" must be parsed before any numeric comparison.
     */
    public String carat;
    public String color;
    public String clarity;
    /**
     * Measurements, Girdle, Culet and Fluorescence start with a capital letter, and their accessor
     * names still map to these exact fields.
     */
    public String Measurements;
    /**
     * wire_price and price are separate fields, and nothing here derives one from the other.
     */
    public String wire_price;
    public String price;
    public String type;
    public String lab_cut_grade;
    public String light_performance;
    public String polish;
    public String symmetry;
    /**
     * The proportion values from table through girdle_min_max_per are all kept as text, so any
     * unit text stays inside the string as it was set.
     */
    public String table;
    public String depth;
    public String crown;
    public String crown_angle;
    public String star;
    public String pav_angle;
    public String pavillion;
    public String lower_girdle;
    public String girdle_min_max_per;
    /**
     * Girdle is distinct from lower_girdle and girdle_min_max_per, and each has its own accessors.
     */
    public String Girdle;
    public String Culet;
    public String Fluorescence;
    /**
     * image_fluorescence is separate from Fluorescence, so setting one leaves the other unchanged.
     */
    public String image_fluorescence;

    /**
     * The accessors for image_fluorescence come first, out of the fields' declaration order; each
     * getter returns its field as it is, possibly null.
     */
    public String getImage_fluorescence() {
        return image_fluorescence;
    }

    public void setImage_fluorescence(String image_fluorescence) {
        this.image_fluorescence = image_fluorescence;
    }

    public String getAset() {
        return aset;
    }

    /**
     * Each setter stores the argument as given, null included, with no trimming or checking.
     */
    public void setAset(String _aset) {
        this.aset = _aset;
    }

    public String getHearts() {
        return hearts;
    }

    public void setHearts(String _hearts) {
        this.hearts = _hearts;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String _diamond) {
        this.diamond = _diamond;
    }

    public String getIdeal_scope() {
        return ideal_scope;
    }

    public void setIdeal_scope(String _ideal_scope) {
        this.ideal_scope = _ideal_scope;
    }

    public String getSarin() {
        return sarin;
    }

    public void setSarin(String _sarin) {
        this.sarin = _sarin;
    }

    public String getLab_report() {
        return lab_report;
    }

    public void setLab_report(String _lab_report) {
        this.lab_report = _lab_report;
    }

    public String getVerify_lab_report() {
        return verify_lab_report;
    }

    public void setVerify_lab_report(String _verify_lab_report) {
        this.verify_lab_report = _verify_lab_report;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String _img_url) {
        this.img_url = _img_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String _url) {
        this.url = _url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String _title) {
        this.title = _title;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String _shape) {
        this.shape = _shape;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String _report) {
        this.report = _report;
    }

    public String getCarat() {
        return carat;
    }

    public void setCarat(String _carat) {
        this.carat = _carat;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String _color) {
        this.color = _color;
    }

    public String getClarity() {
        return clarity;
    }

    public void setClarity(String _clarity) {
        this.clarity = _clarity;
    }

    /**
     * Returns the capitalised Measurements field; there is no lower-case measurements field.
     */
    public String getMeasurements() {
        return Measurements;
    }

    public void setMeasurements(String _Measurements) {
        this.Measurements = _Measurements;
    }

    public String getWire_price() {
        return wire_price;
    }

    public void setWire_price(String _wire_price) {
        this.wire_price = _wire_price;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String _price) {
        this.price = _price;
    }

    public String getType() {
        return type;
    }

    /**
     * Unlike the other setters, the parameter here shares the field's name, so this.type is
     * required; without it the assignment would only reassign the parameter and leave the field
     * null.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getLab_cut_grade() {
        return lab_cut_grade;
    }

    public void setLab_cut_grade(String _lab_cut_grade) {
        this.lab_cut_grade = _lab_cut_grade;
    }

    public String getLight_performance() {
        return light_performance;
    }

    public void setLight_performance(String _light_performance) {
        this.light_performance = _light_performance;
    }

    public String getPolish() {
        return polish;
    }

    public void setPolish(String _polish) {
        this.polish = _polish;
    }

    public String getSymmetry() {
        return symmetry;
    }

    public void setSymmetry(String _symmetry) {
        this.symmetry = _symmetry;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String _table) {
        this.table = _table;
    }

    public String getDepth() {
        return depth;
    }

    public void setDepth(String _depth) {
        this.depth = _depth;
    }

    public String getCrown() {
        return crown;
    }

    public void setCrown(String _crown) {
        this.crown = _crown;
    }

    public String getCrown_angle() {
        return crown_angle;
    }

    public void setCrown_angle(String _crown_angle) {
        this.crown_angle = _crown_angle;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String _star) {
        this.star = _star;
    }

    public String getPav_angle() {
        return pav_angle;
    }

    public void setPav_angle(String _pav_angle) {
        this.pav_angle = _pav_angle;
    }

    public String getPavillion() {
        return pavillion;
    }

    public void setPavillion(String _pavillion) {
        this.pavillion = _pavillion;
    }

    public String getLower_girdle() {
        return lower_girdle;
    }

    public void setLower_girdle(String _lower_girdle) {
        this.lower_girdle = _lower_girdle;
    }

    public String getGirdle_min_max_per() {
        return girdle_min_max_per;
    }

    public void setGirdle_min_max_per(String _girdle_min_max_per) {
        this.girdle_min_max_per = _girdle_min_max_per;
    }

    /**
     * Returns Girdle only, not lower_girdle or girdle_min_max_per.
     */
    public String getGirdle() {
        return Girdle;
    }

    public void setGirdle(String _Girdle) {
        this.Girdle = _Girdle;
    }

    public String getCulet() {
        return Culet;
    }

    public void setCulet(String _Culet) {
        this.Culet = _Culet;
    }

    /**
     * Returns the Fluorescence grading text, not image_fluorescence.
     */
    public String getFluorescence() {
        return Fluorescence;
    }

    public void setFluorescence(String _Fluorescence) {
        this.Fluorescence = _Fluorescence;
    }

}
