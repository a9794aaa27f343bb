/*
 * Describes a task that Gson parses from JSON. It has numeric taskId, integral and status, and
 * text name, info and progress.
 */
package app.model

import com.google.gson.annotations.SerializedName

class TaskModel {
    @SerializedName("taskId")
    var taskId: Int = 0

    @SerializedName("integral")
    var integral: Int = 0

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("taskName")
    var taskName: String = ""

    @SerializedName("taskInfo")
    var taskInfo: String = ""

    /**
     * Held as text, unlike the numeric fields, in the form the JSON gives it.
     */
    @SerializedName("progress")
    var progress: String = ""


}
