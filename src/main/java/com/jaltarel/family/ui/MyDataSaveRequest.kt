/*
 * Builds a JSON update from the loaded person and the edited contact fields, sends it, and reports
 * success or failure through message; busy is cleared after either outcome.
 */
package com.jaltarel.family.ui

import androidx.compose.runtime.MutableState

import com.jaltarel.family.data.Api
import com.jaltarel.family.data.PersonFull

import org.json.JSONObject

internal suspend fun saveMyData(
    person: MutableState<PersonFull?>,
    phone: MutableState<String>,
    whatsapp: MutableState<String>,
    email: MutableState<String>,
    address: MutableState<String>,
    residence: MutableState<String>,
    phoneVisible: MutableState<Boolean>,
    whatsappVisible: MutableState<Boolean>,
    emailVisible: MutableState<Boolean>,
    addressVisible: MutableState<Boolean>,
    residenceVisible: MutableState<Boolean>,
    visibilityLevel: MutableState<String>,
    message: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    runCatching {
        // A null person throws here, is caught by runCatching and shows up as the save failure
        // message.
        val full = person.value!!
        val updateJson = JSONObject().apply {
            put("first_name", full.firstName)
            put("gender", full.gender)
            // Parent ids are added only when present, so null parents are left out of the JSON
            // instead of being sent.
            full.fatherId?.let { put("father_id", it) }
            full.motherId?.let { put("mother_id", it) }
            // Contact fields are trimmed before sending, so "  x " is saved as "x".
            put("phone", phone.value.trim())
            put("whatsapp", whatsapp.value.trim())
            put("email", email.value.trim())
            put("address", address.value.trim())
            put("residence", residence.value.trim())
            put("phone_visible", phoneVisible.value)
            put("whatsapp_visible", whatsappVisible.value)
            put("email_visible", emailVisible.value)
            put("address_visible", addressVisible.value)
            put("residence_visible", residenceVisible.value)
            put("visibility_level", visibilityLevel.value)
        }
        Api.updateMyPerson(updateJson)
    }.onSuccess { message.value = "تم الحفظ بنجاح" }
    .onFailure { message.value = "تعذّر الحفظ" }
    // Runs after both outcomes, since runCatching catches the failure instead of letting it
    // propagate.
    busy.value = false
}
