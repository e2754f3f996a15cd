// Stand-in for the ad dialog library's bean (not served): one ad of the popup.
package com.uuch.adlibrary.bean;

public class AdInfo {

    private int activity_id;
    private int kind;
    private String jump_url;
    private String image_url;

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
