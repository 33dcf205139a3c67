// Stand-in for Firebase Instance ID (needs Google's servers), named as called: a random token, kept.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

object FirebaseInstanceId {
    private val token = UUID.randomUUID().toString()

    fun b() = this

    fun c(): Task<a_2> = Tasks.forResult(a_2(token))
}

class a_2(private val token: String) {
    fun a() = token
}
