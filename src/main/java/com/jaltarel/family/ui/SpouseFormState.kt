/*
 * Compose-observable form for one spouse: person fields, marriage date text starting empty, and a
 * mutable list of child forms.
 */
package com.jaltarel.family.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** نموذج زوج(ة) مع تاريخ الزواج والأولاد. */
class SpouseFormState {
    val person = PersonFormState()
    var marriageDate by mutableStateOf("")
    val children = mutableStateListOf<PersonFormState>()
}
