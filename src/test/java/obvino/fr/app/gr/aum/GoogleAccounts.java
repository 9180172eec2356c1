package obvino.fr.app.gr.aum;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashSet;

/**
 * Google sign-in is absent here: a run answers the app's sign-in intent with this result, a
 * signed-in account whose id token the backend's google adapter (stubs/backend/auth) accepts.
 */
public final class GoogleAccounts {

    private GoogleAccounts() {
    }

    public static Intent signedIn(String id, String email) {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, "test-token-" + id, email, "Test " + id,
                "Test", id, null, Long.MAX_VALUE / 1000, id, new HashSet<>());
        return new Intent().putExtra("googleSignInAccount", account);
    }
}
