/*
 * Gson maps the JSON integral number here; absent keys leave zero.
 */
package app.model

import com.google.gson.annotations.SerializedName

class IntegralBean {
    @SerializedName("integral")
   var integral =0

}
