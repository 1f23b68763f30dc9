/*
 * Holds one banner's id, image and link as an immutable value compared by all three fields.
 */
package com.talveren.numerology.data

data class LiveNotice(
    val banner_id: Int,
    val banner_image: String,
    val banner_link: String
)
