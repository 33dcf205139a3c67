// Stand-in for Firebase Instance ID (needs Google's servers): a random token, kept.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

object FirebaseInstanceId {
    fun getInstance() = this

    /**
     * Completes at once with a random UUID, unlike Firebase, which obtains the token from its
     * servers.
     */
    val instanceId: Task<InstanceIdResult> = Tasks.forResult(InstanceIdResult(UUID.randomUUID().toString()))
}

class InstanceIdResult(val token: String)
