package com.jaltarel.family.ui

import androidx.compose.runtime.mutableStateListOf

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A new person, the partners who go with them and each partner's own children.
 *
 * Children of each partner are nested inside that partner's object, not
 * flattened into the top-level list.
 */
class UnitFormState {
    val person = PersonFormState()                       // the new unit's own identity
    val spouses = mutableStateListOf<SpouseFormState>()  // partners
    val children = mutableStateListOf<PersonFormState>() // the unit's own children

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        // The spouses and children keys are added to the person's own object, not wrapped in a
        // separate one.
        val root = person.toJson()
        if (spouses.isNotEmpty()) {
            root.put("spouses", JSONArray().apply {
                for (sp in spouses) {
                    val spObj = sp.person.toJson()
                    // A blank date leaves the key out. A filled one is sent trimmed.
                    if (sp.marriageDate.isNotBlank()) {
                        spObj.put("marriage_date", sp.marriageDate.trim())
                    }
                    val spChildren = JSONArray()
                    // Empty child rows are dropped, not sent.
                    sp.children.filter { !it.isEmpty() }.forEach { spChildren.put(it.toJson()) }
                    // With no non-empty children, the key is omitted rather than sent as an empty
                    // array.
                    if (spChildren.length() > 0) spObj.put("children", spChildren)
                    put(spObj)
                }
            })
        }
        // Empty rows are dropped here, not sent.
        val arr = JSONArray()
        children.filter { !it.isEmpty() }.forEach { arr.put(it.toJson()) }
        if (arr.length() > 0) root.put("children", arr)
        return root
    }
}
