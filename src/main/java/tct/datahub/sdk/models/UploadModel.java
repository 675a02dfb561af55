/*
 * A mutable record with nine fields: two long ids, a day string, an upload state string, a fail
 * counter, a last upload time string, two int values named split_process and upload_flag, and a
 * data string. It is read and written only through snake_case getters and setters that store
 * values unchanged, plus a toString that dumps every field.
 */
package tct.datahub.sdk.models;

public class UploadModel {

    /**
     * Every field has an explicit default, so a new instance holds 0 in each number and "" in each
     * string until a setter runs.
     */
    private long _id = 0;
    private long start_id = 0;
    private String day = "";
    private String upload_state = "";
    /**
     * setUpload_fail_times stores any int, so the counter can be reset, lowered or made negative
     * from outside.
     */
    private int upload_fail_times = 0;
    private String last_upload_time = "";
    private int split_process = 0;
    private int upload_flag = 0;
    private String data = "";


    public long get_id() {
        return _id;
    }

    public long getStart_id() {
        return start_id;
    }

    public String getDay() {
        return day;
    }

    public String getUpload_state() {
        return upload_state;
    }

    public int getUpload_fail_times() {
        return upload_fail_times;
    }

    public String getLast_upload_time() {
        return last_upload_time;
    }

    public int getSplit_process() {
        return split_process;
    }

    public int getUpload_flag() {
        return upload_flag;
    }

    public String getData() {
        return data;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public void setStart_id(long start_id) {
        this.start_id = start_id;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setUpload_state(String upload_state) {
        this.upload_state = upload_state;
    }

    public void setUpload_fail_times(int upload_fail_times) {
        this.upload_fail_times = upload_fail_times;
    }

    public void setLast_upload_time(String last_upload_time) {
        this.last_upload_time = last_upload_time;
    }

    public void setSplit_process(int split_process) {
        this.split_process = split_process;
    }

    public void setUpload_flag(int upload_flag) {
        this.upload_flag = upload_flag;
    }

    /**
     * data is stored as one string with no size check.
     */
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Strings are single-quoted and numbers are not, so a fresh instance prints
        // "UploadModel{_id=0, start_id=0, day='', upload_state='', upload_fail_times=0,
        // last_upload_time='', split_process=0, upload_flag=0, data=''}".
        return "UploadModel{" +
                "_id=" + _id +
                ", start_id=" + start_id +
                ", day='" + day + '\'' +
                ", upload_state='" + upload_state + '\'' +
                ", upload_fail_times=" + upload_fail_times +
                ", last_upload_time='" + last_upload_time + '\'' +
                ", split_process=" + split_process +
                ", upload_flag=" + upload_flag +
                ", data='" + data + '\'' +
                '}';
    }
}
