/*
 * Converts between JSON objects and LanguageSettingsDto with Moshi. fromJson reads the object once
 * and routes each known key, by its index in options, to the string, boolean or list adapter. It
 * clears that key's bit in mask0 and skips unknown keys. After the object ends, a fully cleared
 * mask lets the primary constructor take the read values; any missing key sends the call through
 * the cached reflective constructor, so the data class defaults fill the gaps. toJson writes all
 * four keys every time.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class LanguageSettingsDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LanguageSettingsDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ui_lang", "trans_lang",
      "translation_enabled", "available_languages")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "ui_lang")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "translation_enabled")

  /**
   * Built with Types.newParameterizedType for List<AvailableLanguageDto>, so each element is
   * decoded by the adapter Moshi resolves for AvailableLanguageDto.
   */
  private val listOfAvailableLanguageDtoAdapter: JsonAdapter<List<AvailableLanguageDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AvailableLanguageDto::class.java),
      emptySet(), "available_languages")

  @Volatile
  private var constructorRef: Constructor<LanguageSettingsDto>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("LanguageSettingsDto").append(')')
  }

  override fun fromJson(reader: JsonReader): LanguageSettingsDto {
    // A field left unread keeps null or false here, which the defaults constructor ignores because
    // that field's bit stays set.
    var ui_lang: String? = null
    var trans_lang: String? = null
    var translation_enabled: Boolean? = false
    var available_languages: List<AvailableLanguageDto>? = null
    // Bits 0 to 3 track ui_lang, trans_lang, translation_enabled and available_languages, in that
    // order.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          ui_lang = stringAdapter.fromJson(reader)
          // An explicit JSON null is rejected rather than replaced by "en"; the same holds for
          // every key below.
          if (ui_lang == null) {
            throw Util.unexpectedNull("ui_lang", "ui_lang", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          trans_lang = stringAdapter.fromJson(reader)
          if (trans_lang == null) {
            throw Util.unexpectedNull("trans_lang", "trans_lang", reader)
          }
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          translation_enabled = booleanAdapter.fromJson(reader)
          if (translation_enabled == null) {
            throw Util.unexpectedNull("translation_enabled", "translation_enabled", reader)
          }
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          available_languages = listOfAvailableLanguageDtoAdapter.fromJson(reader)
          if (available_languages == null) {
            throw Util.unexpectedNull("available_languages", "available_languages", reader)
          }
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // Clearing four bits gives -16; each variable was then assigned a non-null value, so the casts
    // below hold.
    if (mask0 == -16) {
      // All parameters with defaults are present.
      return LanguageSettingsDto(
        ui_lang = ui_lang as String,
        trans_lang = trans_lang as String,
        translation_enabled = translation_enabled!!,
        available_languages = available_languages as List<AvailableLanguageDto>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      val localConstructorRef = this.constructorRef ?:
          LanguageSettingsDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // For example, JSON with only ui_lang gives mask0 of -2, which yields trans_lang "bn",
      // translation_enabled true and an empty available_languages list.
      return localConstructorRef.newInstance(
          ui_lang,
          trans_lang,
          translation_enabled,
          available_languages,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LanguageSettingsDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ui_lang")
    stringAdapter.toJson(writer, value_.ui_lang)
    writer.name("trans_lang")
    stringAdapter.toJson(writer, value_.trans_lang)
    writer.name("translation_enabled")
    booleanAdapter.toJson(writer, value_.translation_enabled)
    writer.name("available_languages")
    listOfAvailableLanguageDtoAdapter.toJson(writer, value_.available_languages)
    writer.endObject()
  }
}
