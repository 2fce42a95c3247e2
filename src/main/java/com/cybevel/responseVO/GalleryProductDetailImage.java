/*
 * Holds one gallery picture and the product it shows, all as public string fields that are each
 * set through a setter of their own. Only the image URL has a getter; the other fields are read
 * directly. Price and number stay as text.
 */
package com.cybevel.responseVO;

/**
 * One picture of a gallery product, with the product details it was taken of.
 */
public class GalleryProductDetailImage {
    public String image_id;
    public String image_url;
    public String product_id;
    public String product_url;
    public String metal_type;
    public String name;
    public String number;
    public String price;
    public String type;
    public String productAvailable;
    public String setting_only;

    /**
     * The only getter of the class; callers that need any other value read the public field
     * itself.
     */
    public String getImage_url() {
        return image_url;
    }

    public void setImage_id(String _image_id) {
        this.image_id = _image_id;
    }

    public void setImage_url(String _image_url) {
        this.image_url = _image_url;
    }

    public void setProduct_id(String _product_id) {
        this.product_id = _product_id;
    }

    public void setProduct_url(String _product_url) {
        this.product_url = _product_url;
    }

    public void setMetal_type(String _metal_type) {
        this.metal_type = _metal_type;
    }

    public void setName(String _name) {
        this.name = _name;
    }

    public void setNumber(String _number) {
        this.number = _number;
    }

    public void setPrice(String _price) {
        this.price = _price;
    }

    public void setType(String _type) {
        this.type = _type;
    }

    public void setProductAvailable(String _productAvailable) {
        this.productAvailable = _productAvailable;
    }

    public void setSetting_only(String _setting_only) {
        this.setting_only = _setting_only;
    }
}
