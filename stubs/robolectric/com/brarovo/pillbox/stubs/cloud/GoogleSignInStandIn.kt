// Stand-in for Google Sign-In (play-services-auth): its sign-in screen and OAuth token service live in Google Play
// services, which cannot run here. These Robolectric shadows replace only the members the app calls that need the
// Play host: GoogleSignIn.getLastSignedInAccount / getSignedInAccountFromIntent and GoogleAuthUtil.getToken.
// A run or test picks the device's Google account (deviceAccount); a sign-in then signs it in. Tests call reset()
// afterwards, since Robolectric does not reset a custom shadow's state.
package com.brarovo.pillbox.stubs.cloud

import android.accounts.Account
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GoogleSignIn::class)
class ShadowGoogleSignIn {
    companion object {
        /** The Google account the sign-in screen would pick; null makes a sign-in end as cancelled (12501). */
        @JvmStatic var deviceAccount: GoogleSignInAccount? = null

        /** The account signed in to the app. */
        @JvmStatic var signedInAccount: GoogleSignInAccount? = null

        /** An account signed in with its email and the given granted scopes, e.g. Drive's app-data scope. */
        @JvmStatic
        fun account(email: String, vararg scopes: String): GoogleSignInAccount =
            GoogleSignInAccount.fromAccountAndScopes(Account(email, "com.google"), Scope(Scopes.EMAIL), *scopes.map(::Scope).toTypedArray())

        /**
         * The account belongs to the app that signed in: Robolectric gives each test a new application, so work
         * still running in an earlier test's application (e.g. its debounced auto backup) finds no account.
         */
        @JvmStatic
        @Implementation
        fun getLastSignedInAccount(context: Context): GoogleSignInAccount? =
            signedInAccount?.takeIf { context.applicationContext === RuntimeEnvironment.getApplication() }

        @JvmStatic
        @Implementation
        fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
            val account = deviceAccount ?: return Tasks.forException(ApiException(Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
            signedInAccount = account
            return Tasks.forResult(account)
        }

        @JvmStatic
        fun reset() {
            deviceAccount = null
            signedInAccount = null
        }
    }
}

@Implements(GoogleAuthUtil::class)
class ShadowGoogleAuthUtil {
    companion object {
        const val CONSENT_ACTION = "com.brarovo.pillbox.stubs.cloud.GOOGLE_CONSENT"

        /** While true, token requests need the user's consent first (UserRecoverableAuthException). */
        @JvmStatic var consentNeeded = false

        @JvmStatic
        @Implementation
        fun getToken(context: Context, account: Account, scope: String): String {
            if (consentNeeded) throw UserRecoverableAuthException("NeedPermission", Intent(CONSENT_ACTION))
            return "stand-in-token:${account.name}"
        }

        @JvmStatic
        fun reset() {
            consentNeeded = false
        }
    }
}
