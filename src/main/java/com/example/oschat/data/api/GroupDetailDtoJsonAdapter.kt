/*
 * Converts a JSON object to a GroupDetailDto and back using Moshi. fromJson reads the keys in any
 * order and matches each one against a fixed option table. It records every key it finds by
 * clearing one bit in a mask. When all nine keys are present it calls the constructor directly.
 * Otherwise it passes the mask to a constructor that it finds by reflection and caches in
 * constructorRef. toJson always writes the nine keys in one fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GroupDetailDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GroupDetailDto>() {
  /**
   * The order of these names sets the index that selectName returns, and each index is also the
   * mask bit that the same field clears in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "name",
      "description", "cover_url", "slug", "owner_id", "my_role", "members")

  /**
   * This one adapter serves both id and owner_id, and stringAdapter serves type, name and my_role.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  private val listOfGroupMemberDtoAdapter: JsonAdapter<List<GroupMemberDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GroupMemberDto::class.java),
      emptySet(), "members")

  /**
   * Caches the reflective constructor after its first lookup. Two threads may both look it up on
   * the first call, but each stores an equal result.
   */
  @Volatile
  private var constructorRef: Constructor<GroupDetailDto>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("GroupDetailDto").append(')')
  }

  override fun fromJson(reader: JsonReader): GroupDetailDto {
      // The Long fields start at 0L instead of null, so the primitive long slots in the reflective
      // call always receive a value even when the key is missing. The bit that stays set shows
      // that the field was not supplied.
      var id: Long? = 0L
      var type: String? = null
      var name: String? = null
      var description: String? = null
      var cover_url: String? = null
      var slug: String? = null
      var owner_id: Long? = 0L
      var my_role: String? = null
      var members: List<GroupMemberDto>? = null
      // Starts with every bit set. Each field that is read clears its own bit, so the set bits
      // left at the end mark the missing keys.
      var mask: Int = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              id = longAdapter.fromJson(reader)
              // A JSON null for a required field is rejected here at once, rather than left to the
              // presence check after the loop.
              if (id == null) {
                  throw Util.unexpectedNull("id", "id", reader)
              }
              mask = mask and 0xfffffffe.toInt()
          }
          1 -> {
              type = stringAdapter.fromJson(reader)
              if (type == null) {
                  throw Util.unexpectedNull("type", "type", reader)
              }
              mask = mask and 0xfffffffd.toInt()
          }
          2 -> {
              name = stringAdapter.fromJson(reader)
              if (name == null) {
                  throw Util.unexpectedNull("name", "name", reader)
              }
              mask = mask and 0xfffffffb.toInt()
          }
          3 -> {
              // The nullable fields accept an explicit JSON null and still clear their bit, so the
              // null counts as supplied.
              description = nullableStringAdapter.fromJson(reader)
              mask = mask and 0xfffffff7.toInt()
          }
          4 -> {
              cover_url = nullableStringAdapter.fromJson(reader)
              mask = mask and 0xffffffef.toInt()
          }
          5 -> {
              slug = nullableStringAdapter.fromJson(reader)
              mask = mask and 0xffffffdf.toInt()
          }
          6 -> {
              owner_id = longAdapter.fromJson(reader)
              if (owner_id == null) {
                  throw Util.unexpectedNull("owner_id", "owner_id", reader)
              }
              mask = mask and 0xffffffbf.toInt()
          }
          7 -> {
              my_role = stringAdapter.fromJson(reader)
              if (my_role == null) {
                  throw Util.unexpectedNull("my_role", "my_role", reader)
              }
              mask = mask and 0xffffff7f.toInt()
          }
          8 -> {
              members = listOfGroupMemberDtoAdapter.fromJson(reader)
              if (members == null) {
                  throw Util.unexpectedNull("members", "members", reader)
              }
              mask = mask and 0xfffffeff.toInt()
          }
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // Once all nine bits 0 to 8 are cleared, only the upper bits remain. For example, if only
      // slug is missing, bit 5 stays set, the mask is 0xfffffe20, and the reflective path is taken
      // instead.
      if (mask == 0xfffffe00.toInt()) {
        // All parameters except the defaults are provided, it is safe to call the constructor
        // directly
        return GroupDetailDto(
            id = id!!,
            type = type!!,
            name = name!!,
            description = description,
            cover_url = cover_url,
            slug = slug,
            owner_id = owner_id!!,
            my_role = my_role!!,
            members = members!!,
        )
      }
      // Reflectively invoke the synthetic defaults constructor so that the defaults aren't
      // replicated here
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GroupDetailDto> =
          this.constructorRef ?:
              GroupDetailDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                  String::class.java, String::class.java, String::class.java, String::class.java,
                  String::class.java, Long::class.javaPrimitiveType, String::class.java,
                  List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask goes in after the nine field values, followed by null for the constructor marker
      // parameter.
      return localConstructor.newInstance(
          id,
          type,
          name,
          description,
          cover_url,
          slug,
          owner_id,
          my_role,
          members,
          mask,
          null,
      )
  }

  /**
   * Every key is written. A null description, cover_url or slug is passed to the writer as null,
   * and the writer's serializeNulls setting decides whether that key appears in the output.
   */
  override fun toJson(writer: JsonWriter, value_: GroupDetailDto?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("id")
      longAdapter.toJson(writer, value_.id)
      writer.name("type")
      stringAdapter.toJson(writer, value_.type)
      writer.name("name")
      stringAdapter.toJson(writer, value_.name)
      writer.name("description")
      nullableStringAdapter.toJson(writer, value_.description)
      writer.name("cover_url")
      nullableStringAdapter.toJson(writer, value_.cover_url)
      writer.name("slug")
      nullableStringAdapter.toJson(writer, value_.slug)
      writer.name("owner_id")
      longAdapter.toJson(writer, value_.owner_id)
      writer.name("my_role")
      stringAdapter.toJson(writer, value_.my_role)
      writer.name("members")
      listOfGroupMemberDtoAdapter.toJson(writer, value_.members)
      writer.endObject()
  }
}
