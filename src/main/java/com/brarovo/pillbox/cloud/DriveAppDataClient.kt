/*
 * Keeps one backup file in Google Drive's hidden app-data folder, using plain HTTPS calls. Sign-in
 * and permission checks go through Google Sign-In. Every read or write first fetches an OAuth
 * token, then looks the file up by name, then downloads, patches or creates it. All network work
 * runs on the IO dispatcher. Account and consent problems surface as CloudBackupException, and
 * HTTP failures as IOException.
 */
package com.brarovo.pillbox.cloud

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The backup file [BackupSnapshot.FILE_NAME] in the signed-in Google account's Drive appDataFolder,
 * read and written through Drive's REST API (v3).
 */
@Singleton
class DriveAppDataClient @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * One client for the singleton's lifetime, so OkHttp can reuse its connection pool across
     * calls.
     */
    private val http = OkHttpClient()
    private val driveScope = Scope(DRIVE_APPDATA_SCOPE)

    /**
     * The sign-in request asks for the email and the app-data scope together, so Drive consent can
     * be given during sign-in itself.
     */
    fun signInIntent(): Intent = GoogleSignIn.getClient(
        context,
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(driveScope)
            .build(),
    ).signInIntent

    fun hasDrivePermission(account: GoogleSignInAccount?): Boolean =
        account != null && GoogleSignIn.hasPermissions(account, driveScope)

    /** No signed-in account gives noAccount; an account without Drive access gives unavailable. */
    fun availability(): CloudAvailability {
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: return CloudAvailability.noAccount
        return if (hasDrivePermission(account)) CloudAvailability.available else CloudAvailability.unavailable
    }

    /** The backup's bytes, or null when the folder holds no backup. */
    suspend fun readBackupBytes(): ByteArray? = withContext(Dispatchers.IO) {
        // The token is fetched once and reused for both the lookup and the download.
        val token = accessToken()
        val id = findBackupFileId(token) ?: return@withContext null
        send(Request.Builder().url("$baseUrl/drive/v3/files/$id?alt=media"), token)
    }

    /** Replaces the backup file's content, or creates the file on the first backup. */
    suspend fun writeBackupBytes(bytes: ByteArray) {
        withContext(Dispatchers.IO) {
            val token = accessToken()
            // Built once and used either as the PATCH body or as the content part of the multipart
            // create.
            val media = bytes.toRequestBody(JSON)
            val id = findBackupFileId(token)
            // Looking the file up first keeps a single backup file: an existing one is overwritten
            // by id, and a new one is created only when the search finds none.
            if (id != null) {
                send(Request.Builder().url("$baseUrl/upload/drive/v3/files/$id?uploadType=media").patch(media), token)
            } else {
                // The metadata part goes first and the content part second, as Drive's multipart
                // upload expects. The parents entry places the new file in the app-data folder
                // instead of the visible Drive root.
                val metadata = JSONObject()
                    .put("name", BackupSnapshot.FILE_NAME)
                    .put("parents", JSONArray().put(APP_DATA_FOLDER))
                    .toString()
                    .toRequestBody(JSON)
                val body = MultipartBody.Builder()
                    .setType("multipart/related".toMediaType())
                    .addPart(metadata)
                    .addPart(media)
                    .build()
                send(Request.Builder().url("$baseUrl/upload/drive/v3/files?uploadType=multipart").post(body), token)
            }
        }
    }

    private fun findBackupFileId(token: String): String? {
        // The query matches the fixed name and leaves out trashed files. The fields parameter
        // trims the answer to ids only, for example {"files":[{"id":"x1"}]}.
        val url = "$baseUrl/drive/v3/files".toHttpUrl().newBuilder()
            .addQueryParameter("spaces", APP_DATA_FOLDER)
            .addQueryParameter("q", "name = '${BackupSnapshot.FILE_NAME}' and trashed = false")
            .addQueryParameter("fields", "files(id)")
            .build()
        val files = JSONObject(String(send(Request.Builder().url(url), token), Charsets.UTF_8)).optJSONArray("files")
        // Only the first match is used; a missing array, an empty array or a blank id all give
        // null.
        return files?.optJSONObject(0)?.optString("id")?.takeIf { it.isNotBlank() }
    }

    /** Returns the response body; a non-2xx answer throws with its status code. */
    private fun send(request: Request.Builder, token: String): ByteArray =
        http.newCall(request.header("Authorization", "Bearer $token").build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Drive HTTP ${response.code}")
            // A successful response with no body yields an empty array, not null.
            response.body?.bytes() ?: ByteArray(0)
        }

    /** An OAuth token for the Drive app-data scope; consent still to be given surfaces as NeedsUserRecovery. */
    private fun accessToken(): String {
        // Without a signed-in account no token can be requested, so NoAccount is thrown before any
        // network call.
        val account = GoogleSignIn.getLastSignedInAccount(context)?.account ?: throw CloudBackupException.NoAccount()
        return try {
            // getToken blocks on the network, which is why both public callers run inside
            // withContext(Dispatchers.IO).
            GoogleAuthUtil.getToken(context, account, "oauth2:$DRIVE_APPDATA_SCOPE")
        } catch (e: UserRecoverableAuthException) {
            // A recoverable error that carries no intent cannot be shown to the user, so it falls
            // back to Unavailable.
            throw e.intent?.let { CloudBackupException.NeedsUserRecovery(it) } ?: CloudBackupException.Unavailable()
        } catch (e: GoogleAuthException) {
            // Other auth failures keep their own message when they have one.
            throw e.message?.let { CloudBackupException.Unavailable(it) } ?: CloudBackupException.Unavailable()
        }
    }

    companion object {
        const val DRIVE_APPDATA_SCOPE = "https://www.googleapis.com/auth/drive.appdata"
        private const val APP_DATA_FOLDER = "appDataFolder"
        /**
         * Used for both the metadata part and the backup content, which is always sent as JSON.
         */
        private val JSON = "application/json; charset=UTF-8".toMediaType()

        /** Drive's REST base URL; the system property pillbox.drive.baseUrl points it elsewhere (e.g. a local server). */
        val baseUrl: String
            get() = System.getProperty("pillbox.drive.baseUrl") ?: "https://www.googleapis.com"
    }
}
