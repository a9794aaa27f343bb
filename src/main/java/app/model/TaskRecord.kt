/*
 * Gson holder for one task entry, with its name, integral and time all kept as strings.
 */
package app.model

import com.google.gson.annotations.SerializedName

class TaskRecord {
    @SerializedName("taskName")
    var taskName:String =""
    @SerializedName("integral")
    var integral: String = ""
    @SerializedName("time")
    var time: String = ""

}
