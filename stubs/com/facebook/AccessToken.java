// Stand-in for the Facebook SDK's AccessToken: holds the signed-in profile (id, name, email)
// that the sign-in screen returned, in place of a token for Facebook's servers.
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    final Bundle profile;

    public AccessToken(Bundle profile) {
        this.profile = profile;
    }
}
