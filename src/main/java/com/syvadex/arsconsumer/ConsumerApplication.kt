/*
 * Exposes the running application through a synchronized static instance, which is assigned in
 * onCreate and is null before then.
 */
package com.syvadex.arsconsumer

import android.app.Application

class ConsumerApplication: Application() {
    companion object {
        @get:Synchronized var instance: ConsumerApplication? = null
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

}
