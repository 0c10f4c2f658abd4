/*
 * A plain holder for one app-list entry: a name, a link, an image reference and a developers
 * value, each set through its accessor. developers has a setter but no getter here.
 */
package com.zenmerix.zombiephotoframes;

/** One of the maker's apps, as listed by the app-list server. */
public class AppInfo {

    private String mName, mUrl, img, developers;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setDevelopers(String developers) {
        this.developers = developers;
    }
}
