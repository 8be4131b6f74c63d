/*
 * Finds whether the currently selected live-video media route is showing on a presentation display
 * and, if so, builds an ActivityOptions launch bundle that targets that display. One instance is
 * kept in the companion object. The Context given to the first getInstance call is used only once,
 * in init, to fetch the MediaRouter, and later calls return the same instance whatever Context
 * they pass. getExternalDisplayBundle first asks isHavingExternalDisplay, then looks up the route
 * a second time to read the display id.
 */
package com.bradaro.mr.utility.display

import android.app.ActivityOptions
import android.content.Context
import android.media.MediaRouter
import android.os.Build
import android.os.Bundle
import android.util.Log

class ExternalDisplayUtil private constructor(context: Context){
    var TAG: String
    /**
     * Null when the system service is not a MediaRouter, in which case both queries report no
     * external display and no bundle is built.
     */
    private var mediaRouter: MediaRouter? = null

    /**
     * Get the bundle object of external display for ActivityOptions during launch activity.
     */
    fun getExternalDisplayBundle(): Bundle? {
        var activityOptionsBundle: Bundle? = null
        if (isHavingExternalDisplay()) {
            // Get the selected route for live video
            val selectedRoute = mediaRouter?.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
            selectedRoute?.let { route ->
                val wfdPresentation = route.getPresentationDisplay()
                wfdPresentation?.let {
                    // Below API 26 setLaunchDisplayId is unavailable, so the method only logs and
                    // returns null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val displayId = wfdPresentation.displayId
                        activityOptionsBundle = ActivityOptions.makeBasic().setLaunchDisplayId(displayId).toBundle()
                    } else {
                        Log.e(
                            TAG,
                            "==========================: Doesn't support External Display, Required minimum api level 26."
                        )
                    }
                }
            }
        }
        return activityOptionsBundle
    }


    fun isHavingExternalDisplay(): Boolean {
        var isExternalDisplay = false
        // Get the selected route for live video
        val selectedRoute = mediaRouter?.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
        selectedRoute?.let { route ->
            val wfdPresentation = route.getPresentationDisplay()
            wfdPresentation?.let {
                isExternalDisplay = true
            }
        }
        return isExternalDisplay
    }

    companion object {
        private var externalDisplayUtil: ExternalDisplayUtil? = null
        fun getInstance(context: Context): ExternalDisplayUtil {
            if (externalDisplayUtil == null) {
                externalDisplayUtil = ExternalDisplayUtil(context)
            }
            return externalDisplayUtil!!
        }
    }

    init {
        mediaRouter = context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as? MediaRouter
        TAG = "ExternalDisplayUtil"
    }
}
