/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which is not served here: a plain framework
 * Activity, since the app uses no AppCompat feature of it.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
