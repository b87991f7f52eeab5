/*
 * Holds a version string and a list of Content blocks, which Gson maps from the JSON keys
 * "version" and "contents"; the list is stored and returned by reference.
 */
package tv.tok.visselkobe.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyPageData {
    @SerializedName("version")
    private String        version;

    @SerializedName("contents")
    private List<Content> contents;

    public List<Content> getContents() {
        return contents;
    }

    public String getVersion() {
        return version;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
