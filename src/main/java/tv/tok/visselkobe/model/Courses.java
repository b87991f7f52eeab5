/*
 * Gson fills the list from the "courses" key; when the key is absent it stays null, and getCourses
 * returns it as is.
 */
package tv.tok.visselkobe.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The fan-club course list of the gateway's subs-users/courses answer.
 */
public class Courses {
    @SerializedName("courses")
    private List<Course> courses;

    public List<Course> getCourses() {
        return courses;
    }
}
