/*
 * Wraps each OurSocialApi call in a Kotlin Result so callers never handle thrown exceptions or raw
 * response envelopes. Every method follows the same pattern. It makes one API call, then reads the
 * envelope's success flag, data and error. It returns success with the data, or failure carrying
 * the server's error message or a fixed fallback text. Anything thrown becomes a failure whose
 * message comes from ApiErrorParser. The only state is the api reference, so the methods are
 * independent and need no call order.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.ApiErrorParser
import com.example.oschat.data.api.DhahabTransactionDto
import com.example.oschat.data.api.MembershipHistoryDto
import com.example.oschat.data.api.MembershipPackageDto
import com.example.oschat.data.api.OurSocialApi
import com.example.oschat.data.api.PurchaseMembershipRequest
import com.example.oschat.data.api.ReferralDataDto
import com.example.oschat.data.api.UserMembershipDto
import com.example.oschat.data.api.VerificationStatusDto
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds nothing but the injected api, so every result reflects a fresh server call and nothing is
 * cached between methods.
 */
class MembershipRepository(private val api: OurSocialApi) {

    suspend fun getPackages(): Result<List<MembershipPackageDto>> {
        return try {
            val response = api.getMembershipPackages()
            // Both conditions are required. A response marked successful but with null data still
            // counts as a failure and falls back to the fixed text when error is null.
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to load membership packages"))
            }
        } catch (e: Exception) {
            // Network and parsing exceptions are turned into a plain Exception carrying only the
            // parsed message. The original exception is not attached as the cause.
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    suspend fun getMyMembership(): Result<UserMembershipDto> {
        return try {
            val response = api.getMyMembership()
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to get membership status"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    suspend fun purchasePackage(slug: String): Result<String> {
        return try {
            val response = api.purchaseMembership(PurchaseMembershipRequest(slug))
            // Only the success flag is checked here, not data. A successful response with null
            // data still produces an activation message rather than a failure.
            if (response.success) {
                // The queued branch runs only when data is present and queued is exactly true.
                // Null or false takes the activation branch.
                val message = if (response.data?.queued == true) {
                    // Without a server name the slug is capitalised, so slug "gold" gives "Gold
                    // queued! ...".
                    val pkgName = response.data.package_name ?: slug.replaceFirstChar { it.uppercase() }
                    // take(10) keeps at most the first ten characters of starts_at, and a shorter
                    // string passes through unchanged. A missing value reads "current plan expiry"
                    // in the sentence.
                    val startsAt = response.data.starts_at?.take(10) ?: "current plan expiry"
                    val runningPlan = response.data.running_plan ?: "current"
                    "$pkgName queued! It will activate automatically on $startsAt after your $runningPlan plan ends."
                } else {
                    // With null data, or no package_name, the message becomes "Membership
                    // activated successfully!".
                    val pkgName = response.data?.package_name ?: "Membership"
                    "$pkgName activated successfully!"
                }
                Result.success(message)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to purchase package"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    suspend fun getDhahabBalance(): Result<Int> {
        return try {
            val response = api.getDhahabBalance()
            if (response.success && response.data != null) {
                // Only the total balance is returned, and the rest of the balance payload is dropped.
                Result.success(response.data.getTotalBalance())
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to load Dhahab points"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * limit is forwarded unchanged, so the server decides how a zero or negative value is handled.
     */
    suspend fun getDhahabTransactions(limit: Int = 20): Result<List<DhahabTransactionDto>> {
        return try {
            val response = api.getDhahabTransactions(limit)
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to load transaction history"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    suspend fun getMembershipHistory(): Result<List<MembershipHistoryDto>> {
        return try {
            val response = api.getMembershipHistory()
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to load membership history"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    suspend fun getReferralData(): Result<ReferralDataDto> {
        return try {
            val response = api.getReferralData()
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to load referral details"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    suspend fun getVerificationStatus(): Result<VerificationStatusDto> {
        return try {
            val response = api.getVerificationStatus()
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to load verification status"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    suspend fun applyVerification(
        fullName: String,
        category: String,
        reason: String,
        link1: String? = null,
        link2: String? = null,
        link3: String? = null,
        documentFiles: List<Pair<File, String>>
    ): Result<String> {
        return try {
            // Each text field is sent as its own text/plain multipart part.
            val fullNamePart = fullName.toRequestBody("text/plain".toMediaTypeOrNull())
            val categoryPart = category.toRequestBody("text/plain".toMediaTypeOrNull())
            val reasonPart = reason.toRequestBody("text/plain".toMediaTypeOrNull())
            // A null link yields a null part, which is passed to the API as null rather than as an
            // empty string.
            val link1Part = link1?.toRequestBody("text/plain".toMediaTypeOrNull())
            val link2Part = link2?.toRequestBody("text/plain".toMediaTypeOrNull())
            val link3Part = link3?.toRequestBody("text/plain".toMediaTypeOrNull())

            val fileParts = documentFiles.map { (file, _) ->
                val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
                MultipartBody.Part.createFormData("documents[]", file.name, requestFile)
            }
            // The types are mapped from the same list in the same order, so the i-th "doc_types[]"
            // entry matches the i-th "documents[]" file. An empty documentFiles list sends
            // neither.
            val typeParts = documentFiles.map { (_, type) ->
                MultipartBody.Part.createFormData("doc_types[]", type)
            }

            val response = api.applyVerification(
                fullNamePart,
                categoryPart,
                reasonPart,
                link1Part,
                link2Part,
                link3Part,
                fileParts,
                typeParts
            )
            // Only the success flag matters, and any returned data is ignored in favour of a fixed
            // confirmation message.
            if (response.success) {
                Result.success("Verification request submitted successfully!")
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to submit verification"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }
}
