package com.cybevel.responseVO;

/**
 * Attachment of a Facebook "stream.publish" story; Gson writes it with these field names.
 */
public class FBResponse {
    public String name;
    public String href;
    public String description;
    /**
     * With Gson's default settings a null media array is left out of the written JSON, not written
     * as [].
     */
    public FBMedia[] media;

    public void setName(String _name) {
        this.name = _name;
    }

    public void setHref(String _href) {
        this.href = _href;
    }

    public void setDescription(String _description) {
        this.description = _description;
    }

    public void setMedia(FBMedia[] _media) {
        this.media = _media;
    }
}
