/*
 * Converts UpdateProfileRequest to and from JSON by hand, one string field per snake_case key.
 * Reading walks the object, matches each key by index against a fixed name table, fills a local
 * variable and builds the request once the object closes. Writing emits all eleven keys in a fixed
 * order through one shared String adapter.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/* Moshi adapter for UpdateProfileRequest with snake_case keys */
class UpdateProfileRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdateProfileRequest>() {

    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson must keep this same order.
     */
    private val options = JsonReader.Options.of(
        "email",
        "first_name",
        "last_name",
        "about_me",
        "location",
        "phone_number",
        "gender",
        "country",
        "birth_date",
        "current_password",
        "new_password"
    )

    /**
     * One String adapter, built once, serves all eleven fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "email")

    /**
     * The capacity 42 is the exact length of the result: 21 characters of prefix, 20 of class name
     * and one closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("UpdateProfileRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): UpdateProfileRequest {
        // Every field starts null, so a key absent from the input yields a null property rather
        // than an error.
        var email: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var aboutMe: String? = null
        var location: String? = null
        var phone: String? = null
        var gender: String? = null
        var country: String? = null
        var birthDate: String? = null
        var currentPassword: String? = null
        var newPassword: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for a key not listed, which falls
            // to the else branch.
            when (reader.selectName(options)) {
                0 -> email = nullableStringAdapter.fromJson(reader)
                1 -> firstName = nullableStringAdapter.fromJson(reader)
                2 -> lastName = nullableStringAdapter.fromJson(reader)
                3 -> aboutMe = nullableStringAdapter.fromJson(reader)
                4 -> location = nullableStringAdapter.fromJson(reader)
                5 -> phone = nullableStringAdapter.fromJson(reader)
                6 -> gender = nullableStringAdapter.fromJson(reader)
                7 -> country = nullableStringAdapter.fromJson(reader)
                8 -> birthDate = nullableStringAdapter.fromJson(reader)
                9 -> currentPassword = nullableStringAdapter.fromJson(reader)
                10 -> newPassword = nullableStringAdapter.fromJson(reader)
                else -> {
                    // Unknown keys are consumed name first, then value, and discarded, so extra
                    // fields in the input never fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace before the request is built from the collected locals.
        reader.endObject()
        return UpdateProfileRequest(
            email = email,
            first_name = firstName,
            last_name = lastName,
            about_me = aboutMe,
            location = location,
            phone_number = phone,
            gender = gender,
            country = country,
            birth_date = birthDate,
            current_password = currentPassword,
            new_password = newPassword
        )
    }

    override fun toJson(writer: JsonWriter, value_: UpdateProfileRequest?) {
        // A null request is rejected; a caller that must write null has to wrap the adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys go out in the same order as options; whether a null value still produces its key
        // depends on the writer's serializeNulls setting.
        writer.name("email"); nullableStringAdapter.toJson(writer, value_.email)
        writer.name("first_name"); nullableStringAdapter.toJson(writer, value_.first_name)
        writer.name("last_name"); nullableStringAdapter.toJson(writer, value_.last_name)
        writer.name("about_me"); nullableStringAdapter.toJson(writer, value_.about_me)
        writer.name("location"); nullableStringAdapter.toJson(writer, value_.location)
        writer.name("phone_number"); nullableStringAdapter.toJson(writer, value_.phone_number)
        writer.name("gender"); nullableStringAdapter.toJson(writer, value_.gender)
        writer.name("country"); nullableStringAdapter.toJson(writer, value_.country)
        writer.name("birth_date"); nullableStringAdapter.toJson(writer, value_.birth_date)
        writer.name("current_password"); nullableStringAdapter.toJson(writer, value_.current_password)
        writer.name("new_password"); nullableStringAdapter.toJson(writer, value_.new_password)
        writer.endObject()
    }
}
