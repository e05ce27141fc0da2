/*
 * Requests an invite code for the selected role in the user's branch; on failure the current code
 * stays unchanged.
 */
package com.jaltarel.family.ui

import androidx.compose.runtime.MutableState

import com.jaltarel.family.data.Api
import com.jaltarel.family.data.User

internal suspend fun requestInvite(
    user: User,
    inviteRole: MutableState<String>,
    inviteCode: MutableState<String>,
) {
    runCatching {
        Api.createInvite(inviteRole.value, user.branch)
    }.onSuccess { inviteCode.value = it }
}
