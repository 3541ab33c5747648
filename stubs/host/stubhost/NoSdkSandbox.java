// Stand-in for the phone's SDK sandbox, which this host (Robolectric) lacks: Android asks it, whenever an activity is
// launched (also one hosted by a LocalActivityManager), whether the intent starts a sandboxed SDK activity. Here none
// does. Listed in src/test/resources/robolectric.properties, so every run in this host gets it.
package stubhost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class NoSdkSandbox {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
