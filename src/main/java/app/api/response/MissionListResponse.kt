/*
 * Gson bean for a reply whose data is a list of TaskModel, next to status and message fields.
 */
package app.api.response

import app.model.TaskModel
import com.google.gson.annotations.SerializedName

class MissionListResponse {
    @SerializedName("status")
    var status : Int = 0
    /**
     * Nullable list: absent data is null, not an empty list.
     */
    @SerializedName("data")
    var data : List<TaskModel>? = null
    @SerializedName("message")
    var message : String = ""
}
