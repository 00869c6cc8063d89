/*
 * Holds one membership package as read from JSON, decoded by a Moshi adapter generated at build
 * time, with each property mapped to the key of the same name. The class carries data only and has
 * no checks or logic of its own.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every parameter has a default, so the generated adapter fills any key missing from the JSON with
 * that default. For example, a package sent with only a slug decodes with currency "dhahab",
 * period "month", purchasable true, every number zero and every has_ flag false. Nullable fields
 * such as price_text or features stay null when absent, and period becomes null only when the JSON
 * sends null.
 */
@JsonClass(generateAdapter = true)
data class MembershipPackageDto(
    @Json(name = "slug")               val slug: String = "",
    @Json(name = "name")               val name: String = "",
    @Json(name = "currency")           val currency: String = "dhahab",
    @Json(name = "price_dhahab")       val price_dhahab: Int = 0,
    @Json(name = "price")              val price: Double = 0.0,
    @Json(name = "price_text")         val price_text: String? = null,
    @Json(name = "period")             val period: String? = "month",
    @Json(name = "purchasable")        val purchasable: Boolean = true,
    @Json(name = "is_coming_soon")     val is_coming_soon: Boolean = false,
    @Json(name = "coming_soon")        val coming_soon: Boolean = false,
    @Json(name = "badge_text")         val badge_text: String? = null,
    @Json(name = "post_limit")         val post_limit: String? = null,
    @Json(name = "post_reach")         val post_reach: String? = null,
    @Json(name = "has_verified_badge") val has_verified_badge: Boolean = false,
    @Json(name = "has_profile_theme")  val has_profile_theme: Boolean = false,
    @Json(name = "has_ads_free")       val has_ads_free: Boolean = false,
    @Json(name = "has_pin_post")       val has_pin_post: Boolean = false,
    @Json(name = "pin_post_desc")      val pin_post_desc: String? = null,
    @Json(name = "has_room_create")    val has_room_create: Boolean = false,
    @Json(name = "has_profile_visitors") val has_profile_visitors: Boolean = false,
    @Json(name = "has_priority_support") val has_priority_support: Boolean = false,
    @Json(name = "free_pin_slots")     val free_pin_slots: Int = 0,
    @Json(name = "image_limit_mb")     val image_limit_mb: Double = 0.0,
    @Json(name = "features")           val features: List<String>? = null,
    @Json(name = "description")        val description: String? = null
)
