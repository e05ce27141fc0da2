/*
 * Groups a full person with relatives as MiniPerson summaries, nullable parents, life events and a
 * media count.
 */
package com.jaltarel.family.data

data class PersonDetail(
    val person: PersonFull,
    val father: MiniPerson?,
    val mother: MiniPerson?,
    val spouses: List<MiniPerson>,
    val children: List<MiniPerson>,
    val siblings: List<MiniPerson>,
    val events: List<LifeEvent>,
    val mediaCount: Int,
)
