/*
 * Holds one course record as Gson maps it from snake_case JSON keys: a status code, a course code,
 * a SKU and an order UID, with value equality over all four.
 */
package tv.tok.visselkobe.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Course {
    @SerializedName("status")
    private int status;

    @SerializedName("course_code")
    private String courseCode;

    @SerializedName("sku")
    private String sku;

    @SerializedName("course_order_uid")
    private String courseOrderUid;

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only a status of exactly 1 counts as valid; the default 0 of an unfilled instance and every
     * other code return false.
     */
    public boolean isValid() {
        return status == 1; // status=1     # 有効期間内
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCourseOrderUid() {
        return courseOrderUid;
    }

    public void setCourseOrderUid(String courseOrderUid) {
        this.courseOrderUid = courseOrderUid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Course course = (Course) o;
        // Integer.valueOf boxes this status and equals boxes the other, so the test is plain int
        // equality.
        return Objects.equals(courseCode, course.courseCode) && Objects.equals(sku, course.sku) && Integer.valueOf(
                status).equals(course.status) && Objects.equals(courseOrderUid, course.courseOrderUid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(courseCode, sku, status, courseOrderUid);
    }
}
