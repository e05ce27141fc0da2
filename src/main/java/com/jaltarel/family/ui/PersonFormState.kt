/*
 * Holds the person-form fields as Compose state, so any UI reading them recomposes on edits, and
 * converts them to a JSON object with toJson.
 */
package com.jaltarel.family.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import org.json.JSONException
import org.json.JSONObject

/** Person-form state and its JSON form. */
class PersonFormState {
  var name by mutableStateOf("")
  var gender by mutableStateOf("M")
  var birthDate by mutableStateOf("")
  var phone by mutableStateOf("")
  var branch by mutableStateOf("")
  /**
   * A name holding only whitespace also counts as empty, whatever the other fields hold.
   */
  fun isEmpty() = name.isBlank()

  @Throws(JSONException::class)
  fun toJson(): JSONObject {
    val p = JSONObject()
    // The name key is always written, trimmed, even when blank; gender is written as is.
    p.put("first_name", name.trim())
    p.put("gender", gender)
    // Blank optional fields are left out of the JSON rather than written as empty strings.
    if (birthDate.isNotBlank()) p.put("birth_date", birthDate.trim())
    if (phone.isNotBlank()) p.put("phone", phone.trim())
    if (branch.isNotBlank()) p.put("branch", branch.trim())
    return p
  }
}
