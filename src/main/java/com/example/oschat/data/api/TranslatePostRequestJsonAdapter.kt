package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TranslatePostRequestJsonAdapter : JsonAdapter<TranslatePostRequest> {
  @Volatile
  private var constructorRef: Constructor<TranslatePostRequest>? = null

  private val options: JsonReader.Options

  private val nullableStringAdapter: JsonAdapter<String?>

  public constructor(moshi: Moshi) {
    this.options = JsonReader.Options.of("lang")
    this.nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "lang")
  }

  @OptIn(ExperimentalStdlibApi::class)
  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("TranslatePostRequest").append(')')
    }

  public override fun fromJson(reader: JsonReader): TranslatePostRequest {
    var lang: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          lang = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TranslatePostRequest(
          lang = lang
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (includes DefaultConstructorMarker)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TranslatePostRequest> = this.constructorRef ?:
          TranslatePostRequest::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
          }
      return localConstructor.newInstance(
          lang,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: TranslatePostRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lang")
    nullableStringAdapter.toJson(writer, value_.lang)
    writer.endObject()
  }
}
