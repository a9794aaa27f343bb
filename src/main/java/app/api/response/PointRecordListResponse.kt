/*
 * Gson bean for a reply whose data is a list of TaskRecord. Status and message keep 0 and empty if
 * absent.
 */
package app.api.response

import app.model.TaskRecord
import com.google.gson.annotations.SerializedName

class PointRecordListResponse {
    @SerializedName("status")
    var status : Int = 0

    /**
     * Each element deserializes as a TaskRecord; absent key leaves null.
     */
    @SerializedName("data")
    var data : List<TaskRecord>? = null

    @SerializedName("message")
    var message : String = ""
}
