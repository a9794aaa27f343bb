package model

import android.app.Activity

/**
 * The device and app a request comes from; every account request bean carries one.
 */
class ClientInfo(activity: Activity)
