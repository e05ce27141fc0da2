/*
 * Builds a JSON request body from the family-record form state, sends it with Api.createQayd, and
 * reports the outcome through the caller's message, isError and busy holders. Only the person is
 * always included; every other section is added only when it has non-blank content, so no empty
 * keys or arrays are sent. Any exception from building or sending is caught and turned into a
 * user-facing message.
 */
package com.jaltarel.family.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.jaltarel.family.data.Api
import com.jaltarel.family.data.ApiException
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun submitQayd(
        person: UnitFormState,
        father: PersonFormState,
        mother: PersonFormState,
        ancestors: SnapshotStateList<PersonFormState>,
        maternalAncestors: SnapshotStateList<PersonFormState>,
        siblings: SnapshotStateList<UnitFormState>,
        paternal: SnapshotStateList<UnitFormState>,
        maternal: SnapshotStateList<UnitFormState>,
        parentsMarriageDate: MutableState<String>,
        message: MutableState<String>,
        isError: MutableState<Boolean>,
        busy: MutableState<Boolean>,
) {
        runCatching {
                val body =
                        JSONObject().apply {
                                put("person", person.toJson())
                                // A parent is sent only if isEmpty reports some field filled; an
                                // all-blank parent form omits the key entirely.
                                if (!father.isEmpty()) put("father", father.toJson())
                                if (!mother.isEmpty()) put("mother", mother.toJson())
                                // Blank or whitespace-only dates are left out; otherwise the
                                // trimmed text is sent, so " 1990 " becomes "1990".
                                if (parentsMarriageDate.value.isNotBlank()) {
                                        put(
                                                "parents_marriage_date",
                                                parentsMarriageDate.value.trim()
                                        )
                                }
                                val ancArr =
                                        JSONArray().apply {
                                                // Blank rows are skipped, so three ancestor rows
                                                // with one blank send two entries; if all are blank
                                                // the key is omitted.
                                                ancestors.filter { !it.isEmpty() }.forEach {
                                                        put(it.toJson())
                                                }
                                        }
                                if (ancArr.length() > 0) put("ancestors", ancArr)
                                val matAncArr =
                                        JSONArray().apply {
                                                maternalAncestors.filter { !it.isEmpty() }.forEach {
                                                        put(it.toJson())
                                                }
                                        }
                                if (matAncArr.length() > 0) put("maternal_ancestors", matAncArr)
                                val sibArr =
                                        JSONArray().apply {
                                                // Siblings and relatives are filtered on their inner
                                                // person only, so a unit is dropped whenever its
                                                // person is empty, regardless of its other fields.
                                                siblings.filter { !it.person.isEmpty() }.forEach {
                                                        put(it.toJson())
                                                }
                                        }
                                if (sibArr.length() > 0) put("siblings", sibArr)
                                val patArr =
                                        JSONArray().apply {
                                                paternal.filter { !it.person.isEmpty() }.forEach {
                                                        put(it.toJson())
                                                }
                                        }
                                if (patArr.length() > 0) put("paternal_relatives", patArr)
                                val matArr =
                                        JSONArray().apply {
                                                maternal.filter { !it.person.isEmpty() }.forEach {
                                                        put(it.toJson())
                                                }
                                        }
                                if (matArr.length() > 0) put("maternal_relatives", matArr)
                        }
                // This call runs inside runCatching, so an ApiException or any other thrown error
                // goes to onFailure rather than escaping to the caller.
                Api.createQayd(body)
        }
                .onSuccess {
                        message.value =
                                "تم إنشاء القيد العائلي بنجاح — افتح تبويب «الشجرة» لرؤيته"
                        isError.value = false
                }
                .onFailure {
                        // ApiException text is shown as given; any other exception gets a generic
                        // retry message.
                        message.value =
                                if (it is ApiException) it.message
                                else "تعذّر إنشاء القيد، حاول مرة أخرى"
                        isError.value = true
                }
        // Reached after either outcome, so busy is cleared whether the request succeeded or
        // failed.
        busy.value = false
}
