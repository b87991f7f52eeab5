/*
 * Holds a version string and a list of page banners, each banner pairing an image URL with a
 * button model. The button carries a label text, a destination URL, titles in two variants and an
 * external flag, mirroring the destination fields of Content.ContentsItem. All three classes are
 * plain holders with getters and setters, and they store and return lists and nested objects by
 * reference.
 */
package tv.tok.visselkobe.model;

import java.util.List;

public class MyPageBannerResponse {
    private String                  version;
    /**
     * Null until set; getMypageBanner returns this same list, so changes made through it show up
     * in this response.
     */
    private List<MyPageBannerModel> mypageBanner;

    public List<MyPageBannerModel> getMypageBanner() {
        return mypageBanner;
    }

    public String getVersion() {
        return version;
    }

    public void setMypageBanner(List<MyPageBannerModel> mypageBanner) {
        this.mypageBanner = mypageBanner;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public static class MyPageBannerModel {
        private String bannerURL;
        /**
         * Null until a button is set, so code reading getButton must check for null before using
         * it.
         */
        private MyPageButtonModel button;

        public String getBannerURL() {
            return bannerURL;
        }

        public MyPageButtonModel getButton() {
            return button;
        }

        public void setBannerURL(String bannerURL) {
            this.bannerURL = bannerURL;
        }

        public void setButton(MyPageButtonModel button) {
            this.button = button;
        }
    }

    public static class MyPageButtonModel {
        private String  text;
        private String  destinationTitle;
        private String  destinationURL;
        /**
         * Primitive, so it is false rather than null when never set.
         */
        private boolean destinationExternal;
        private String  destinationTitleEN;

        public String getDestinationTitle() {
            return destinationTitle;
        }

        public String getDestinationTitleEN() {
            return destinationTitleEN;
        }

        public String getDestinationURL() {
            return destinationURL;
        }

        public String getText() {
            return text;
        }

        public boolean isDestinationExternal() {
            return destinationExternal;
        }

        public void setDestinationExternal(boolean destinationExternal) {
            this.destinationExternal = destinationExternal;
        }

        public void setDestinationTitle(String destinationTitle) {
            this.destinationTitle = destinationTitle;
        }

        public void setDestinationTitleEN(String destinationTitleEN) {
            this.destinationTitleEN = destinationTitleEN;
        }

        public void setDestinationURL(String destinationURL) {
            this.destinationURL = destinationURL;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

}
