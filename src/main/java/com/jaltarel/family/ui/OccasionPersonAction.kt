/*
 * Builds a click handler that opens the occasion's person by id.
 */
package com.jaltarel.family.ui

import com.jaltarel.family.data.Occasion

internal fun occasionPersonAction(onPerson: (Int) -> Unit, o: Occasion) = { onPerson(o.personId) }
